/*
 * Shows short or long toasts through the application instance, so callers need no activity; a
 * resource id is resolved to its text first.
 */
package com.syrinor.starcard.util;

import android.widget.Toast;

import com.syrinor.starcard.global.App;

public class ToastUtils {

    public static void show(int resId) {
        show(App.getInstance().getString(resId));
    }

    public static void show(String msg) {
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();
    }
}
