/*
 * Wraps a Baidu MapView behind the BaseMapView interface. The constructor builds the view with
 * zoom controls hidden; initMap then takes its BaiduMap and hooks click, status-change and marker
 * listeners that forward to the listeners held by BaseMapView. render draws each entry of
 * overlayEntities as a marker through the inner OverlayManager, which first clears the markers it
 * drew last time, and then zooms the map to fit them, optionally centred on a given point.
 * showMyLocationOnMap asks ReactiveBaiduLocationProvider for a single fix and, on the main thread,
 * shows it on the location layer and animates the camera there.
 */
package com.brarara.android.location.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.library.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapView extends BaseMapView {
    private OverlayManager overlayManager;
    private BaiduMap baiduMap;
    private MapView mapView;
    public View markerView;
    private TextView markerText;
    private BitmapDescriptor markerIcon;
    private ReactiveBaiduLocationProvider locationProvider;
    private View balloonView;
    private boolean enabled = true;
    public BaiduMapView(Context context) {
        super(context);
        mapView = new MapView(this.context);
        // 去掉缩放控件
        mapView.showZoomControls(false);
        overlayManager = new OverlayManager();
        locationProvider = new ReactiveBaiduLocationProvider(context);
        // initMap must run after mapView exists, because it reads the BaiduMap from it and
        // registers listeners on that map.
        initMap();
    }
    private void initMapListeners() {
        // A tap anywhere on the map closes the open info window; POI taps are ignored.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
            }

            @Override
            public void onMapClick(LatLng latLng) {
                //点击地图某一处收起任务窗口
                baiduMap.hideInfoWindow();
            }
        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

            }

            // Only this one-argument overload forwards the start event; the overload with a reason
            // does nothing.
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                if(mapStatusChangeListener!=null) {
                    if(mapStatus!=null) {
                        mapStatusChangeListener.onMapStatusChangeStart(mapStatus);
                    }
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if(mapStatusChangeListener!=null){
                    if(mapStatus!=null) {
                        mapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
                    }
                }
            }
        });

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returns true, reporting the click as handled, only when a listener exists and
                // the marker is non-null; otherwise false leaves the click to the map.
                if(markerClickListener!=null){
                    if(marker!=null) {
                        markerClickListener.onMarkerClick(marker);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void initMap() {
        baiduMap = mapView.getMap();
        initMapListeners();
    }

    @Override
    public BaiduMap getBaiduMap() {
        return baiduMap;
    }

    @Override
    public GoogleMap getGoogleMap() {
        return null;
    }

    @Override
    public View getMapView() {
        return mapView;
    }

    /**
     * Redraws all markers, then fits the view to their bounds.
     */
    @Override
    public void render() {
        overlayManager.showOverlay();
        overlayManager.zoomToSpan();
    }

    @Override
    public void render(double latitude, double longitude) {
        overlayManager.showOverlay();
        overlayManager.zoomToSpan(new LatLng(latitude, longitude));
    }

    @Override
    public void setZoomPadding(int left, int top, int right, int bottom) {
        // Pads whatever view is the third child (index 2) of the MapView.
        View zoom = this.mapView.getChildAt(2);
        zoom.setPadding(left, top, right, bottom);
    }

    /**
     * One balloon view is inflated once and reused for every info window, and each call overwrites
     * its title, subject and click handlers. A null jsonObject returns the cached view unchanged.
     */
    private View createBalloonView(JsonObject jsonObject, final double latitude, final double longitude) {

        if (balloonView == null) {
            balloonView = LayoutInflater.from(context).inflate(R.layout.balloon_overlay, null);
        }

        if (jsonObject == null) {
            return balloonView;
        }

        TextView title = (TextView) balloonView.findViewById(R.id.balloon_item_title);
        TextView desc = (TextView) balloonView.findViewById(R.id.balloon_item_snippet);
        LinearLayout linearLayout = (LinearLayout) balloonView.findViewById(R.id.layout_taskInfo);
        final ImageView ivNavigate = (ImageView) balloonView.findViewById(R.id.iv_navigation);

        desc.setText(JsonUtil.jsonElementToString(jsonObject.get("subject")));
        title.setText(JsonUtil.jsonElementToString(jsonObject.get("title")));
        final String id = JsonUtil.jsonElementToString(jsonObject.get("id"));

        linearLayout.setOnClickListener((v) -> onBalloonClick(jsonObject, id, v));

        ivNavigate.setOnClickListener((v)->onNavigateClick(latitude, longitude, v));
        return balloonView;
    }

    private void onBalloonClick(JsonObject jsonObject, String id, View v) {
        if(infoWindowClickListener!=null){
            // Forwards only when a listener is set and the entry has a non-null, non-empty id.
            if(jsonObject!=null && !"".equals(id)&& id!=null) {
                infoWindowClickListener.clickListener(jsonObject);
            }
        }
    }

    private void onNavigateClick(double latitude, double longitude,  View v) {
        navigateTo(latitude, longitude);
    }

    /**
     * Keeps the overlays this view added, so they can be removed before the next draw and used to
     * compute the zoom bounds.
     */
    public class OverlayManager {
        public List<Overlay> overlays = null;

        public OverlayManager() {
            // 初始化列表
            if (null == overlays) {
                overlays = new ArrayList<Overlay>();
            }
        }

        /**
         * Hides the info window, removes each tracked overlay from the map and empties the list;
         * without this step, each render would stack a new set of markers.
         */
        public void cleanOverlay() {
            if (null == baiduMap) {
                return;
            }
            baiduMap.hideInfoWindow();
            for (Overlay marker : overlays) {
                marker.remove();
            }
            overlays.clear();
        }

        public void showOverlay() {
            if (null == baiduMap) {
                return;
            }
            // Cleared first so the map shows exactly the current overlayEntities.
            cleanOverlay();
            //循环所有的Overlay,分别添加
            for (OverlayEntity entry : (List<OverlayEntity>) overlayEntities) {
                LatLng llA = new LatLng(entry.getLatitude(), entry.getLongitude());
                Bundle bundle = new Bundle();
                // The full extra data travels with the marker as a JSON string under taskJson,
                // readable from the marker's extra info.
                bundle.putString("taskJson", entry.getExtraData().toString());

                JsonArray tasks = JsonUtil.jsonElementToArray(entry.getExtraData().get("tasks"));
                String maxReward = JsonUtil.jsonElementToString(entry.getExtraData().get("maxReward"));
                int displayOrder = JsonUtil.jsonElementToInteger(entry.getExtraData().get("displayOrder"));

                //根据任务情况生成标记图标
                if(getIsLite()){
                    markerView = View.inflate(context, R.layout.marker_baidu, null);
                    markerText = markerView.findViewById(R.id.textView_marker);
                    markerText.setText(displayOrder+"");
                    Bitmap bitmap = getViewBitmap(markerView);
                    markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
                }else if (tasks.size() > 0) {
                    if(entry.getExtraData().get("maxReward") == null){
                        markerView = View.inflate(context, R.layout.marker_baidu, null);
                        markerText = markerView.findViewById(R.id.textView_marker);
                    }else {
                        markerView = View.inflate(context, R.layout.marker_baidu_new, null);
                        markerText = markerView.findViewById(R.id.textView_marker);
                    }
                    markerText.setText(maxReward+"");
                    Bitmap bitmap = getViewBitmap(markerView);
                    markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
                }else {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker);
                }

                MarkerOptions overlayOptions = new MarkerOptions().position(llA).extraInfo(bundle).icon(markerIcon);
                Overlay marker = baiduMap.addOverlay(overlayOptions);
                overlays.add(marker);
                // Each entry that asks for it gets an info window built from the shared balloon
                // view.
                if (entry.showInfoWindow()) {
                    InfoWindow infoWindow = new InfoWindow(createBalloonView(entry.getExtraData(), entry.getLatitude(), entry.getLongitude()), llA, -207);
                    baiduMap.showInfoWindow(infoWindow);
                }
            }
        }

        /**
         * Fits the map to the positions of tracked Marker overlays and does nothing when no
         * overlays are tracked.
         */
        public void zoomToSpan() {
            if (null == baiduMap) {
                return;
            }
            if (overlays.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Overlay overlay : overlays) {
                    // 只按marker 缩放
                    if (overlay instanceof Marker) {
                        builder.include(((Marker) overlay).getPosition());
                    }
                }
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            }
        }

        public void zoomToSpan(LatLng point) {
            if (null == baiduMap) {
                return;
            }
            if (overlays.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(point);
                Marker marker;
                for (Overlay overlay : overlays) {
                    if (overlay instanceof Marker) {
                        marker = (Marker) overlay;
                        // Each marker's mirror image through point is also included, so the bounds
                        // are symmetric about point: with point (30, 120) and a marker at (31,
                        // 121), the bounds also take (29, 119).
                        builder.include(marker.getPosition());
                        // 加入关于中心点对称的点，使中心点位于范围中央
                        builder.include(new LatLng(point.latitude + point.latitude - marker.getPosition().latitude,
                                point.longitude + point.longitude - marker.getPosition().longitude));

                    }
                }
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                // Re-centres exactly on point after the bounds update.
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
            }
        }
    }

    @Override
    public void showMyLocationOnMap() {
        // Requests one high-accuracy fix (numUpdate 1). The provider runs on the io scheduler and
        // the result is handled on the main thread, where the map calls are made.
        LocationParams params = new LocationParams.Builder().setAccuracy(LocationAccuracy.HIGH)
                .setDistance(1000)
                .setInterval(0).setNumUpdate(1).build();
        locationProvider.getUpdatedLocation(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(location -> {
                    moveToLocation(location);
                });
    }

    /**
     * Turns on the location layer in following mode and sets the fix's radius, speed and position
     * with a fixed direction of 100. It then animates to the fix while keeping the current zoom
     * and other status values copied from getMapStatus. It is declared to throw so it fits the
     * subscribe lambda.
     */
    private void moveToLocation(BDLocation location) throws Exception{
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // 设置定位显示方式，包括定位图标、精度范围、跟随模式、指南针
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())// 设置定位数据的精度信息，单位：米
                .speed(location.getSpeed())
                .direction(100)// 方向信息，顺时针0-360
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        // 设置定位数据
        baiduMap.setMyLocationData(locData);

        // 构造地图状态
        MapStatus mapStatus = new MapStatus.Builder(baiduMap.getMapStatus())
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .build();
        // 构造状态更新描述信息
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mapStatus);
        // 更新map的状态
        baiduMap.animateMapStatus(msu);
    }
}
