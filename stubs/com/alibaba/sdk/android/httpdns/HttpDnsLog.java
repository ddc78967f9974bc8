// Stand-in for the Aliyun httpdns log: a logs an exception, b a debug line, c an error line;
// nothing is written until logging is enabled.
package com.alibaba.sdk.android.httpdns;

import android.util.Log;

class HttpDnsLog {
    private static volatile boolean enabled;

    static void setEnabled(boolean enable) {
        enabled = enable;
    }

    static void a(Throwable t) {
        if (enabled) {
            Log.e(HttpDnsConfig.LOG_TAG, "exception", t);
        }
    }

    static void b(String msg) {
        if (enabled) {
            Log.d(HttpDnsConfig.LOG_TAG, msg);
        }
    }

    static void c(String msg) {
        if (enabled) {
            Log.e(HttpDnsConfig.LOG_TAG, msg);
        }
    }
}
