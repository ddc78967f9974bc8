// Stand-in for ShareSDK's resource lookup by name (ShareSDKR).
package cn.sharesdk.framework.utils;

import android.content.Context;

public class ShareSDKR {
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
