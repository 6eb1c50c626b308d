package com.syrinor.starcard.business.loan.region;

import android.app.Activity;

import com.syrinor.starcard.callback.FaceCallback;
import com.syrinor.starcard.util.ToastUtils;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXIDCardResult;

/**
 * Scans one side of an ID card with the OCR SDK; the read card comes back on the UI thread.
 */
public class IdCardScanner {
    private final Activity activity;

    public IdCardScanner(Activity activity) {
        this.activity = activity;
    }

    public void startScan(final WbCloudOcrSDK.WBOCRTYPEMODE mode, final FaceCallback callback, final String token) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WbCloudOcrSDK.getInstance().startOcr(activity, mode, token, answerTo(callback, "证件识别失败"));
            }
        });
    }

    /**
     * Hands a passed result to the callback; a failure shows its code with the message.
     */
    static WbCloudOcrSDK.ResultListener answerTo(final FaceCallback callback, final String failure) {
        return new WbCloudOcrSDK.ResultListener() {
            @Override
            public void onFinish(int code, EXIDCardResult result) {
                if (code == WbCloudOcrSDK.SUCCESS) {
                    callback.onResult(result);
                } else {
                    ToastUtils.show(failure + "(" + code + ")，请重试");
                }
            }
        };
    }
}
