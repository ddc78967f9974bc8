package app.map.view;

import com.here.android.mpa.mapping.MapRoute;

/**
 * The wrapper of a route; its proxy holds the markers the route is drawn with.
 */
public class RouteObjectWrapper extends MapObjectWrapper {

    RouteObjectWrapper(MapRoute route) {
        super(route);
    }

    public RouteConverter getRouteProxy() {
        return RouteConverter.convert((MapRoute) object.get());
    }
}
