// Stand-in for ShareSDK's resource lookup by name (cn.sharesdk.framework.utils.R).
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class R {
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /** The app's cache folder, or its named subfolder, made if missing; ends with a '/'. */
    public static String getCachePath(Context context, String folder) {
        File dir = folder == null ? context.getCacheDir() : new File(context.getCacheDir(), folder);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
