package com.syrinor.starcard.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The last part of a path, after its last '/'.
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A path for the named file in the app's own files folder.
     */
    public static String getFilePath(Context context, String name) {
        return new File(context.getFilesDir(), name).getPath();
    }
}
