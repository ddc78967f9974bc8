// Stand-in for the Baidu map SDK's RouteLine: a planned route as its ordered way points (start, pass-by
// points, end), with its length in metres and time in seconds.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteLine {
    protected List<LatLng> wayPoints;
    protected int distance;
    protected int duration;

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
