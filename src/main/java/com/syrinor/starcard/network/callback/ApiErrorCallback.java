package com.syrinor.starcard.network.callback;

import android.content.Context;
import android.text.TextUtils;

import com.syrinor.starcard.util.ToastUtils;

/**
 * Answers of ApiClient, on the main thread. An error shows its message unless overridden.
 */
public class ApiErrorCallback {
    protected final Context context;

    public ApiErrorCallback(Context context) {
        this.context = context;
    }

    public void onRequestStart() {
    }

    public void onSuccess(String result) {
    }

    public void onError(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg);
        }
    }

    public void onComplete() {
    }
}
