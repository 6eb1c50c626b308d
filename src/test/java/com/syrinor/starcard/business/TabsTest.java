/*
 * Starts MainActivity with menus holding loan, VIP and other items, and checks what each tab's
 * WebView loads. Signing in makes the VIP and other tabs ask the FREE endpoint for an address,
 * with the guest or home page as fallback when that fails. The tests also check when the static
 * reload flags cause a reload. setUp clears the flags along with the FakeServer because they are
 * static and outlive each test.
 */
package com.syrinor.starcard.business;

import static com.syrinor.starcard.FakeServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.syrinor.starcard.R;
import com.syrinor.starcard.base.BaseH5Activity;
import com.syrinor.starcard.business.launch.LoginActivity;
import com.syrinor.starcard.business.loan.LoanFragment;
import com.syrinor.starcard.business.other.OtherFragment;
import com.syrinor.starcard.business.vip.VipFragment;
import com.syrinor.starcard.entities.UserInfo;
import com.syrinor.starcard.global.*;
import com.syrinor.starcard.util.SpUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The loan, VIP and other tabs, as MainActivity hosts them from the server menu. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    static final String FREE = "/public/user/getAvoidLoginUrl";

    @Before public void setUp() {
        reset();
        LoanFragment.needReload = false;
        VipFragment.shouldReload = false;
    }

    static void signIn(String token) {
        UserInfo user = new UserInfo();
        user.setToken(token);
        user.setLoginName("zhang");
        // The token given here is sent as a header on later requests.
        App.getInstance().login(user);
    }

    static int reloads(Fragment f) {
        // Counts reload() calls on the fragment's WebView.
        return shadowOf(web(f)).getReloadInvocations();
    }

    static void resumeTwice(ActivityController<MainActivity> c) {
        // Two pause and resume cycles; the loan and VIP checks expect one reload after them, so a
        // set flag causes a single reload, not one per resume.
        c.pause().resume().pause().resume();
        idle();
    }

    @Test public void loanTabLoadsMenuUrlOpensLinksInH5ScreenAndReloads() throws Exception {
        ActivityController<MainActivity> c = startMain("[{'itemCode':'loan','itemText':'借款','itemUrl':'http://loan.test/a'}]", null);
        LoanFragment loan = fragment(c.get(), LoanFragment.class);
        WebView web = web(loan);
        assertEquals("http://loan.test/a", url(loan));

        // Returning true keeps the loan page in place and opens the link in BaseH5Activity under
        // key_url.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://loan.test/next"));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(BaseH5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://loan.test/next", next.getStringExtra("key_url"));

        SwipeRefreshLayout swipe = loan.getView().findViewById(R.id.swipeRefresh_container);
        // The listener is read by reflection from the mListener field to fire a refresh directly;
        // one refresh makes one reload.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(1, reloads(loan));
        LoanFragment.needReload = true;
        resumeTwice(c);
        assertEquals(2, reloads(loan));
    }

    @Test public void vipTabLoadsGuestPageOrLoginFreeAddress() throws Exception {
        String guest = WebUrls.buildVipHtmlPageUrl("vip?channel=68");
        assertEquals(guest, url(fragment(startMain("[{'itemCode':'mine','itemText':'M'},{'itemCode':'vip','itemText':'V'}]", null).get(), VipFragment.class)));
        // When signed out, the VIP tab loads the guest page without calling FREE.
        assertNull(last(FREE));

        signIn("tk");
        ok(FREE, "{'returnPath':'http://vip.test/free'}");
        ActivityController<MainActivity> c = startMain(null, null);
        VipFragment vip = fragment(c.get(), VipFragment.class);
        // The FREE answer arrives asynchronously, so the test waits for the URL rather than
        // asserting at once.
        await(() -> "http://vip.test/free".equals(url(vip)));
        // The body is exactly serviceType=vip, and the signed-in token goes in the token header.
        assertEquals("serviceType=vip", lastBody(FREE));
        assertEquals("tk", last(FREE).getHeader("token"));
        VipFragment.shouldReload = true;
        resumeTwice(c);
        assertEquals(1, reloads(vip));

        answer(FREE, 500, "");
        VipFragment failed = fragment(startMain(null, null).get(), VipFragment.class);
        // A 500 from FREE leaves the VIP tab on the guest page.
        await(() -> guest.equals(url(failed)));
    }

    /** Home is selected before loan; http urls load, keys ask for a login-free address while signed in. */
    @Test public void otherTabsLoadUrlOrLoginFreeAddressAndMineSignsOut() throws Exception {
        signIn("tk");
        ok(FREE, "{'returnPath':'http://other.test/free'}");
        MainActivity a = startMain("[{'itemCode':'loan','itemText':'L'},{'itemCode':'home','itemText':'H'},{'itemCode':'code','itemText':'C','itemUrl':'coupon'},"
                + "{'itemCode':'other','itemText':'O','itemUrl':'http://www.partner.example/p?u='},{'itemCode':'mine','itemText':'我的'},"
                + "{'itemCode':'privileges','itemText':'P'}]", null).get();
        OtherFragment home = fragment(a, OtherFragment.class);
        await(() -> "http://other.test/free".equals(url(home)));
        assertEquals(0, reloads(home)); // a reload would hit the page before it
        String body = lastBody(FREE);
        // The home item sends returnPath=home together with its own service type.
        assertTrue(body, body.contains("returnPath=home") && body.contains("serviceType=huishengmofang"));
        // The title bar stays hidden on tabs other than mine.
        assertEquals(View.GONE, home.getView().findViewById(R.id.title_bar).getVisibility());

        answer(FREE, 500, "");
        a.findViewById(R.id.nav_tab_code).performClick();
        OtherFragment code = fragment(a, OtherFragment.class);
        // The code item's itemUrl "coupon" becomes its service type, and the failing FREE call
        // leaves the tab on the home URL.
        await(() -> WebUrls.getHomeUrl().equals(url(code)));
        assertEquals("serviceType=coupon", lastBody(FREE));
        a.findViewById(R.id.nav_tab_other).performClick();
        // An http itemUrl loads directly with the login name appended: "...?u=" plus "zhang".
        assertEquals("http://www.partner.example/p?u=zhang", url(fragment(a, OtherFragment.class)));

        a.findViewById(R.id.nav_tab_mine).performClick();
        View bar = fragment(a, OtherFragment.class).getView().findViewById(R.id.title_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("我的", ((TextView) bar.findViewById(R.id.title_middle_text)).getText().toString());
        TextView exit = bar.findViewById(R.id.title_right_text);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Cancel closes the confirmation and leaves the user signed in.
        dlg.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dlg.isShowing());
        assertTrue(App.getInstance().isLogined());
        exit.performClick();
        // Confirming signs out, clears the stored login name, finishes MainActivity and starts
        // LoginActivity with KEY_OPEN_BACK set to false.
        dlg.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dlg.isShowing() || App.getInstance().isLogined());
        assertNull(SpUtils.getInstance(a).getString("user_login_name", null));
        assertTrue(a.isFinishing());
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra(LoginActivity.KEY_OPEN_BACK, true));
        // Once signed out, the privileges tab loads nothing and sends no request.
        int asked = requestCount();
        a.findViewById(R.id.nav_tab_privileges).performClick();
        assertNull(url(fragment(a, OtherFragment.class)));
        assertEquals(asked, requestCount());
    }
}
