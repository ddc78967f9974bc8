// Stand-in for the Baidu map SDK's RoutePlanSearch. A driving route is the straight legs from the start
// through the pass-by points to the end; its length is their great-circle sum and its time assumes
// 30 km/h; empty (null) pass-by entries are skipped. Start and end closer than 10 m give ST_EN_TOO_NEAR. The result arrives on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null || option.from == null || option.to == null) {
            return false;
        }
        List<LatLng> points = new ArrayList<>();
        points.add(option.from.getLocation());
        for (PlanNode node : option.passBy) {
            if (node != null) {
                points.add(node.getLocation());
            }
        }
        points.add(option.to.getLocation());
        double distance = 0;
        for (int i = 1; i < points.size(); i++) {
            distance += PoiInfo.distance(points.get(i - 1), points.get(i));
        }
        DrivingRouteResult result = new DrivingRouteResult();
        if (PoiInfo.distance(points.get(0), points.get(points.size() - 1)) < 10 && points.size() == 2) {
            result.error = SearchResult.ERRORNO.ST_EN_TOO_NEAR;
        } else {
            result.routeLines.add(new DrivingRouteLine(points, (int) Math.round(distance), (int) Math.round(distance / (30000.0 / 3600))));
        }
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
