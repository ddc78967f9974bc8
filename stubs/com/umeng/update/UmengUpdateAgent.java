// Stand-in for Umeng auto-update: no update service is reachable here, so every check answers
// "no update" to the listener.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;
    /**
     * These three settings are stored but never read, so they change nothing here. The Umeng SDK
     * uses them to shape how a check runs.
     */
    private static boolean updateOnlyWifi;
    private static boolean updateAutoPopup = true;
    private static boolean updateCheckConfig = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateCheckConfig(boolean checkConfig) {
        updateCheckConfig = checkConfig;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void forceUpdate(Context context) {
        final UmengUpdateListener l = listener;
        // With no listener set, no check happens at all, and nothing is reported later.
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onUpdateReturned(UpdateStatus.No, null);
            }
        });
    }
}
