package app.map.view;

import android.graphics.PointF;

import com.here.android.mpa.mapping.MapMarker;

/**
 * Hears of a marker being dragged. The touch handler's click, drag and release of a selected marker
 * are the start, moves and end of a drag unless a listener overrides them.
 */
public interface MarkerListener {

    void onMarkerDragStart(MapMarker mapMarker, PointF localPoint);

    void onMarkerDrag(MapMarker mapMarker, PointF localPoint);

    void onMarkerDragEnd(MapMarker mapMarker, PointF localPoint);

    default void onClick(MapMarker mapMarker, PointF localPoint) {
        onMarkerDragStart(mapMarker, localPoint);
    }

    default void onDrag(MapMarker mapMarker, PointF localPoint) {
        onMarkerDrag(mapMarker, localPoint);
    }

    default void onRelease(MapMarker mapMarker, PointF localPoint) {
        onMarkerDragEnd(mapMarker, localPoint);
    }
}
