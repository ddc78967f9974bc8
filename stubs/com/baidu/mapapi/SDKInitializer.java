// Stand-in for the Baidu map SDK's SDKInitializer: records the application context (BitmapDescriptorFactory
// reads resources through it) and the privacy consent; initialize fails while consent was not given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;
    private static boolean agreePrivacy;
    private static String apiKey;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void initialize(Context ctx) {
        if (!agreePrivacy) {
            throw new IllegalStateException("setAgreePrivacy(context, true) must be called before initialize");
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
