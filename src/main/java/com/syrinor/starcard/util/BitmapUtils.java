/*
 * Turns an image file into a bitmap and a bitmap into base64 JPEG text.
 */
package com.syrinor.starcard.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static Bitmap loadBitmapFromFile(String path) {
        // Null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The bitmap as a base64 JPEG.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP gives one line without newlines.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
