// Stand-in for the one-click sign-in SDK's logger.
package com.mobile.auth.monitor;

import android.util.Log;

public class SdkLogger {
    public static void logError(String msg) {
        Log.e("SdkLogger", String.valueOf(msg));
    }
}
