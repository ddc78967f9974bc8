/*
 * A lazily created, process-wide holder of the map theme switch. The switch is stored as the
 * boolean "theme_enabled" in private preferences and is false until set.
 */
package app.map.view;

import android.content.Context;

/**
 * Whether map theming is on, kept in the shared preferences "map_settings".
 */
public final class MapConfig {

    private static MapConfig instance;

    private final android.content.SharedPreferences preferences;

    private MapConfig(Context context) {
        preferences = context.getSharedPreferences("map_settings", Context.MODE_PRIVATE);
    }

    public static synchronized MapConfig getInstance(Context context) {
        if (instance == null) {
            // The application context is preferred, so the singleton does not keep a short-lived
            // context alive.
            instance = new MapConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return preferences.getBoolean("theme_enabled", false);
    }

    public void setEnabled(boolean enabled) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        preferences.edit().putBoolean("theme_enabled", enabled).apply();
    }
}
