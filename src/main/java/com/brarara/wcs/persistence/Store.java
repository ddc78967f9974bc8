/*
 * Reads and writes strings and longs in the default SharedPreferences of the application context
 * supplied by ApplicationContextManager; each call looks the preferences up again.
 */
package com.brarara.wcs.persistence;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brarara.wcs.persistence.utils.ApplicationContextManager;

/**
 * Small values kept in the app's default shared preferences.
 */
public class Store {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationContextManager.getApplicationContextInstance());
    }

    public static String getString(String key) {
        // A missing key gives null.
        return prefs().getString(key, null);
    }

    public static void setString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // following get already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
