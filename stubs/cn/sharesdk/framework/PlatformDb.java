// Stand-in for ShareSDK's per-platform sign-in store, kept in SharedPreferences. Only a sign-in
// could fill it, and none happens here, so it stays empty.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
    private final SharedPreferences prefs;

    PlatformDb(Context context, String platformName) {
        prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getToken() {
        return get("token");
    }

    boolean isValid() {
        return getToken() != null && getUserId() != null;
    }

    void removeAccount() {
        prefs.edit().clear().apply();
    }
}
