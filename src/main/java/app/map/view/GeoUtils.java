package app.map.view;

import android.graphics.RectF;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

/**
 * Conversions between coordinates and map units. Map units run from 0 to 1 on both axes of the
 * Web Mercator square: x from longitude -180 to 180, y from the north edge (about 85.05 degrees)
 * to the south edge.
 */
public final class GeoUtils {

    public static final double MAX_LATITUDE = 85.05112878;

    private GeoUtils() {
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The world's size in pixels at a zoom: tileSize * 2^zoom, e.g. 256 at zoom 0 with 256 px tiles.
     */
    public static int toScale(double zoom, int tileSize) {
        return (int) Math.round(tileSize * Math.pow(2.0, zoom));
    }

    public static double toMapX(GeoCoordinate coordinate) {
        return (coordinate.getLongitude() + 180.0) / 360.0;
    }

    public static double toMapY(GeoCoordinate coordinate) {
        double lat = Math.toRadians(clamp(coordinate.getLatitude(), -MAX_LATITUDE, MAX_LATITUDE));
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0;
    }

    public static double xToLongitude(double x) {
        return normalizeLongitude(x * 360.0 - 180.0);
    }

    public static double yToLatitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }

    public static RectF toMapRect(GeoBoundingBox box) {
        return new RectF((float) toMapX(box.getTopLeft()), (float) toMapY(box.getTopLeft()), (float) toMapX(box.getBottomRight()), (float) toMapY(box.getBottomRight()));
    }

    public static double normalizeLatitude(double latitude) {
        return clamp(latitude, -90.0, 90.0);
    }

    /**
     * Wraps into -180 to 180, e.g. 190 becomes -170.
     */
    public static double normalizeLongitude(double longitude) {
        double wrapped = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        return (wrapped == -180.0 && longitude > 0) ? 180.0 : wrapped;
    }

    public static double latitudeOf(GeoCoordinate coordinate) {
        return coordinate == null ? 0 : coordinate.getLatitude();
    }

    public static double longitudeOf(GeoCoordinate coordinate) {
        return coordinate == null ? 0 : coordinate.getLongitude();
    }

    /**
     * Longitude first.
     */
    public static GeoCoordinate toGeoCoordinate(double longitude, double latitude) {
        return new GeoCoordinate(normalizeLatitude(latitude), normalizeLongitude(longitude));
    }
}
