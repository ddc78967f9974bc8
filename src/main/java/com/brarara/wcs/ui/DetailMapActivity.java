/*
 * Shows a single place on a Baidu map in a title-less window. A marker sits at the latitude and
 * longitude extras, an info balloon shows the name and address, and the camera is centred there at
 * zoom 12. The balloon appears immediately, hides when tapped, and is rebuilt at the marker's
 * position when the marker is tapped. The close button and any long key press finish the activity.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.inject.Inject;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

import roboguice.inject.InjectView;

public class DetailMapActivity extends BaseWebViewActivity {

    @InjectView(R.id.detailMapview)
    private MapView mapView;

    @InjectView(R.id.mapDialogCancel)
    private ImageView closeButton;

    private BaiduMap baiduMap;
    // 定位相关
    private BitmapDescriptor markerIcon;
    private Marker marker;
    private InfoWindow infoWindow;
    private TextView titleView;
    private TextView snippetView;
    private OnInfoWindowClickListener infoWindowClickListener;

    @Inject
    LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.anim_activitycreate_enter, R.anim.anim_activitycreate_leave);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail_map);

        baiduMap = mapView.getMap();

        //点击关闭时候，直接关闭该Activity
        closeButton.setOnClickListener(closeListener);

        // Missing extras fall back to -1, which places the marker at (-1, -1) instead of failing.
        float latitude = this.getFloatExtra("latitude", -1);
        float longitude = this.getFloatExtra("longitude", -1);
        String locationName = this.getStringExtra("locationName");
        String address = this.getStringExtra("address");

        // The balloon is inflated with no parent and is only ever drawn into a bitmap by fromView.
        // A text change shows only once a new InfoWindow is built from it.
        final ViewGroup balloonOverlay = (ViewGroup) mInflater.inflate(R.layout.balloon_overlay, null);
        titleView = (TextView) balloonOverlay.findViewById(R.id.balloon_item_title);
        snippetView = (TextView) balloonOverlay.findViewById(R.id.balloon_item_snippet);

        titleView.setText(locationName);
        snippetView.setText(address);

        LatLng llA = new LatLng(latitude, longitude);
        //呈现地址Marker
        markerIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.map_task_selected);
        OverlayOptions ooA = new MarkerOptions().position(llA).icon(markerIcon)
                .zIndex(9).draggable(true);
        marker = (Marker) baiduMap.addOverlay(ooA);

        //点击通知窗体后的回调
        infoWindowClickListener = new OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                // Tapping the balloon hides it. Tapping the marker shows it again.
                baiduMap.hideInfoWindow();
            }
        };
        infoWindow = new InfoWindow(
                BitmapDescriptorFactory.fromView(balloonOverlay), llA, -47,
                infoWindowClickListener);
        baiduMap.showInfoWindow(infoWindow);

        //点击Marker后弹出悬浮气泡
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            public boolean onMarkerClick(Marker marker) {
                // Only this activity's marker reopens the balloon, rebuilt at its current position
                // because it may have been dragged. Returning true consumes every marker click,
                // including those on other markers.
                if (marker == DetailMapActivity.this.marker) {
                    LatLng ll = marker.getPosition();
                    // 更新infoWindow的显示位置
                    infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(balloonOverlay), ll, -47
                            , infoWindowClickListener);
                    baiduMap.showInfoWindow(infoWindow);
                }
                return true;
            }

        });

        // The camera centres on the passed coordinates at zoom level 12.
        MapStatus mMapStatus = new MapStatus.Builder().target(llA).zoom(12).build();

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.setMapStatus(mMapStatusUpdate);
    }

    private OnClickListener closeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            DetailMapActivity.this.finish();
        }
    };

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        DetailMapActivity.this.finish();
        // Finishes on a long press of any key, then still returns whatever the superclass reports
        // for the event.
        return super.onKeyLongPress(keyCode, event);
    }


}
