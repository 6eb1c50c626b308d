/*
 * Re-encodes an image from a content URI as a JPEG file, decoding it fully into memory first.
 */
package com.syrinor.starcard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageCompressor {

    /**
     * Reads the image at uri and writes it to file as a JPEG of the given quality (0-100).
     */
    public static void compressUriToFile(Context context, File file, Uri uri, double quality) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // A null bitmap means the content did not decode; throwing here leaves the target file
        // untouched, since it is opened only below.
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The cast truncates the quality, so 79.9 becomes 79.
            bitmap.compress(Bitmap.CompressFormat.JPEG, (int) quality, out);
        }
    }
}
