package app.map.view;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.here.android.mpa.mapping.MapRoute;

/**
 * Handles taps on one route of a map view: handleTouch is true for a release on the route.
 */
public class RouteHandler {

    private HereMapView mapView;
    private MapRoute route;

    public RouteHandler(HereMapView mapView, MapRoute route) {
        this.mapView = mapView;
        this.route = route;
    }

    public boolean handleTouch(MotionEvent event) {
        if (route == null || mapView == null || event.getActionMasked() != MotionEvent.ACTION_UP) {
            return false;
        }
        PointF point = new PointF(event.getX(), event.getY());
        return MapObjectWrapper.of(route).intersects(new RectF(point.x, point.y, point.x, point.y), null);
    }

    public void release() {
        route = null;
        mapView = null;
    }
}
