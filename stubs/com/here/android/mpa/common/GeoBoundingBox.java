// Stand-in for the HERE SDK's GeoBoundingBox: the box between a top-left and a bottom-right corner.
// The (center, height, width) form takes metres; getWidth()/getHeight() give degrees.
package com.here.android.mpa.common;

import java.util.List;

public class GeoBoundingBox {
    private final GeoCoordinate topLeft;
    private final GeoCoordinate bottomRight;

    public GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    public GeoBoundingBox(GeoCoordinate center, float height, float width) {
        double halfLat = height / 2 / 111320.0;
        double halfLng = width / 2 / (111320.0 * Math.max(0.01, Math.cos(Math.toRadians(center.getLatitude()))));
        topLeft = new GeoCoordinate(center.getLatitude() + halfLat, center.getLongitude() - halfLng);
        bottomRight = new GeoCoordinate(center.getLatitude() - halfLat, center.getLongitude() + halfLng);
    }

    /**
     * The smallest box holding all the coordinates, or null for an empty list.
     */
    public static GeoBoundingBox getBoundingBoxContainingGeoCoordinates(List<GeoCoordinate> coordinates) {
        if (coordinates == null || coordinates.isEmpty()) {
            return null;
        }
        double north = -90, south = 90, west = 180, east = -180;
        for (GeoCoordinate c : coordinates) {
            north = Math.max(north, c.getLatitude());
            south = Math.min(south, c.getLatitude());
            west = Math.min(west, c.getLongitude());
            east = Math.max(east, c.getLongitude());
        }
        return new GeoBoundingBox(new GeoCoordinate(north, west), new GeoCoordinate(south, east));
    }

    public GeoCoordinate getTopLeft() {
        return topLeft;
    }

    public GeoCoordinate getBottomRight() {
        return bottomRight;
    }

    public GeoCoordinate getCenter() {
        return new GeoCoordinate((topLeft.getLatitude() + bottomRight.getLatitude()) / 2, (topLeft.getLongitude() + bottomRight.getLongitude()) / 2);
    }

    public double getHeight() {
        return topLeft.getLatitude() - bottomRight.getLatitude();
    }

    public double getWidth() {
        return bottomRight.getLongitude() - topLeft.getLongitude();
    }

    public boolean isEmpty() {
        return getHeight() <= 0 || getWidth() <= 0;
    }

    public boolean contains(GeoCoordinate c) {
        return c.getLatitude() <= topLeft.getLatitude() && c.getLatitude() >= bottomRight.getLatitude()
                && c.getLongitude() >= topLeft.getLongitude() && c.getLongitude() <= bottomRight.getLongitude();
    }

    public boolean intersects(GeoBoundingBox other) {
        return !(other.bottomRight.getLongitude() < topLeft.getLongitude() || other.topLeft.getLongitude() > bottomRight.getLongitude()
                || other.topLeft.getLatitude() < bottomRight.getLatitude() || other.bottomRight.getLatitude() > topLeft.getLatitude());
    }
}
