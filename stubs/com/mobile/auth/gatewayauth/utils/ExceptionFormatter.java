// Stand-in for the one-click sign-in SDK's exception formatter: the exception with its stack.
package com.mobile.auth.gatewayauth.utils;

import android.util.Log;

public class ExceptionFormatter {
    public static String format(Exception e) {
        return Log.getStackTraceString(e);
    }
}
