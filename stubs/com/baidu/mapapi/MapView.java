// Stand-in for the old Baidu map SDK's MapView: a frame that keeps its overlays (getOverlays() is the
// live list), its center and zoom level; nothing is drawn. tap(GeoPoint) stands for a tap on the
// map and is offered to the overlays from the top one down.
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final List<Overlay> overlays = new ArrayList<>();
    private final MapController controller = new MapController(this);
    GeoPoint center = new GeoPoint(39915000, 116404000);
    int zoom = 12;
    private boolean builtInZoomControls;
    private boolean satellite;
    private boolean drawOverlayWhenZooming;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public int getMaxZoomLevel() {
        return 19;
    }

    /**
     * Span shown at a zoom level, in microdegrees: 360 degrees at level 1, halved per level.
     */
    static int spanAt(int zoom) {
        return (int) (360000000L >> (zoom - 1));
    }

    public int getLatitudeSpan() {
        return spanAt(zoom);
    }

    public int getLongitudeSpan() {
        return spanAt(zoom);
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public boolean isBuiltInZoomControls() {
        return builtInZoomControls;
    }

    public void setSatellite(boolean on) {
        satellite = on;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setDrawOverlayWhenZooming(boolean on) {
        drawOverlayWhenZooming = on;
    }

    public boolean tap(GeoPoint point) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTap(point, this)) {
                return true;
            }
        }
        return false;
    }
}
