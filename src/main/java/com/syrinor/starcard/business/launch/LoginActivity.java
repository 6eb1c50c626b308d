/*
 * Sign-in screen: a tap on the login button checks the mobile number and password, posts them to
 * /public/user/login through ApiClient, and on success stores the returned user with App.login
 * before leaving.
 */
package com.syrinor.starcard.business.launch;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syrinor.starcard.R;
import com.syrinor.starcard.base.AbsBaseActivity;
import com.syrinor.starcard.business.MainActivity;
import com.syrinor.starcard.entities.UserInfo;
import com.syrinor.starcard.global.App;
import com.syrinor.starcard.network.ApiClient;
import com.syrinor.starcard.network.callback.ApiErrorCallback;
import com.syrinor.starcard.util.JsonUtils;
import com.syrinor.starcard.util.ToastUtils;
import com.syrinor.starcard.util.ValidateUtils;

import java.util.HashMap;

/**
 * Sign-in with a mobile number and a password. With KEY_OPEN_BACK false it opens MainActivity
 * afterwards, otherwise it returns to the screen that opened it.
 */
public class LoginActivity extends AbsBaseActivity implements View.OnClickListener {
    public static final String KEY_OPEN_BACK = "KEY_OPEN_BACK";

    private EditText etMobile;
    private EditText etPassword;

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void dataBind() {
        super.dataBind();
        // Views are looked up here by id rather than through ButterKnife; dataBind runs after the
        // layout is set, so they exist.
        etMobile = findViewById(R.id.et_mobile);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the number is trimmed; the password is sent exactly as typed, spaces included.
        String mobile = etMobile.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (!ValidateUtils.isPhone(mobile)) {
            ToastUtils.show(R.string.login_invalid_mobile);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(R.string.login_empty_password);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        // The activity's hashCode tags the request; failures are left to ApiErrorCallback.
        ApiClient.getInstance().post(hashCode(), "/public/user/login", params, new ApiErrorCallback(this) {
            @Override
            public void onSuccess(String result) {
                // result is the envelope's data as JSON text, parsed straight into UserInfo.
                App.getInstance().login(JsonUtils.fromJson(result, UserInfo.class));
                // A missing extra counts as true, so only an explicit false, as LogoutDlg passes,
                // leads to MainActivity.
                if (getIntent().getBooleanExtra(KEY_OPEN_BACK, true)) {
                    finish();
                } else {
                    launchWithFinishSelf(LoginActivity.this, MainActivity.class);
                }
            }
        });
    }
}
