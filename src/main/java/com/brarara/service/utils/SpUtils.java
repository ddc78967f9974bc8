package com.brarara.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarara.service.WcsService;
import com.tencent.mmkv.MMKV;

/**
 * Key-value store on MMKV's default instance. Where MMKV's native library can't be loaded, the
 * values are kept as text in SharedPreferences and read back the way MMKV reads them: a flag
 * stored as boolean reads as 1/0 through decodeInt, a number as true/false through decodeBoolean.
 */
public class SpUtils {

    private static SpUtils instance;

    private final MMKV mmkv;
    private final SharedPreferences prefs;

    private SpUtils(MMKV mmkv, SharedPreferences prefs) {
        this.mmkv = mmkv;
        this.prefs = prefs;
    }

    public static synchronized SpUtils getInstance() {
        if (instance == null) {
            MMKV mmkv = null;
            try {
                mmkv = MMKV.defaultMMKV();
            } catch (Throwable e) {
                // MMKV.initialize did not load the native library
            }
            SharedPreferences prefs = mmkv != null ? null
                    : WcsService.getContext().getSharedPreferences("mmkv.default", Context.MODE_PRIVATE);
            instance = new SpUtils(mmkv, prefs);
        }
        return instance;
    }

    public static void encode(String key, Object value) {
        SpUtils sp = getInstance();
        if (value == null) {
            removeKey(key);
        } else if (sp.mmkv == null) {
            sp.prefs.edit().putString(key, String.valueOf(value)).apply();
        } else if (value instanceof Boolean) {
            sp.mmkv.encode(key, (Boolean) value);
        } else if (value instanceof Integer) {
            sp.mmkv.encode(key, (Integer) value);
        } else if (value instanceof Long) {
            sp.mmkv.encode(key, (Long) value);
        } else if (value instanceof Float) {
            sp.mmkv.encode(key, (Float) value);
        } else if (value instanceof Double) {
            sp.mmkv.encode(key, (Double) value);
        } else {
            sp.mmkv.encode(key, String.valueOf(value));
        }
    }

    public static String decodeString(String key) {
        return decodeString(key, null);
    }

    public static String decodeString(String key, String defaultValue) {
        SpUtils sp = getInstance();
        if (sp.mmkv != null) {
            return sp.mmkv.decodeString(key, defaultValue);
        }
        return sp.prefs.getString(key, defaultValue);
    }

    public static int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public static int decodeInt(String key, int defaultValue) {
        SpUtils sp = getInstance();
        if (sp.mmkv != null) {
            return sp.mmkv.decodeInt(key, defaultValue);
        }
        Double value = number(sp.prefs.getString(key, null));
        return value == null ? defaultValue : value.intValue();
    }

    public static long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    public static long decodeLong(String key, long defaultValue) {
        SpUtils sp = getInstance();
        if (sp.mmkv != null) {
            return sp.mmkv.decodeLong(key, defaultValue);
        }
        String text = sp.prefs.getString(key, null);
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            Double value = number(text);
            return value == null ? defaultValue : value.longValue();
        }
    }

    public static double decodeDouble(String key) {
        return decodeDouble(key, 0d);
    }

    public static double decodeDouble(String key, double defaultValue) {
        SpUtils sp = getInstance();
        if (sp.mmkv != null) {
            return sp.mmkv.decodeDouble(key, defaultValue);
        }
        Double value = number(sp.prefs.getString(key, null));
        return value == null ? defaultValue : value;
    }

    public static boolean decodeBoolean(String key) {
        return decodeBoolean(key, false);
    }

    public static boolean decodeBoolean(String key, boolean defaultValue) {
        SpUtils sp = getInstance();
        if (sp.mmkv != null) {
            return sp.mmkv.decodeBool(key, defaultValue);
        }
        Double value = number(sp.prefs.getString(key, null));
        return value == null ? defaultValue : value != 0;
    }

    public static void removeKey(String key) {
        SpUtils sp = getInstance();
        if (sp.mmkv != null) {
            sp.mmkv.removeValueForKey(key);
        } else {
            sp.prefs.edit().remove(key).apply();
        }
    }

    /**
     * The stored text as a number: true/false count as 1/0, text that is no number gives null.
     */
    private static Double number(String text) {
        if (text == null) {
            return null;
        }
        if ("true".equals(text) || "false".equals(text)) {
            return "true".equals(text) ? 1d : 0d;
        }
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
