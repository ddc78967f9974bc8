/*
 * Static helpers that read and write typed values in the app's default SharedPreferences, looked
 * up on every call through the application context that ApplicationContextManager holds. Each
 * getter returns the stored value or the caller's default, and each setter opens an editor, puts
 * one value and commits it synchronously, returning the commit result. Doubles have no native
 * slot, so they are stored as their raw 64-bit pattern in a long entry, which ties the double and
 * long methods together on the same key. No state is kept between calls, and two setter calls are
 * two separate commits, so writing two keys is not atomic.
 */
package com.brarara.wcs.persistence.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brarara.wcs.persistence.utils.ApplicationContextManager;

public final class SharedPrefsUtils {
    /**
     * Private so that the class, which has only static methods, cannot be instantiated.
     */
    private SharedPrefsUtils() {
    }

    /**
     * Returns null when the key is absent or no settings object was obtained; like the framework
     * getter, it throws ClassCastException if the key holds a non-string value.
     */
    public static String getStringPreference(String key) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String value = null;
        if (settings != null) {
            value = settings.getString(key, null);
        }
        return value;
    }

    public static boolean setStringPreference(String key, String value) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean futuresWillValue = false;
        // Only this setter rejects a null or empty key, returning false without writing; a null
        // value is accepted, and the framework treats putString with null as removing the key.
        if (settings != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            // commit blocks the calling thread until the write finishes and returns whether it
            // succeeded, unlike the asynchronous apply.
            futuresWillValue = editor.commit();
        }
        return futuresWillValue;
    }

    /**
     * getFloat does not convert, so a key that holds an int or long throws ClassCastException
     * instead of widening to the default.
     */
    public static float getFloatPreference(String key, float defaultValue) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        float value = defaultValue;
        if (settings != null) {
            value = settings.getFloat(key, defaultValue);
        }
        return value;
    }

    public static boolean setFloatPreference(String key, float value) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean futuresWillValue = false;
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putFloat(key, value);
            futuresWillValue = editor.commit();
        }
        return futuresWillValue;
    }

    public static double getDoublePreference(String key, double defaultValue) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        double value = defaultValue;
        if (settings != null) {
            // The default is turned into bits as well, so an absent key converts back to exactly
            // defaultValue; a long written by setLongPreference is read as a bit pattern, so
            // storing 1 yields 4.9E-324.
            long loawValue = settings.getLong(key, Double.doubleToLongBits(defaultValue));
            value = Double.longBitsToDouble(loawValue);
        }
        return value;
    }

    public static boolean setDoublePreference(String key, double value) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean futuresWillValue = false;
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            // Stores the IEEE 754 bits rather than a rounded number, e.g. 1.5 is saved as the long
            // 0x3FF8000000000000, so the double round-trips exactly; doubleToLongBits also folds
            // every NaN into one canonical pattern.
            editor.putLong(key, Double.doubleToLongBits(value));
            futuresWillValue = editor.commit();
        }
        return futuresWillValue;
    }

    /**
     * Reading a key written by setDoublePreference returns its raw bit pattern, not the number.
     */
    public static long getLongPreference(String key, long defaultValue) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        long value = defaultValue;
        if (settings != null) {
            value = settings.getLong(key, defaultValue);
        }
        return value;
    }

    public static boolean setLongPreference(String key, long value) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean futuresWillValue = false;
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            futuresWillValue = editor.commit();
        }
        return futuresWillValue;
    }

    public static int getIntegerPreference(String key, int defaultValue) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int value = defaultValue;
        if (settings != null) {
            value = settings.getInt(key, defaultValue);
        }
        return value;
    }

    public static boolean setIntegerPreference(String key, int value) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean futuresWillValue = false;
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            futuresWillValue = editor.commit();
        }
        return futuresWillValue;
    }

    public static boolean getBooleanPreference(String key, boolean defaultValue) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean value = defaultValue;
        if (settings != null) {
            value = settings.getBoolean(key, defaultValue);
        }
        return value;
    }

    public static boolean setBooleanPreference(String key, boolean value) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean futuresWillValue = false;
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            futuresWillValue = editor.commit();
        }
        return futuresWillValue;
    }

    /**
     * Removes the key whatever type it holds, including a double stored as bits, and commits
     * synchronously like the setters.
     */
    public static boolean remove(String key) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean futuresWillValue = false;
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(key);
            futuresWillValue = editor.commit();
        }
        return futuresWillValue;
    }
}
