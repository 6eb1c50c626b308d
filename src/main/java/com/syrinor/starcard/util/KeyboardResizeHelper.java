package com.syrinor.starcard.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Lets the soft keyboard resize the screen, so an input in a page stays visible above it.
 */
public class KeyboardResizeHelper {

    public static void attachTo(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
