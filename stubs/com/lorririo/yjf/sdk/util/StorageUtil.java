// Stand-in for the yjf offer wall SDK's storage helper: ad files go in the app's cache folder.
package com.lorririo.yjf.sdk.util;

import android.content.Context;

import java.io.File;

public class StorageUtil {
    public static String getCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "yjf");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
