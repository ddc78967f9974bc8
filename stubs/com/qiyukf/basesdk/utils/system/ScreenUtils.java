// Stand-in for the Qiyu SDK's screen helper.
package com.qiyukf.basesdk.utils.system;

import android.content.res.Resources;

public class ScreenUtils {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
