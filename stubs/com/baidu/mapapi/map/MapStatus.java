// Stand-in for the Baidu map SDK's MapStatus: where the map looks (centre and zoom level 3 to 21).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Unlike the SDK, whose bound comes from the map view as actually drawn, this stub computes bound
 * for one fixed view size, whatever the device screen.
 */
public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(3, Math.min(21, zoom));
        // the visible box for a 1080 x 1920 px view, 256 px tiles
        double lngSpan = 360.0 * 1080 / (256 * Math.pow(2, this.zoom));
        double latSpan = lngSpan * 1920 / 1080 * Math.cos(Math.toRadians(target.latitude));
        this.bound = new LatLngBounds.Builder()
                .include(new LatLng(target.latitude + latSpan / 2, target.longitude + lngSpan / 2))
                .include(new LatLng(target.latitude - latSpan / 2, target.longitude - lngSpan / 2)).build();
    }

    public static final class Builder {
        private LatLng target = new LatLng(39.915, 116.404);
        private float zoom = 12;

        public Builder() {
        }

        public Builder(MapStatus status) {
            target = status.target;
            zoom = status.zoom;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
