// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom, or a box to fit.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    MapStatus applyTo(MapStatus current) {
        if (bounds != null) {
            // largest zoom at which the box still fits the view (see MapStatus)
            double lngSpan = Math.max(1e-6, bounds.northeast.longitude - bounds.southwest.longitude);
            double latSpan = Math.max(1e-6, bounds.northeast.latitude - bounds.southwest.latitude) / Math.cos(Math.toRadians(bounds.getCenter().latitude));
            double zoomLng = Math.log(360.0 * 1080 / (256 * lngSpan)) / Math.log(2);
            double zoomLat = Math.log(360.0 * 1920 / (256 * latSpan)) / Math.log(2);
            return new MapStatus(bounds.getCenter(), (float) Math.floor(Math.min(zoomLng, zoomLat)));
        }
        return new MapStatus(target != null ? target : current.target, zoom != null ? zoom : current.zoom);
    }
}
