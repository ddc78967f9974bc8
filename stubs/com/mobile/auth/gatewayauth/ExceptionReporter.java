// Stand-in for the one-click sign-in SDK's exception report, written to the log.
package com.mobile.auth.gatewayauth;

import android.util.Log;

public class ExceptionReporter {
    public static void report(Throwable t) {
        Log.e("ExceptionReporter", "reported", t);
    }
}
