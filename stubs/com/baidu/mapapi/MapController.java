// Stand-in for the old Baidu map SDK's MapController: moves and zooms its MapView at once (the
// animations end immediately).
package com.baidu.mapapi;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(3, Math.min(19, zoomLevel));
        return mapView.zoom;
    }

    public void setCenter(GeoPoint point) {
        if (point != null) {
            mapView.center = point;
        }
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public boolean zoomIn() {
        return setZoom(mapView.zoom + 1) != mapView.zoom - 1;
    }

    public boolean zoomOut() {
        return setZoom(mapView.zoom - 1) != mapView.zoom + 1;
    }

    /**
     * Picks the largest zoom level whose span covers both spans (microdegrees).
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = 19;
        while (zoom > 3 && (MapView.spanAt(zoom) < latSpanE6 || MapView.spanAt(zoom) < lonSpanE6)) {
            zoom--;
        }
        setZoom(zoom);
    }
}
