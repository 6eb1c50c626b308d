package com.syrinor.starcard.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarLayout {

    /**
     * Dark status bar icons on a light page when dark is true, light icons otherwise.
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
