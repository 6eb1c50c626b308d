/*
 * Checks how MainActivity turns the server's menu list into navigation tabs: their order, the
 * dropping of an unknown item code, which tab is selected first, switching by tap, the default
 * tabs when the menu cannot be used, and an extra that preselects a tab. Each test starts from a
 * reset FakeServer, and startMain answers the menu request with the JSON it is given.
 */
package com.syrinor.starcard.business;

import static com.syrinor.starcard.FakeServer.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import com.syrinor.starcard.R;
import com.syrinor.starcard.business.launch.LoginActivity;
import com.syrinor.starcard.business.loan.LoanFragment;
import com.syrinor.starcard.business.vip.VipFragment;
import com.syrinor.starcard.global.WebUrls;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The 'nope' item has an unknown code and must yield no tab; only the loan item carries its
     * own URL.
     */
    static final String MENU = "[{'itemCode':'vip','itemText':'会员'},{'itemCode':'nope','itemText':'X'},"
            + "{'itemCode':'loan','itemText':'借款','itemUrl':'http://loan.test/a'},{'itemCode':'mine','itemText':'我的'}]";

    @Before public void setUp() { reset(); }

    /** "tab,tab,|selected" */
    static String bar(MainActivity a) {
        ViewGroup bar = a.findViewById(R.id.ll_navigation);
        String s = "", selected = "";
        for (int i = 0; i < bar.getChildCount(); i++) {
            String t = ((TextView) bar.getChildAt(i).findViewById(R.id.nav_text)).getText() + "";
            s += t + ",";
            if (bar.getChildAt(i).isSelected()) selected += t;
        }
        return s + "|" + selected;
    }

    @Test public void menuBuildsTabsInOrderTapSwitchesBackExits() throws Exception {
        MainActivity a = startMain(MENU, null).get();
        String body = lastBody("/public/menu/item/list");
        assertTrue(body, body.contains("appName=huisheng") && body.contains("os=android"));
        // The loan tab is selected first even though the VIP item comes first in the menu.
        assertEquals("会员,借款,我的,|借款", bar(a));
        assertEquals("http://loan.test/a", url(fragment(a, LoanFragment.class)));

        a.findViewById(R.id.nav_tab_vip).performClick();
        assertEquals("会员,借款,我的,|会员", bar(a));
        assertNotNull(fragment(a, VipFragment.class));
        assertNull(fragment(a, LoanFragment.class));

        // A second activity is started before the back press; backing out of MainActivity finishes
        // it as well.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.onBackPressed();
        assertTrue(a.isFinishing() && other.isFinishing());
    }

    @Test public void serverErrorOrUnparseableMenuGivesDefaultTabs() throws Exception {
        // A 500 response gives the default tabs, loan, VIP and mine, with loan loading its
        // built-in URL.
        answer("/public/menu/item/list", 500, "oops");
        MainActivity a = startMain(null, null).get();
        assertEquals("借款,会员,我的,|借款", bar(a));
        assertEquals(WebUrls.getLoanUrl(), url(fragment(a, LoanFragment.class)));

        // A JSON object where a list is expected also falls back to the defaults.
        ok("/public/menu/item/list", "{'not':'a list'}");
        assertEquals("借款,会员,我的,|借款", bar(startMain(null, null).get()));
    }

    @Test public void extraSelectsItsTabWhenTheMenuArrives() throws Exception {
        // The extra holds the view id of the tab to select once the menu has built the tabs.
        MainActivity a = startMain(MENU, new Intent().putExtra(MainActivity.EXTRA_FRAGMENT_SELECTED, R.id.nav_tab_vip)).get();
        assertEquals("会员,借款,我的,|会员", bar(a));
    }
}
