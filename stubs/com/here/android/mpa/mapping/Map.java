// Stand-in for the HERE SDK's Map. Nothing is drawn; the map keeps what is put on it
// (getMapObjects() lists the objects added and not removed), its center and its zoom level
// (0 to 20). Moves take effect at once, whatever the animation. zoomTo fits the box into the map
// view's size (512 x 512 px until the view is laid out).
package com.here.android.mpa.mapping;

import android.view.View;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

public class Map {
    public static final double MOVE_PRESERVE_ZOOM_LEVEL = -1;

    public enum Animation {NONE, LINEAR, BOW}

    public interface InfoBubbleAdapter {
        View getInfoBubbleContents(MapMarker marker);

        View getInfoBubble(MapMarker marker);
    }

    public interface OnSchemeChangedListener {
        void onMapSchemeChanged(String scheme);
    }

    public interface OnTransformListener {
        void onMapTransformStart();

        void onMapTransformEnd(MapState mapState);
    }

    private final List<MapObject> objects = new ArrayList<>();
    private final List<OnTransformListener> transformListeners = new ArrayList<>();
    private GeoCoordinate center;
    private double zoomLevel = 14;
    int viewWidth = 512;
    int viewHeight = 512;

    Map(GeoCoordinate center) {
        this.center = center;
    }

    public boolean addMapObject(MapObject object) {
        if (object == null || objects.contains(object)) {
            return false;
        }
        return objects.add(object);
    }

    public boolean addMapObjects(List<MapObject> list) {
        boolean all = true;
        for (MapObject object : list) {
            all &= addMapObject(object);
        }
        return all;
    }

    public boolean removeMapObject(MapObject object) {
        return objects.remove(object);
    }

    public boolean removeMapObjects(List<MapObject> list) {
        boolean all = true;
        for (MapObject object : list) {
            all &= removeMapObject(object);
        }
        return all;
    }

    public List<MapObject> getMapObjects() {
        return new ArrayList<>(objects);
    }

    public GeoCoordinate getCenter() {
        return center;
    }

    public void setCenter(GeoCoordinate center, Animation animation) {
        setCenter(center, animation, MOVE_PRESERVE_ZOOM_LEVEL, 0, 0);
    }

    /**
     * This stub ignores the orientation and tilt arguments, unlike the HERE SDK, which turns and
     * tilts the map to them; every MapState it reports carries 0 for both, and zoomTo's
     * orientation is dropped the same way.
     */
    public void setCenter(GeoCoordinate center, Animation animation, double level, float orientation, float tilt) {
        transformStart();
        this.center = center;
        if (level != MOVE_PRESERVE_ZOOM_LEVEL) {
            zoomLevel = clampZoom(level);
        }
        transformEnd();
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(double level) {
        setZoomLevel(level, Animation.NONE);
    }

    public void setZoomLevel(double level, Animation animation) {
        transformStart();
        zoomLevel = clampZoom(level);
        transformEnd();
    }

    public double getMaxZoomLevel() {
        return 20;
    }

    public double getMinZoomLevel() {
        return 0;
    }

    public int getWidth() {
        return viewWidth;
    }

    public int getHeight() {
        return viewHeight;
    }

    /**
     * Centers on the box and takes the largest zoom level at which it fits the view.
     */
    public void zoomTo(GeoBoundingBox box, Animation animation, float orientation) {
        double width = Math.max(box.getWidth(), 1e-9);
        double height = Math.max(box.getHeight(), 1e-9);
        double level = Math.min(Math.log(viewWidth * 360.0 / (256 * width)), Math.log(viewHeight * 180.0 / (256 * height))) / Math.log(2);
        setCenter(box.getCenter(), animation, clampZoom(Math.floor(level * 10) / 10), orientation, 0);
    }

    public GeoBoundingBox getBoundingBox() {
        double halfWidth = viewWidth * 360.0 / (256 * Math.pow(2, zoomLevel)) / 2;
        double halfHeight = viewHeight * 180.0 / (256 * Math.pow(2, zoomLevel)) / 2;
        return new GeoBoundingBox(new GeoCoordinate(Math.min(90, center.getLatitude() + halfHeight), center.getLongitude() - halfWidth),
                new GeoCoordinate(Math.max(-90, center.getLatitude() - halfHeight), center.getLongitude() + halfWidth));
    }

    public void addTransformListener(OnTransformListener listener) {
        if (listener != null && !transformListeners.contains(listener)) {
            transformListeners.add(listener);
        }
    }

    public void removeTransformListener(OnTransformListener listener) {
        transformListeners.remove(listener);
    }

    private double clampZoom(double level) {
        return Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), level));
    }

    private void transformStart() {
        for (OnTransformListener listener : new ArrayList<>(transformListeners)) {
            listener.onMapTransformStart();
        }
    }

    private void transformEnd() {
        MapState state = new MapState(0, 0, zoomLevel, center);
        for (OnTransformListener listener : new ArrayList<>(transformListeners)) {
            listener.onMapTransformEnd(state);
        }
    }
}
