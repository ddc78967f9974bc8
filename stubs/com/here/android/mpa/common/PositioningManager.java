// Stand-in for the HERE SDK's PositioningManager. There is no positioning here: the position is the
// one in the system properties stub.location.latitude / stub.location.longitude (default 31.2397,
// 121.4998), none when stub.location.available=false; it is read at each call.
package com.here.android.mpa.common;

public class PositioningManager {
    private static PositioningManager instance;
    private boolean active;

    public enum LocationMethod {NONE, GPS, NETWORK, GPS_NETWORK, INDOOR}

    public enum LocationStatus {AVAILABLE, OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE}

    public interface OnPositionChangedListener {
        void onPositionUpdated(LocationMethod method, GeoPosition position, boolean isMapMatched);

        void onPositionFixChanged(LocationMethod method, LocationStatus status);
    }

    private PositioningManager() {
    }

    public static synchronized PositioningManager getInstance() {
        if (instance == null) {
            instance = new PositioningManager();
        }
        return instance;
    }

    public boolean start(LocationMethod method) {
        active = method != LocationMethod.NONE;
        return active;
    }

    public void stop() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public GeoPosition getLastKnownPosition() {
        if ("false".equals(System.getProperty("stub.location.available"))) {
            return null;
        }
        return new GeoPosition(new GeoCoordinate(Double.parseDouble(System.getProperty("stub.location.latitude", "31.2397")),
                Double.parseDouble(System.getProperty("stub.location.longitude", "121.4998"))));
    }

    public GeoPosition getPosition() {
        return active ? getLastKnownPosition() : null;
    }
}
