package app.map.view;

import com.here.android.mpa.mapping.MapObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static String toLanguageCode(Locale locale) {
        return locale == null ? "" : locale.getLanguage();
    }

    /**
     * The selectable markers, which a map view puts back on itself when reset.
     */
    public static List<MapObject> getMapObjects() {
        return new ArrayList<MapObject>(MarkerTouchHandler.markers);
    }
}
