/*
 * Stand-in for the cloud OCR and liveness SDK (a device camera and a cloud service; no registry
 * serves it). It reports the card and the face that lie before its camera, which a run or test
 * sets, and its failure code when none is set.
 */
package com.webank.mbank.ocr;

import android.content.Context;

import com.webank.mbank.ocr.net.EXIDCardResult;

public class WbCloudOcrSDK {
    public static final int SUCCESS = 0;
    public static final int NO_CARD = 200101;
    public static final int NO_FACE = 200102;

    public enum WBOCRTYPEMODE {WBOCRSDKTypeFrontSide, WBOCRSDKTypeBackSide}

    public interface ResultListener {
        void onFinish(int code, EXIDCardResult result);
    }

    private static final WbCloudOcrSDK instance = new WbCloudOcrSDK();
    private EXIDCardResult cardBeforeCamera;
    private boolean faceBeforeCamera;

    public static WbCloudOcrSDK getInstance() {
        return instance;
    }

    /** Puts a card before the camera, or takes it away with null. */
    public void setCardBeforeCamera(EXIDCardResult card) {
        cardBeforeCamera = card;
    }

    /** Puts a live face before the camera, or takes it away. */
    public void setFaceBeforeCamera(boolean face) {
        faceBeforeCamera = face;
    }

    public void startOcr(Context context, WBOCRTYPEMODE mode, String token, ResultListener listener) {
        listener.onFinish(cardBeforeCamera == null ? NO_CARD : SUCCESS, cardBeforeCamera);
    }

    public void startLiveness(Context context, String token, ResultListener listener) {
        listener.onFinish(faceBeforeCamera ? SUCCESS : NO_FACE, null);
    }
}
