package com.syrinor.starcard.util;

public class FileUtils {

    /**
     * The last part of a path, after its last '/'.
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
