package app.map.view;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapObject;

/**
 * What a map view offers its users: position, zoom and the objects on it.
 */
public interface MapApi {

    GeoCoordinate getCenter();

    void setCenter(GeoCoordinate center, Map.Animation animation);

    double getZoom();

    void setZoom(double zoom);

    GeoBoundingBox getBoundingBox();

    boolean addObject(MapObject object);

    boolean removeObject(MapObject object);
}
