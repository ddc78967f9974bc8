/*
 * Static helpers that force a class to load, run work on the UI thread, hand out decreasing
 * integer ids from a shared atomic counter, and check whether the active network can reach the
 * internet.
 */
package app.map.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

public class AppUtils2 {

    /**
     * Class.forName with only a name also runs the class's static initializers, so this triggers
     * any registration done in a static block; a missing class is only printed.
     */
    public static void initClass(Class<?> clazz) {
        try {
            Class.forName(clazz.getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the action inline when ThreadChecker reports the main thread, printing rather than
     * rethrowing its exceptions; otherwise it is handed to UiThreadPoster.
     */
    public static void runOnUiThread(Runnable action) {
        if (ThreadChecker.isMainThread()) {
            try {
                action.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UiThreadPoster.post(action);
        }
    }

    private static int idLimit = 0xFFFFFE;
    private static final AtomicInteger idCounter = new AtomicInteger(idLimit);

    // Hands out ids counting down from idLimit, wrapping around before reaching 1.
    public static int nextId() {
        // Lock-free: the loop retries when another thread changed the counter between get and
        // compareAndSet. The first call returns 16777214 and the next 16777213; when the counter
        // holds 2 it is reset to 16777214, so returned ids stay within 2..16777214.
        int current, next;
        do {
            current = idCounter.get();
            next = current - 1;
            if (next == 1)
                next = idLimit;
        } while (!idCounter.compareAndSet(current, next));
        return current;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isNetworkConnected(conMgr);
    }

    public static boolean isNetworkConnected(ConnectivityManager conMgr) {
        // On API 23 and later the active network must report the internet capability, and no
        // active network gives null capabilities and false; older versions need the active
        // NetworkInfo in the CONNECTED state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = conMgr.getActiveNetwork();
            NetworkCapabilities capabilities = conMgr.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            NetworkInfo info = conMgr.getActiveNetworkInfo();
            return info != null && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        }
    }
}
