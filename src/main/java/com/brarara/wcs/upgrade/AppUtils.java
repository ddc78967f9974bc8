package com.brarara.wcs.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * versionName of the installed package, or "" when the package manager can't tell.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
