/*
 * The abstract methods cover the object and route lists, refresh, and hit-testing by point or
 * rectangle. The defaults form short chains of calls that end in no-ops or false, so an
 * implementation overrides whichever end it needs. Tile size and initial mode both come from
 * TileSizeConfig unless overridden.
 */
package app.map.view;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;

import java.util.List;

/**
 * The engine side of a map view: it holds the objects, routes and tile layers shown and hears of
 * transforms and animations. The engine calls (beginTransform, addOverlay, onTouchEvent...) hand on
 * to the widget events (onTransformStart, addFilter, handleTouch...) unless an engine overrides them.
 */
public interface MapEventsListener {

    boolean addObject(MapObject object);

    void removeObject(MapObject object);

    void addRoute(MapRoute route);

    void removeRoute(MapRoute route);

    void refresh();

    List<ViewObject> getObjectsAt(PointF point);

    List<ViewObject> getObjectsIn(RectF rect);

    default void beginTransform() {
        onTransformStart();
    }

    default void endTransform() {
        onTransformEnd();
    }

    default void onTransformStart() {
    }

    default void onTransformEnd() {
    }

    /**
     * Overlays and filters are the same thing, so overriding addFilter alone also changes
     * addOverlay.
     */
    default boolean addOverlay(MapObjectFilter overlay) {
        return addFilter(overlay);
    }

    default boolean removeOverlay(MapObjectFilter overlay) {
        return removeFilter(overlay);
    }

    /**
     * False means the filter was not taken. By default nothing is stored.
     */
    default boolean addFilter(MapObjectFilter filter) {
        return false;
    }

    default boolean removeFilter(MapObjectFilter filter) {
        return false;
    }

    default boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    default boolean handleTouch(MotionEvent event) {
        return false;
    }

    /**
     * stop ends in stopAnimation, which does nothing by default.
     */
    default void stop() {
        stopAnimation();
    }

    default void stopAnimation() {
    }

    /**
     * An immediate start still reports a linear animation, only without notifying listeners:
     * startAnimation(true) calls notifyAnimation(LINEAR, false).
     */
    default void startAnimation(boolean immediate) {
        notifyAnimation(Map.Animation.LINEAR, !immediate);
    }

    default void notifyAnimation(Map.Animation animation, boolean notifyListeners) {
    }

    /**
     * The animation argument is dropped. Only animate reaches notifyStateChanged, which by default
     * just invalidates the view.
     */
    default void onCenterChanged(Map.Animation animation, boolean animate) {
        notifyStateChanged(animate);
    }

    default void notifyStateChanged(boolean animate) {
        invalidateView();
    }

    default void invalidateView() {
    }

    default int getTileSize() {
        return TileSizeConfig.getTileSize();
    }

    /**
     * Returns the same value as getTileSize unless overridden.
     */
    default int getInitialMode() {
        return TileSizeConfig.getTileSize();
    }

    default void onIdle() {
    }
}
