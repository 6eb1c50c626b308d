/*
 * Writes debug-level log lines tagged with the caller class's simple name.
 */
package com.syrinor.starcard.util;

import android.util.Log;

public class LogUtils {

    public static void log(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }
}
