package app.map.view;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * A view showing a map instance.
 */
public interface MapViewHost {

    HereMapView getMapInstance();

    GeoCoordinate getCenter();

    void redraw();
}
