/*
 * Static readers of device identity, from Build fields, the TelephonyManager and the WifiManager.
 * The telephony and serial calls need the phone-state permission, and the lint checks for that are
 * suppressed on the class.
 */
package com.brarara.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device identity for the web page's "device" environment. The phone ids need the phone-state
 * permission; without it the calls throw and the callers catch.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtil {

    private static final String ANDROID_PLATFORM = "Android";
    private static final String AMAZON_FIREOS_PLATFORM = "amazon-fireos";

    public static String getPlatform() {
        // Exact, case-sensitive match on the manufacturer; any other value reports Android.
        return "Amazon".equals(Build.MANUFACTURER) ? AMAZON_FIREOS_PLATFORM : ANDROID_PLATFORM;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProductName() {
        return Build.PRODUCT;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId(Context context) {
        // Each telephony call fetches the TelephonyManager afresh from the given context.
        return getTelephonyManager(context).getDeviceId();
    }

    public static String getSubscriberId(Context context) {
        return getTelephonyManager(context).getSubscriberId();
    }

    public static String getSimSerialNumber(Context context) {
        return getTelephonyManager(context).getSimSerialNumber();
    }

    public static String getHardwareSerialNumbe(Context context) {
        // From API 26 the serial comes from Build.getSerial, which needs the permission; earlier
        // versions read the static Build.SERIAL field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
    }

    public static String getMacAddress(Context context) {
        // The WifiManager is taken from the application context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
