// Stand-in for the old Baidu map SDK's Overlay: a layer kept in MapView.getOverlays(). Nothing is
// drawn; onTap stands for a tap at a position of the map and is offered to each layer in turn.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
