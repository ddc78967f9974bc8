/*
 * Keeps the map settings as string keys, with defaults in memory, and once a Context has been
 * given it also writes them to private shared preferences, which then take precedence on reads.
 * getInstance() creates one object per process on first use, and getInstance(Context) attaches the
 * preferences only on its first call with a non-null context. put() updates both stores under the
 * object lock. It then redraws a copy of the host list outside the lock, so hosts may register or
 * unregister while the redraw runs.
 */
package app.map.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The map's stored settings (MAP-SCHEME, PRIMARY-LANGUAGE, SECONDARY-LANGUAGE), in the shared
 * preferences "map_settings" once a context is known and in memory before. Registered map hosts
 * are redrawn when a setting changes.
 */
public final class PositioningHelper {

    private static PositioningHelper instance;

    private final HashMap<String, String> values = new HashMap<String, String>();
    private final List<MapViewHost> hosts = new ArrayList<MapViewHost>();
    private SharedPreferences preferences;

    private PositioningHelper() {
        values.put("MAP-SCHEME", "normal.day");
        // The primary language defaults to the device's default locale, passed through LocaleUtils
        // and then LanguageNormalizer.
        values.put("PRIMARY-LANGUAGE", LanguageNormalizer.normalize(LocaleUtils.toLanguageCode(Locale.getDefault())));
        values.put("SECONDARY-LANGUAGE", "");
    }

    public static synchronized PositioningHelper getInstance() {
        if (instance == null) {
            instance = new PositioningHelper();
        }
        return instance;
    }

    public static synchronized PositioningHelper getInstance(Context context) {
        PositioningHelper helper = getInstance();
        if (helper.preferences == null && context != null) {
            helper.preferences = context.getSharedPreferences("map_settings", Context.MODE_PRIVATE);
        }
        return helper;
    }

    public synchronized String get(String key) {
        // A value put before the preferences were attached exists only in memory and is still
        // found below, because the preferences never contain that key.
        if (preferences != null && preferences.contains(key)) {
            return preferences.getString(key, "");
        }
        String value = values.get(key);
        // An unknown key gives "" rather than null.
        return value == null ? "" : value;
    }

    public void put(String key, String value) {
        List<MapViewHost> toRedraw;
        synchronized (this) {
            values.put(key, value);
            if (preferences != null) {
                // apply() writes to disk in the background, but the preferences' in-memory copy
                // changes at once, so a get right after sees the new value.
                preferences.edit().putString(key, value).apply();
            }
            // Redrawing from a copy avoids a ConcurrentModificationException when a host registers
            // or unregisters during its redraw.
            toRedraw = new ArrayList<MapViewHost>(hosts);
        }
        for (MapViewHost host : toRedraw) {
            host.redraw();
        }
    }

    public synchronized void register(MapViewHost host) {
        // A null host and a host that is already registered are both ignored, so each host is
        // redrawn once per put.
        if (host != null && !hosts.contains(host)) {
            hosts.add(host);
        }
    }

    public synchronized void unregister(MapViewHost host) {
        hosts.remove(host);
    }
}
