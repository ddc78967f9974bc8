/*
 * The callbacks through which a map widget reports state changes, animations, transforms, objects
 * added or removed, and layers added. Every call passes the widget, so one observer can serve
 * several widgets.
 */
package app.map.view;

import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapObject;

/**
 * Hears of what happens on a map widget.
 */
public interface MapEventObserver {

    void onStateChanged(MapWidget widget, boolean animate);

    void onAnimation(MapWidget widget, Map.Animation animation, boolean notifyListeners);

    void onTransformStart(MapWidget widget);

    void onTransformEnd(MapWidget widget);

    void onObjectAdded(MapWidget widget, MapObject object);

    void onObjectRemoved(MapWidget widget, MapObject object);

    void onLayerAdded(MapWidget widget, MapLayer layer);
}
