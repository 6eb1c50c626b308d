package com.syrinor.starcard.business.loan.region;

import android.app.Activity;

import com.syrinor.starcard.callback.FaceCallback;
import com.webank.mbank.ocr.WbCloudOcrSDK;

/**
 * Liveness check of the face before the camera; the callback runs once it passes.
 */
public class FaceVerifier {
    private final Activity activity;

    public FaceVerifier(Activity activity) {
        this.activity = activity;
    }

    public void startVerify(final String token, final FaceCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WbCloudOcrSDK.getInstance().startLiveness(activity, token, IdCardScanner.answerTo(callback, "人脸识别失败"));
            }
        });
    }
}
