// Stand-in for the yjf offer wall SDK's device and session values, kept in its preferences.
// The ids are empty until YjfSDK.initInstance stores them; the session (uuid, sid) stays empty,
// since no ad server hands one out here.
package com.lorririo.yjf.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkUtil {
    static final String PREFS = "com.emar.escore.sdk.SharedPreferences";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getUuid(Context context) {
        return prefs(context).getString("uuid", "");
    }

    public static String getSid(Context context) {
        return prefs(context).getString("sid", "");
    }

    public static String getAppId(Context context) {
        return prefs(context).getString("appId", "");
    }

    public static String getAik(Context context) {
        return prefs(context).getString("appKey", "");
    }

    public static String getChannel(Context context) {
        return prefs(context).getString("channel", "");
    }

    public static String getImsi(Context context) {
        return prefs(context).getString("imsi", "");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    public static void handleNetworkError(Context context, String message) {
        saveValue(context, message);
    }

    /** Keeps the last tip and shows it. */
    public static void saveValue(Context context, String text) {
        putValue(context, "lastTip", text);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
