package app.map.view;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Turns a route into the objects it is drawn with: a marker at its start and one at its end. The
 * same route always gives the same converter and markers, so they can be removed again.
 */
public class RouteConverter {

    private static final Map<MapRoute, RouteConverter> converters = new WeakHashMap<MapRoute, RouteConverter>();

    private final WeakReference<MapRoute> route;
    private final List<MapObject> mapObjects = new ArrayList<MapObject>();

    private RouteConverter(MapRoute route) {
        this.route = new WeakReference<MapRoute>(route);
        List<GeoCoordinate> geometry = route.getRouteGeometry();
        if (!geometry.isEmpty()) {
            mapObjects.add(new MapMarker(geometry.get(0)).setTitle("start"));
            if (geometry.size() > 1) {
                mapObjects.add(new MapMarker(geometry.get(geometry.size() - 1)).setTitle("end"));
            }
        }
    }

    public static RouteConverter convert(MapRoute route) {
        synchronized (converters) {
            RouteConverter converter = converters.get(route);
            if (converter == null) {
                converter = new RouteConverter(route);
                converters.put(route, converter);
            }
            return converter;
        }
    }

    public static MapRoute toMapRoute(RouteConverter proxy) {
        return proxy == null ? null : proxy.route.get();
    }

    public List<MapObject> getMapObjects() {
        return new ArrayList<MapObject>(mapObjects);
    }
}
