/*
 * Static reads and writes on the app's default SharedPreferences, each taking the context as its
 * first argument. Every write uses commit, which writes synchronously and returns whether it
 * succeeded.
 */
package com.brarara.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The context-taking form of com.brarara.wcs.persistence.cache.SharedPrefsUtils: the same default
 * shared preferences, each setter committed and returning whether the write succeeded.
 */
public final class SharedPrefsUtils {

    /**
     * Private, so no instances are made.
     */
    private SharedPrefsUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // Every method uses the one default preferences file, so keys from all callers share one
        // namespace.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPreference(Context context, String key) {
        // null when the key is absent.
        return prefs(context).getString(key, null);
    }

    public static boolean setStringPreference(Context context, String key, String value) {
        // commit blocks until the write reaches disk, so calls on the main thread wait for
        // storage.
        return prefs(context).edit().putString(key, value).commit();
    }

    public static int getIntegerPreference(Context context, String key, int defaultValue) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type.
        return prefs(context).getInt(key, defaultValue);
    }

    public static boolean setBooleanPreference(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static boolean setIntegerPreference(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLongPreference(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static boolean setLongPreference(Context context, String key, long value) {
        return prefs(context).edit().putLong(key, value).commit();
    }

    /**
     * Removing a key that does not exist still commits and normally returns true.
     */
    public static boolean remove(Context context, String key) {
        return prefs(context).edit().remove(key).commit();
    }
}
