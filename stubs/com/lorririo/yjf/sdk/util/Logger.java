// Stand-in for the yjf offer wall SDK's logger, on android.util.Log.
package com.lorririo.yjf.sdk.util;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
