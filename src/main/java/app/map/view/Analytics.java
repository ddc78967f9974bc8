/*
 * Keeps an in-memory, append-only list of map events as strings, one for each scheme change or use
 * of custom tiles, and also writes each one to the debug log.
 */
package app.map.view;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the map usage events; getEvents() lists them in order.
 */
public class Analytics {

    private static final String TAG = "MapAnalytics";

    private final List<String> events = new ArrayList<String>();

    public synchronized void onSchemeChanged(String previousScheme, String newScheme) {
        record("scheme:" + previousScheme + "->" + newScheme);
    }

    public synchronized void onCustomTiles(String scheme) {
        record("customTiles:" + scheme);
    }

    /**
     * This is called only from the synchronized methods, so the instance lock guards the list.
     */
    private void record(String event) {
        events.add(event);
        Log.d(TAG, event);
    }

    /**
     * Returns a copy, so callers can walk it while new events arrive.
     */
    public synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }
}
