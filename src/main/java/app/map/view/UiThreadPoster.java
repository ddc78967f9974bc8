package app.map.view;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread's queue; it runs after the current main-thread work, never inline.
 */
public final class UiThreadPoster {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private UiThreadPoster() {
    }

    public static void post(Runnable action) {
        handler.post(action);
    }

    public static void postDelayed(Runnable action, long delayMillis) {
        handler.postDelayed(action, delayMillis);
    }

    public static void remove(Runnable action) {
        handler.removeCallbacks(action);
    }
}
