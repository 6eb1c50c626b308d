package com.syrinor.starcard.callback;

import com.webank.mbank.ocr.net.EXIDCardResult;

/**
 * The answer of a card scan or a liveness check that passed.
 */
public interface FaceCallback {
    void onResult(EXIDCardResult result);
}
