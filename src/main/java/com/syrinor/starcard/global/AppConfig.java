package com.syrinor.starcard.global;

import android.os.Environment;

public class AppConfig {
    /**
     * The app server's address; the JVM system property starcard.server overrides it.
     */
    public static final String SERVER_URL = System.getProperty("starcard.server", "https://service.example/app-api");
    /**
     * Seconds before the open-VIP offer shows on a DDCash page: the first time, and later on.
     */
    public static final int COUNTDOWN_SECONDS = 5;
    public static final int LATER_COUNTDOWN_SECONDS = 30;
    public static final String DOWNLOAD_DIR = Environment.DIRECTORY_DOWNLOADS;
}
