/*
 * Turns a DrivingRouteLine into Baidu map overlay options: a semi-transparent blue polyline
 * through its way points, plus start and end markers when a subclass supplies icons. setData must
 * be called before getOverlayOptions, or no options are produced.
 */
package com.brarara.wcs.ui.lite.overlay;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route: its line, and a start and a terminal marker where subclasses give icons.
 */
public class DrivingRouteOverlay extends OverlayManager {
    private DrivingRouteLine routeLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        // A null line or no way points gives an empty list, so nothing is drawn.
        if (routeLine == null || routeLine.getWayPoints() == null || routeLine.getWayPoints().isEmpty()) {
            return options;
        }
        List<LatLng> points = routeLine.getWayPoints();
        // A line needs two points; with a single point, only markers can appear, both on that
        // point.
        if (points.size() >= 2) {
            options.add(new PolylineOptions().points(points).width(10).color(Color.argb(178, 0, 78, 255)).zIndex(0));
        }
        if (getStartMarker() != null) {
            // Markers at zIndex 10 sit above the line at 0.
            options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()).zIndex(10));
        }
        if (getTerminalMarker() != null) {
            options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()).zIndex(10));
        }
        return options;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /**
     * Returning false leaves polyline clicks unhandled here.
     */
    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
