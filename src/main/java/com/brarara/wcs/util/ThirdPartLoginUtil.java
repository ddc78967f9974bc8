/*
 * Removes stored account authorisation from every ShareSDK platform that currently holds valid
 * authorisation.
 */
package com.brarara.wcs.util;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class ThirdPartLoginUtil {

    private static final String TAG = "ThirdPartLoginUtil";

    public static void removeAccountInfo(Context mContext) {

        try {
            Platform[] platforms = ShareSDK.getPlatformList();
            for (Platform platform : platforms) {
                if (platform.isAuthValid()) {
                    platform.removeAccount(true);
                }
            }

        } catch (Exception e) {
            // Any exception, including one partway through the loop, ends the removal and is only
            // logged; platforms already handled stay removed.
            Log.e(TAG, "Please call ShareSDK.initSDK(Context) before any action.");
        }
    }


}
