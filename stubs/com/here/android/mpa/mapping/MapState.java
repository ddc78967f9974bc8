// Stand-in for the HERE SDK's MapState: the map's tilt, orientation, zoom level and center at a moment.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;

public class MapState {
    private final float tilt;
    private final float orientation;
    private final double zoomLevel;
    private final GeoCoordinate center;

    public MapState(float tilt, float orientation, double zoomLevel, GeoCoordinate center) {
        this.tilt = tilt;
        this.orientation = orientation;
        this.zoomLevel = zoomLevel;
        this.center = center;
    }

    public float getTilt() {
        return tilt;
    }

    public float getOrientation() {
        return orientation;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public GeoCoordinate getCenter() {
        return center;
    }
}
