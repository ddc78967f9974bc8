package app.map.view;

import com.here.android.mpa.mapping.MapMarker;

/**
 * The marker the user last selected on a map, if any.
 */
public final class SelectedMarkerHolder {

    private static volatile MapMarker selectedMarker;

    private SelectedMarkerHolder() {
    }

    public static MapMarker getSelectedMarker() {
        return selectedMarker;
    }

    public static void setSelectedMarker(MapMarker marker) {
        selectedMarker = marker;
    }
}
