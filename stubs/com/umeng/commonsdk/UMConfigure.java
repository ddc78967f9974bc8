// Stand-in for Umeng's common setup: there is no Umeng service here to set up.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static void preInit(Context context, String appKey, String channel) {
        Log.d("UMConfigure", "pre-init " + channel);
    }
}
