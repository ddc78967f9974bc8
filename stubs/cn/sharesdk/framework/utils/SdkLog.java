// Stand-in for ShareSDK's log, writing to android.util.Log.
package cn.sharesdk.framework.utils;

import android.util.Log;

public class SdkLog {
    private static final SdkLog INSTANCE = new SdkLog();

    public static SdkLog getInstance() {
        return INSTANCE;
    }

    public void d(Throwable t) {
        Log.d("ShareSDK", Log.getStackTraceString(t));
    }
}
