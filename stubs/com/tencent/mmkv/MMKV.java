// Stand-in for Tencent's MMKV key-value store, whose native library can't load on the JVM. Each
// store (one an id under the directory initialize() names) keeps its values in memory for the life
// of the process, and reads them back as MMKV's encoding does: booleans and whole numbers read as
// one another (true as 1, a number other than 0 as true), a value of another type reads as the
// default, and a null string removes the key.
package com.tencent.mmkv;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MMKV {
    private static final Map<String, MMKV> stores = new HashMap<>();
    private static String rootDir;

    private final Map<String, Object> values = new HashMap<>();

    public static String initialize(Context context) {
        rootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        return rootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        String path = rootDir + "/mmkv.default";
        MMKV kv = stores.get(path);
        if (kv == null) {
            kv = new MMKV();
            stores.put(path, kv);
        }
        return kv;
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, float value) {
        return put(key, value);
    }

    public boolean encode(String key, double value) {
        return put(key, value);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Long value = wholeNumber(key);
        return value == null ? defaultValue : value != 0;
    }

    public int decodeInt(String key, int defaultValue) {
        Long value = wholeNumber(key);
        return value == null ? defaultValue : value.intValue();
    }

    public long decodeLong(String key, long defaultValue) {
        Long value = wholeNumber(key);
        return value == null ? defaultValue : value;
    }

    public synchronized double decodeDouble(String key, double defaultValue) {
        Object value = values.get(key);
        return value instanceof Double ? (Double) value : defaultValue;
    }

    public synchronized String decodeString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public synchronized void removeValueForKey(String key) {
        values.remove(key);
    }

    private synchronized boolean put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return true;
    }

    private synchronized Long wholeNumber(String key) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        return null;
    }
}
