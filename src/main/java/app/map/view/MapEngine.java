package app.map.view;

import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;

/**
 * The map engine's shared state: the last position it knew. A longitude of 180 or more means none
 * is known.
 */
public final class MapEngine {

    private static MapEngine instance;

    public volatile double latitude;
    public volatile double longitude = 180.0;

    private MapEngine() {
        GeoPosition position = PositioningManager.getInstance().getLastKnownPosition();
        if (position != null && position.isValid()) {
            latitude = position.getCoordinate().getLatitude();
            longitude = position.getCoordinate().getLongitude();
        }
    }

    public static synchronized MapEngine getInstance() {
        if (instance == null) {
            instance = new MapEngine();
        }
        return instance;
    }
}
