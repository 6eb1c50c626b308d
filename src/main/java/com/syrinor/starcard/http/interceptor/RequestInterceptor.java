/*
 * OkHttp interceptor that rebuilds each outgoing request with the common headers before passing it
 * down the chain.
 */
package com.syrinor.starcard.http.interceptor;

import android.text.TextUtils;

import com.syrinor.starcard.global.App;
import com.syrinor.starcard.util.SystemInfoUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's common headers to every request: os, app version and, once signed in, the token.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("os", "android")
                .header("appVersion", String.valueOf(SystemInfoUtils.getAppVersion(App.getInstance())));
        // The user is read fresh on each request, so a token saved by login applies to the next
        // call; header() replaces any header of the same name already set.
        String token = App.getInstance().getUserInfo().getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        return chain.proceed(builder.build());
    }
}
