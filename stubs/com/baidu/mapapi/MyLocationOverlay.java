// Stand-in for the old Baidu map SDK's MyLocationOverlay: the own position layer. While enabled it
// holds the position read from the system properties stub.location.latitude / longitude (default
// 31.2397, 121.4998; none when stub.location.available=false), read at enableMyLocation().
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
    private final MapView mapView;
    private boolean enabled;
    private GeoPoint myLocation;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.mapView = mapView;
    }

    public boolean enableMyLocation() {
        enabled = true;
        android.location.Location fix = MKLocationManager.currentFix();
        myLocation = fix == null ? null : new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
        return myLocation != null;
    }

    public void disableMyLocation() {
        enabled = false;
        myLocation = null;
    }

    public boolean isMyLocationEnabled() {
        return enabled;
    }

    public GeoPoint getMyLocation() {
        return myLocation;
    }
}
