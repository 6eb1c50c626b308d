package com.syrinor.starcard.global;

/**
 * Addresses of the H5 pages; the JVM system property starcard.h5 overrides their base.
 */
public class WebUrls {
    public static final String H5_BASE = System.getProperty("starcard.h5", "https://h5.service.example");

    public static String getHomeUrl() {
        return H5_BASE + "/home";
    }

    public static String getLoanUrl() {
        return H5_BASE + "/loan";
    }

    public static String buildVipHtmlPageUrl(String path) {
        return H5_BASE + "/" + path;
    }
}
