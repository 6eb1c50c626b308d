/*
 * Application singleton that keeps the signed-in user as JSON through SpUtils; every getUserInfo
 * call reads and parses the stored entry again, and isLogined checks that its token is non-empty.
 */
package com.syrinor.starcard.global;

import android.app.Application;
import android.text.TextUtils;

import com.syrinor.starcard.entities.UserInfo;
import com.syrinor.starcard.util.JsonUtils;
import com.syrinor.starcard.util.SpUtils;

public class App extends Application {
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_USER_LOGIN_NAME = "user_login_name";
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set here, so getInstance returns null before the Application has been
        // created.
        instance = this;
    }

    public boolean isLogined() {
        return !TextUtils.isEmpty(getUserInfo().getToken());
    }

    /**
     * The signed-in user, kept across restarts; a guest (no token, vipLevel 0) when nobody is signed in.
     */
    public UserInfo getUserInfo() {
        UserInfo user = JsonUtils.fromJson(SpUtils.getInstance(this).getString(KEY_USER_INFO, ""), UserInfo.class);
        // When JsonUtils yields null a blank UserInfo is returned, so this method never returns
        // null.
        return user == null ? new UserInfo() : user;
    }

    public void login(UserInfo user) {
        // The login name is also kept under its own key; logout removes both entries.
        SpUtils.getInstance(this).putString(KEY_USER_INFO, JsonUtils.toJson(user));
        SpUtils.getInstance(this).putString(KEY_USER_LOGIN_NAME, user.getLoginName());
    }

    public void logout() {
        SpUtils.getInstance(this).remove(KEY_USER_INFO);
        SpUtils.getInstance(this).remove(KEY_USER_LOGIN_NAME);
    }

    /**
     * Back on a main screen leaves the app: every activity is finished.
     */
    public void handleBackPress() {
        ActivityStack.finishAll();
    }
}
