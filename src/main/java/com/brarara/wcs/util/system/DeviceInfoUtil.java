/*
 * Gathers device facts for requests: the device id from UserService, the Wi-Fi MAC address, the
 * screen size in pixels, and a map filler that adds device type, model, OS version and app version
 * to request parameters.
 */
package com.brarara.wcs.util.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.brarara.service.service.UserService;

import java.util.Map;

/**
 * Device facts sent with sign-in, sign-up and device binding. The device id is the one
 * UserService makes once the privacy terms are accepted.
 */
public class DeviceInfoUtil {

    /**
     * Both id getters return the same UserService value.
     */
    public static String getDeviceId(Context context) {
        return UserService.getInstance().getAndroidDeviceId();
    }

    public static String getAndroidDeviceId(Context context) {
        return UserService.getInstance().getAndroidDeviceId();
    }

    public static String getMacAddress(Context context) {
        // The Wi-Fi service is taken from the application context, so the manager does not hold on
        // to an activity passed in.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * Pixels in the current orientation, so width and height swap when the device turns.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Adds the device type (2, Android), model, system version and app version.
     */
    public static void putDeviceInfo(Context context, Map<String, Object> params) {
        params.put("deviceType", 2);
        params.put("model", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
        try {
            // If the package can't be found, appVersion is left out and the other three keys stay
            // set; keys already in the map are overwritten.
            params.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
