package app.map.view;

import android.graphics.PointF;
import android.graphics.RectF;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The map-side state of a map object: the view and widget it is on and its renderer handle. There
 * is one wrapper per object (routes get a RouteObjectWrapper), kept as long as the object lives.
 */
public class MapObjectWrapper {

    /** Pixels around a point that still count as touching it. */
    private static final int TOUCH_SLOP = 25;

    private static final Map<MapObject, MapObjectWrapper> wrappers = new WeakHashMap<MapObject, MapObjectWrapper>();

    protected final WeakReference<MapObject> object;
    private final int nativeHandle = AppUtils2.nextId();
    private HereMapView mapView;
    private MapWidget mapWidget;

    protected MapObjectWrapper(MapObject object) {
        this.object = new WeakReference<MapObject>(object);
    }

    public static MapObjectWrapper get(MapObject object) {
        synchronized (wrappers) {
            MapObjectWrapper wrapper = wrappers.get(object);
            if (wrapper == null) {
                wrapper = object instanceof MapRoute ? new RouteObjectWrapper((MapRoute) object) : new MapObjectWrapper(object);
                wrappers.put(object, wrapper);
            }
            return wrapper;
        }
    }

    public static MapObjectWrapper of(MapObject object) {
        return get(object);
    }

    public MapObject getObject() {
        return object.get();
    }

    public int getNativeHandle() {
        return nativeHandle;
    }

    public HereMapView getMapView() {
        return mapView;
    }

    public void setMapView(HereMapView mapView) {
        this.mapView = mapView;
    }

    public MapWidget getMapWidget() {
        return mapWidget;
    }

    public void setMapWidget(MapWidget mapWidget) {
        this.mapWidget = mapWidget;
    }

    /**
     * Whether the object lies under the view rectangle (with a touch slop around it) or, when no
     * map view with a size is known, inside the geo box.
     */
    public boolean intersects(RectF screenRect, GeoBoundingBox box) {
        return intersects(object.get(), screenRect, box);
    }

    private boolean intersects(MapObject mapObject, RectF screenRect, GeoBoundingBox box) {
        if (mapObject instanceof MapMarker) {
            return covers(((MapMarker) mapObject).getCoordinate(), screenRect, box);
        }
        if (mapObject instanceof MapRoute) {
            for (GeoCoordinate point : ((MapRoute) mapObject).getRouteGeometry()) {
                if (covers(point, screenRect, box)) {
                    return true;
                }
            }
            return false;
        }
        if (mapObject instanceof MapContainer) {
            for (MapObject child : ((MapContainer) mapObject).getAllMapObjects()) {
                if (intersects(child, screenRect, box)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean covers(GeoCoordinate point, RectF screenRect, GeoBoundingBox box) {
        if (point == null) {
            return false;
        }
        HereMapView view = mapView != null ? mapView : (mapWidget != null ? mapWidget.getMapInstance() : null);
        if (view != null && view.getViewRect() != null && view.getZoomLevel() > 0 && screenRect != null) {
            PointF p = view.getScreenPoint(point);
            return p.x >= screenRect.left - TOUCH_SLOP && p.x <= screenRect.right + TOUCH_SLOP
                    && p.y >= screenRect.top - TOUCH_SLOP && p.y <= screenRect.bottom + TOUCH_SLOP;
        }
        return box != null && box.contains(point);
    }
}
