// Stand-in for the Qiyu SDK's log.
package com.qiyukf.basesdk.log;

import android.util.Log;

public class NimLog {
    public static void test(String msg) {
        Log.d("NimLog", msg);
    }
}
