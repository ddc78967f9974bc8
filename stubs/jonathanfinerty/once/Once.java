// Stand-in for the Once library: remembers done tags in SharedPreferences, with their scopes
// (ever since install, in this app version, in this process).
package jonathanfinerty.once;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public class Once {
    public static final int THIS_APP_INSTALL = 0;
    public static final int THIS_APP_VERSION = 1;
    public static final int THIS_APP_SESSION = 2;

    private static final Set<String> sessionTags = new HashSet<String>();
    private static SharedPreferences prefs;
    private static long versionCode;

    /**
     * The store is loaded on first use from the running application. The Once library instead
     * needs Once.initialise(context) called before any other call.
     */
    private static synchronized SharedPreferences prefs() {
        if (prefs == null) {
            Context context = currentApplication();
            prefs = context.getSharedPreferences("once_done_tags", Context.MODE_PRIVATE);
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = 0;
            }
        }
        return prefs;
    }

    /** The running application, found through the platform's own bookkeeping. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("Once needs a running application", e);
        }
    }

    public static boolean beenDone(int scope, String tag) {
        SharedPreferences p = prefs();
        switch (scope) {
            case THIS_APP_INSTALL:
                return p.contains(tag);
            case THIS_APP_VERSION:
                // A tag marked in an earlier version holds that version's code, so it reads as not
                // done here until it is marked again.
                return p.getLong(tag, Long.MIN_VALUE) == versionCode;
            default:
                synchronized (sessionTags) {
                    return sessionTags.contains(tag);
                }
        }
    }

    public static void markDone(String tag) {
        prefs().edit().putLong(tag, versionCode).apply();
        synchronized (sessionTags) {
            sessionTags.add(tag);
        }
    }
}
