package app.map.view;

import android.content.Context;

/**
 * The application context the map classes read their settings and storage through; set by load().
 */
public final class MapSettings {

    private static volatile Context context;

    private MapSettings() {
    }

    public static void load(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            PositioningHelper.getInstance(context);
        }
    }

    public static Context getContext() {
        return context;
    }
}
