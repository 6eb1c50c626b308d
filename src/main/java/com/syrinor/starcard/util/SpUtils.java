/*
 * Reads and writes string and boolean values in one private preferences file named "starcard".
 */
package com.syrinor.starcard.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public class SpUtils {
    private final SharedPreferences prefs;

    private SpUtils(Context context) {
        // Every instance opens the same file through the application context, so a new instance
        // per call shares the data and holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences("starcard", Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
