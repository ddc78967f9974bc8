/*
 * Wraps a Baidu map view in a FrameLayout and lays inflated controls over it: a paging bar with
 * previous, refresh and next buttons and a page label, a marker fixed at the map centre, and a
 * my-location button. The map is added beneath the controls. The controls are public fields, and
 * callers attach click listeners and toggle visibility through the setters. Only the my-location
 * button is wired here, and it asks the map view to show the device location.
 */
package com.brarara.android.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brarara.android.location.baidu.BaiduMapView;
import com.brarara.library.R;

public class SelectLocationMapView extends FrameLayout {
    public View navView;
    public View nextPageView;

    public ImageView preButton, refreshButton, nextButton;
    public TextView pageText;

    public ImageView centerMarker;//固定在地图中心

    /**
     * Always the BaiduMapView created in the constructor. getMapView returns this same instance,
     * so callers configure the map through it.
     */
    public BaseMapView mapView;
    public ImageView myLocationButton;//跳到定位位置

    public SelectLocationMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children become direct children of this view
        // before the map is inserted below them.
        LayoutInflater.from(context).inflate(R.layout.select_mapview, this, true);

        //添加地图视图
        mapView = new BaiduMapView(context);
        // Index 0 puts the map beneath the views already inflated, so the marker and buttons draw
        // on top.
        addView(mapView.getMapView(), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        navView = findViewById(R.id.nav_wrap_view);
        nextPageView = findViewById(R.id.nav_next_page);
        preButton = (ImageView) findViewById(R.id.pre_imagebutton);
        refreshButton = (ImageView) findViewById(R.id.refresh_imagebutton);
        nextButton = (ImageView) findViewById(R.id.next_imagebutton);
        pageText = (TextView) findViewById(R.id.current_textview);
        centerMarker = (ImageView)findViewById(R.id.center_marker);
        myLocationButton = (ImageView) findViewById(R.id.my_location_imagebutton);
        myLocationButton.setOnClickListener(view -> {
            onMyLocationClick(view);
        });
    }

    private void onMyLocationClick(View view) {
        mapView.showMyLocationOnMap();
    }

    public BaseMapView getMapView(){
        return mapView;
    }

    public void setNextButtonClickListener(View.OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

    public void setPreButtonClickListener(View.OnClickListener listener) {
        preButton.setOnClickListener(listener);
    }

    public void setRefreshButtonClickListener(View.OnClickListener listener){
        refreshButton.setOnClickListener(listener);
    }

    /**
     * Writes the label as current/total, so 2 and 5 give "2/5". No range check is made.
     */
    public void setCurrentText(int current, int total){
        pageText.setText(current + "/" + total);
    }

    public void showNextPage(){
        nextPageView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE, unlike INVISIBLE, also frees the space the bar took in the layout.
     */
    public void hideNextPage(){
        nextPageView.setVisibility(View.GONE);
    }

    public void showCenterMarker(){
        centerMarker.setVisibility(View.VISIBLE);
    }

    public void hideCenterMarker(){
        centerMarker.setVisibility(View.GONE);
    }

    public void hideRefresh(){
        refreshButton.setVisibility(View.GONE);
    }

    public void hideNavView(){
        navView.setVisibility(View.GONE);
    }
}
