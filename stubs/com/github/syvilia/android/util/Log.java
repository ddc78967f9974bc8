// Stand-in for the syvilia android-util logging facade: hands every call on to android.util.Log.
package com.github.syvilia.android.util;

public final class Log {

    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }

    public static int e(String tag, Throwable tr) {
        return android.util.Log.e(tag, tr.getMessage(), tr);
    }
}
