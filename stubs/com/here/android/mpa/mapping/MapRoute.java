// Stand-in for the HERE SDK's MapRoute: a route drawn on the map, kept here as the list of its points.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

public class MapRoute extends MapObject {
    private final List<GeoCoordinate> geometry = new ArrayList<>();

    public MapRoute() {
    }

    public MapRoute(List<GeoCoordinate> geometry) {
        this.geometry.addAll(geometry);
    }

    @Override
    public Type getType() {
        return Type.ROUTE;
    }

    public List<GeoCoordinate> getRouteGeometry() {
        return new ArrayList<>(geometry);
    }
}
