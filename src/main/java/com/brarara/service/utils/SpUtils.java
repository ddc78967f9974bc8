/*
 * Every static method goes through one lazily created SpUtils that holds MMKV's default instance.
 * Writes pick a typed MMKV encode from the value's runtime type. Reads call the matching typed
 * decode, and the one-argument forms supply the type's zero-like default.
 */
package com.brarara.service.utils;

import com.tencent.mmkv.MMKV;

/**
 * Key-value store on MMKV's default instance. A key that holds nothing reads as the default: ""
 * for text, 0 or false otherwise; a null value removes the key.
 */
public class SpUtils {

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static SpUtils instance;

    /**
     * MMKV.defaultMMKV runs when the single instance is built, so MMKV must already be initialized
     * before the first call into this class.
     */
    private final MMKV mmkv = MMKV.defaultMMKV();

    private SpUtils() {
    }

    /**
     * Synchronized so that two threads making the first call at once still get a single instance.
     */
    public static synchronized SpUtils getInstance() {
        if (instance == null) {
            instance = new SpUtils();
        }
        return instance;
    }

    private static MMKV mmkv() {
        return getInstance().mmkv;
    }

    /**
     * The runtime type chooses the encode overload. For example, encode("n", 5) stores an int that
     * decodeInt("n") reads back. A Short, a String or any other object is stored as its
     * String.valueOf text, so (short) 5 is stored as "5" and must be read with decodeString.
     */
    public static void encode(String key, Object value) {
        if (value instanceof Boolean) {
            mmkv().encode(key, (Boolean) value);
        } else if (value instanceof Integer) {
            mmkv().encode(key, (Integer) value);
        } else if (value instanceof Long) {
            mmkv().encode(key, (Long) value);
        } else if (value instanceof Float) {
            mmkv().encode(key, (Float) value);
        } else if (value instanceof Double) {
            mmkv().encode(key, (Double) value);
        } else {
            mmkv().encode(key, value == null ? null : String.valueOf(value));
        }
    }

    /**
     * Each one-argument decoder delegates to its two-argument form, passing the default that the
     * class comment lists.
     */
    public static String decodeString(String key) {
        return decodeString(key, "");
    }

    public static String decodeString(String key, String defaultValue) {
        return mmkv().decodeString(key, defaultValue);
    }

    public static int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public static int decodeInt(String key, int defaultValue) {
        return mmkv().decodeInt(key, defaultValue);
    }

    public static long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    public static long decodeLong(String key, long defaultValue) {
        return mmkv().decodeLong(key, defaultValue);
    }

    public static double decodeDouble(String key) {
        return decodeDouble(key, 0d);
    }

    public static double decodeDouble(String key, double defaultValue) {
        return mmkv().decodeDouble(key, defaultValue);
    }

    public static boolean decodeBoolean(String key) {
        return decodeBoolean(key, false);
    }

    public static boolean decodeBoolean(String key, boolean defaultValue) {
        return mmkv().decodeBool(key, defaultValue);
    }

    public static void removeKey(String key) {
        mmkv().removeValueForKey(key);
    }
}
