package app.map.view;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

/**
 * Projects view pixels to coordinates around the map's center, for the zoom and view size last given
 * to update(). Ready once it has a size.
 */
public class ViewportProjector {

    private final HereMapView map;
    private float zoom;
    private float height;
    private float width;

    public ViewportProjector(HereMapView map) {
        this.map = map;
    }

    public synchronized void update(float zoom, float height, float width) {
        this.zoom = zoom;
        this.height = height;
        this.width = width;
    }

    public boolean isReady() {
        return width > 0 && height > 0;
    }

    private double scale() {
        int tileSize = map.getTileSize() > 0 ? map.getTileSize() : 256;
        return GeoUtils.toScale(zoom, tileSize);
    }

    public GeoCoordinate toGeoCoordinate(float x, float y) {
        GeoCoordinate center = map.getTargetCenter();
        double mapX = GeoUtils.toMapX(center) + (x - width / 2.0) / scale();
        double mapY = GeoUtils.toMapY(center) + (y - height / 2.0) / scale();
        return new GeoCoordinate(GeoUtils.yToLatitude(GeoUtils.clamp(mapY, 0, 1)), GeoUtils.xToLongitude(mapX));
    }

    /**
     * The box under the view rectangle from (left, top) to (right, bottom).
     */
    public GeoBoundingBox getBoundingBox(float left, float top, float right, float bottom) {
        return new GeoBoundingBox(toGeoCoordinate(left, top), toGeoCoordinate(right, bottom));
    }

    /**
     * The box the view would show centered on center at the given scale (world size in pixels).
     */
    public GeoBoundingBox getBoundingBox(GeoCoordinate center, int mapScale) {
        double halfWidth = width / 2.0 / mapScale;
        double halfHeight = height / 2.0 / mapScale;
        double x = GeoUtils.toMapX(center);
        double y = GeoUtils.toMapY(center);
        return new GeoBoundingBox(new GeoCoordinate(GeoUtils.yToLatitude(GeoUtils.clamp(y - halfHeight, 0, 1)), GeoUtils.xToLongitude(x - halfWidth)),
                new GeoCoordinate(GeoUtils.yToLatitude(GeoUtils.clamp(y + halfHeight, 0, 1)), GeoUtils.xToLongitude(x + halfWidth)));
    }
}
