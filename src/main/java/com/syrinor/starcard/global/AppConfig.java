package com.syrinor.starcard.global;

import android.os.Environment;

public class AppConfig {
    /**
     * The app server's address; the JVM system property starcard.server overrides it.
     */
    public static final String SERVER_URL = System.getProperty("starcard.server", "https://service.example/app-api");
    public static final String DOWNLOAD_DIR = Environment.DIRECTORY_DOWNLOADS;
}
