package com.brarara.wcs.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.IView.ITaskListAndMapView;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the presenters that show tasks either as a list or as markers on a Baidu map. It swaps
 * the list and map layouts of its view, draws a page of tasks as markers (tasks at one spot share
 * a marker, and a tap lists them) and centres the map on the user.
 */
public abstract class AboutMapViewPresenter {

    protected ITaskListAndMapView iMapView;
    protected Activity activity;
    protected Context context;
    protected MapView mapView;
    protected BaiduMap baiduMap;
    /**
     * Positions of the markers drawn since the last initDatas(); the map zooms to fit them.
     */
    protected List<LatLng> taskPoints = new ArrayList<>();

    public AboutMapViewPresenter(ITaskListAndMapView iMapView) {
        this.iMapView = iMapView;
        this.activity = (Activity) iMapView;
        this.context = activity;
        this.mapView = iMapView.getMapView();
        this.baiduMap = mapView.getMap();
        baiduMap.setOnMarkerClickListener(marker -> {
            Bundle extra = marker.getExtraInfo();
            String tasksJson = extra == null ? null : extra.getString("taskJson");
            if (tasksJson == null) {
                return false;
            }
            JsonArray tasks = new JsonParser().parse(tasksJson).getAsJsonArray();
            new MapPopWindow(activity, tasks).showAtLocation(mapView, Gravity.BOTTOM, 0, 0);
            return true;
        });
        if (iMapView.getMyLocationView() != null) {
            iMapView.getMyLocationView().setOnClickListener(v -> showMyLocation());
        }
        // Every view starts on its list.
        hiddenMap();
        EventBus.getDefault().register(this);
    }

    public boolean isShowMap() {
        return iMapView.getLayoutMap().getVisibility() == View.VISIBLE;
    }

    public void showMap() {
        iMapView.getLayoutData().setVisibility(View.GONE);
        iMapView.getLayoutMap().setVisibility(View.VISIBLE);
    }

    public void hiddenMap() {
        iMapView.getLayoutMap().setVisibility(View.GONE);
        iMapView.getLayoutData().setVisibility(View.VISIBLE);
    }

    /**
     * Starts a new page of markers: forgets the points drawn so far and shows the user's position.
     */
    public void initDatas() {
        taskPoints.clear();
        baiduMap.clear();
        baiduMap.hideInfoWindow();
        showMyLocationData();
    }

    /**
     * Adds a marker per distinct position of the tasks that carry coordinates, then fits the map to
     * every marker drawn since initDatas().
     */
    public void addTasksToBaiduMapAsMarker(JsonArray tasks) {
        if (tasks == null) {
            return;
        }
        Map<String, JsonArray> tasksByPoint = new LinkedHashMap<>();
        Map<String, LatLng> points = new LinkedHashMap<>();
        for (JsonElement element : tasks) {
            JsonObject task = element.getAsJsonObject();
            double latitude = JsonUtil.jsonElementToDouble(task.get("latitude"));
            double longitude = JsonUtil.jsonElementToDouble(task.get("longitude"));
            if (latitude == 0 && longitude == 0) {
                continue;
            }
            String key = latitude + "," + longitude;
            if (!tasksByPoint.containsKey(key)) {
                tasksByPoint.put(key, new JsonArray());
                points.put(key, new LatLng(latitude, longitude));
            }
            tasksByPoint.get(key).add(task);
        }
        for (String key : tasksByPoint.keySet()) {
            Bundle extra = new Bundle();
            extra.putString("taskJson", tasksByPoint.get(key).toString());
            baiduMap.addOverlay(new MarkerOptions().position(points.get(key)).extraInfo(extra)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
            taskPoints.add(points.get(key));
        }
        if (taskPoints.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : taskPoints) {
                builder.include(point);
            }
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    public void showMyLocation() {
        LatLng latLng = showMyLocationData();
        if (latLng != null) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * Puts the last known position on the map; null when none is known.
     */
    private LatLng showMyLocationData() {
        double[] location = LocationService.getInstance().getLocation();
        if (location == null || location[0] == -1 && location[1] == -1) {
            return null;
        }
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMyLocationData(new MyLocationData.Builder().longitude(location[0]).latitude(location[1]).build());
        return new LatLng(location[1], location[0]);
    }

    /**
     * Presenters with a single task list load their map page here.
     */
    public void initAllTaskPoints() {
    }

    /**
     * Presenters with several task lists load the page of the given type; the others ignore it.
     */
    public void initAllTaskPoints(int type) {
        initAllTaskPoints();
    }

    public abstract void initAllTaskPoints(String strLoadUrl);

    public abstract void setupMenuMap(MenuItem mapItem);

    public abstract void refreshMap();

    public abstract void getPrePageData();

    public abstract void getNextPageData();

    public void onStart() {
        baiduMap.setMyLocationEnabled(true);
    }

    public void onResume() {
        showMyLocationData();
    }

    public void onPause() {
        baiduMap.hideInfoWindow();
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        baiduMap.setMyLocationEnabled(false);
        baiduMap.clear();
        taskPoints.clear();
    }
}
