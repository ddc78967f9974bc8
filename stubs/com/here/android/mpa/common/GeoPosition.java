// Stand-in for the HERE SDK's GeoPosition: a fix of PositioningManager.
package com.here.android.mpa.common;

public class GeoPosition {
    private final GeoCoordinate coordinate;
    private final long timestamp = System.currentTimeMillis();

    public GeoPosition(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public boolean isValid() {
        return coordinate != null && coordinate.isValid();
    }

    public java.util.Date getTimestamp() {
        return new java.util.Date(timestamp);
    }
}
