/*
 * Shared singleton whose public uploadCallback carries a pending file-chooser answer between
 * screens; isCameraAvailable asks the package manager for any camera.
 */
package com.syrinor.starcard.business.loan;

import android.content.pm.PackageManager;
import android.webkit.ValueCallback;

import com.syrinor.starcard.global.App;

/**
 * Holds the page's file-chooser callback until CameraActivity answers it.
 */
public class LoanManager {
    private static final LoanManager instance = new LoanManager();

    public ValueCallback uploadCallback;

    public static LoanManager getInstance() {
        return instance;
    }

    public static boolean isCameraAvailable() {
        return App.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
