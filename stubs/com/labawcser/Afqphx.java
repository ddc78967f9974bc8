// Stand-in for the offer wall SDK's entry point: no ad service is reachable here, so lists are
// empty and no task can be started.
package com.labawcser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class Afqphx {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static String customService;

    public static void initGoogleContext(Context context, String appId, String channel) {
    }

    /** Names the app's service that carries out downloads; nothing is downloaded here. */
    public static void setCustomService(String serviceClassName) {
        customService = serviceClassName;
    }

    public static void getList(Context context, int page, int pageSize, final GetAdListListener listener) {
        handler.post(() -> listener.getAdListSucceeded(new ArrayList<Object>()));
    }

    public static void getTaskAdList(Context context, final GetAdTaskListListener listener) {
        handler.post(() -> listener.getAdListSucceeded(new ArrayList<Object>()));
    }

    public static void download(Context context, String taskId, int adType, final OAPListener listener) {
        if (listener != null) {
            handler.post(() -> listener.aPF("ad service not available"));
        }
    }
}
