/*
 * Robolectric tests for the bottom tab bar built from FakeServer's menu answer. open registers the
 * answer, starts the activity and waits for tabs; assertTabs walks the tabs checking ids, texts,
 * selection and the fragment shown. One test checks order, the skipping of an unknown code, the
 * request fields and back-press behaviour; the other checks the default tabs on a failing or
 * malformed answer.
 */
package com.syrinor.huisheng.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrinor.starcard.FakeServer;
import com.syrinor.huisheng.R;
import com.syrinor.starcard.business.launch.LoginActivity;
import com.syrinor.starcard.business.mine.MineFragment;
import com.syrinor.starcard.business.other.OtherFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected tab ids in bar order.
     */
    private static final int[] IDS = {R.id.nav_tab_vip, R.id.nav_tab_mall, R.id.nav_tab_hall, R.id.nav_tab_mine};

    private static MainActivity open(String menuBody) throws Exception {
        // Registered before the activity is built, since the menu request goes out during setup.
        FakeServer.answer("/public/menu/item/list", 200, menuBody);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The answer arrives on another thread, so the bar may still be empty right after setup.
        FakeServer.await(() -> ((ViewGroup) activity.findViewById(R.id.ll_navigation)).getChildCount() > 0);
        return activity;
    }

    // first tab selected at start, then each tapped: id, text, only it selected, its page
    private static void assertTabs(MainActivity activity, String[] texts, String[] urls) {
        ViewGroup bar = activity.findViewById(R.id.ll_navigation);
        assertEquals(IDS.length, bar.getChildCount());
        for (int i = 0; i < IDS.length; i++) {
            if (i > 0) {
                bar.getChildAt(i).performClick();
                // Runs the posted click work, such as the fragment switch, before the checks.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(IDS[i], bar.getChildAt(i).getId());
            assertEquals(texts[i], ((TextView) bar.getChildAt(i).findViewById(R.id.nav_text)).getText().toString());
            Fragment shown = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The last visible fragment in the list is taken as the one shown.
                if (!f.isHidden()) shown = f;
            }
            for (int j = 0; j < IDS.length; j++) {
                assertEquals(i == j, bar.getChildAt(j).isSelected());
            }
            // null marks the mine tab, which is a MineFragment with no URL.
            if (urls[i] == null) {
                assertTrue(shown instanceof MineFragment);
            } else {
                assertSame(OtherFragment.class, shown.getClass());
                assertEquals(urls[i], ((OtherFragment) shown).url);
            }
        }
    }

    @Test
    public void menuBuildsTabsInOrderSkipsUnknownAndBackExits() throws Exception {
        StringBuilder data = new StringBuilder();
        // unknownCode sits among four known codes, so four tabs are expected with it missing.
        for (String code : new String[]{"couponVip", "unknownCode", "classifyHome", "ticketList", "mine"}) {
            data.append(data.length() == 0 ? "" : ",").append(String.format(
                    "{\"itemCode\":\"%1$s\",\"itemText\":\"t-%1$s\",\"itemUrl\":\"http://h5.test/%1$s\"}", code));
        }
        MainActivity activity = open("{\"code\":0,\"msg\":\"\",\"data\":[" + data + "]}");

        // The two form fields may be sent in either order.
        assertTrue(FakeServer.lastBody("/public/menu/item/list").matches("(appName=huisheng&os=android|os=android&appName=huisheng)"));
        assertTabs(activity, new String[]{"t-couponVip", "t-classifyHome", "t-ticketList", "t-mine"},
                new String[]{"http://h5.test/couponVip", "http://h5.test/classifyHome", "http://h5.test/ticketList", null});

        // A second activity is opened so the back press can be shown to finish both.
        Activity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void serverErrorOrUnparseableMenuGivesDefaultTabs() throws Exception {
        for (String answer : new String[]{"{\"code\":1001,\"msg\":\"\"}", "{\"code\":0,\"msg\":\"\",\"data\":\"x\"}"}) {
            // A non-zero code and a "data" string that is not a list both give the same four
            // default tabs with empty URLs.
            assertTabs(open(answer), new String[]{"会员", "卡券", "已购卡券", "我的"}, new String[]{"", "", "", null});
        }
    }
}
