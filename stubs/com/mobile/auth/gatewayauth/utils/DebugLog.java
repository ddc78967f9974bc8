// Stand-in for the one-click sign-in SDK's debug log.
package com.mobile.auth.gatewayauth.utils;

import android.util.Log;

public class DebugLog {
    public static void logError(String msg) {
        Log.e("DebugLog", msg);
    }
}
