/*
 * Drives LoginActivity's form: mobile and password checks that stop before any request, the login
 * call with a trimmed mobile, storing the returned user in App, and sending its token on later
 * requests. Whether MainActivity starts afterwards depends on KEY_OPEN_BACK.
 */
package com.syrinor.starcard.business.launch;

import static com.syrinor.starcard.FakeServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.syrinor.starcard.R;
import com.syrinor.starcard.business.MainActivity;
import com.syrinor.starcard.global.App;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    static final String LOGIN = "/public/user/login";

    static void submit(LoginActivity a, String mobile, String password) {
        ((EditText) a.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        // Sets both fields, then taps the login button.
        a.findViewById(R.id.btn_login).performClick();
    }

    @Test public void signInRefusesBadInputThenKeepsUserAndSendsToken() throws Exception {
        reset();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra(LoginActivity.KEY_OPEN_BACK, false)).setup().get();
        // "12800138000" is refused as a mobile number while "13800138000" passes; an empty
        // password is refused next, and neither attempt reaches the server.
        submit(a, "12800138000", "pw");
        assertEquals(a.getString(R.string.login_invalid_mobile), ShadowToast.getTextOfLatestToast());
        submit(a, "13800138000", "");
        assertEquals(a.getString(R.string.login_empty_password), ShadowToast.getTextOfLatestToast());
        assertNull(last(LOGIN));

        ok(LOGIN, "{'token':'tk','loginName':'13800138000','vipLevel':2}");
        // The spaces around the mobile number are trimmed before it is sent.
        submit(a, " 13800138000 ", "pw");
        await(a::isFinishing);
        String body = lastBody(LOGIN);
        assertTrue(body, body.contains("mobile=13800138000") && body.contains("password=pw"));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(App.getInstance().isLogined());
        assertEquals("13800138000", App.getInstance().getUserInfo().getLoginName());
        assertEquals(2, App.getInstance().getUserInfo().getVipLevel());
        startMain("[{'itemCode':'vip','itemText':'V'}]", null);
        assertEquals("tk", last("/public/menu/item/list").getHeader("token"));

        // Without the KEY_OPEN_BACK extra, a successful login finishes the screen without starting
        // MainActivity.
        LoginActivity back = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(back, "13800138000", "pw");
        await(back::isFinishing);
        assertNull(shadowOf(back).getNextStartedActivity());
    }
}
