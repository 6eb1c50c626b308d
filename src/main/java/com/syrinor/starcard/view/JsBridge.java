package com.syrinor.starcard.view;

import android.content.Context;

/**
 * The object a DDCash page reaches as window.Android.
 */
public class JsBridge {
    private final Context context;

    public JsBridge(Context context) {
        this.context = context;
    }
}
