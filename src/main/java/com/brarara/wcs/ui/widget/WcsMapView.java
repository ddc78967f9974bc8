/*
 * Hosts an edition-specific map beneath an inflated overlay of map controls. The constructor picks
 * a Baidu or Google map from SystemService, puts its view behind the inflated layout, and wires
 * the location button and info-window taps. Callers then toggle overlay parts with the show/hide
 * methods, fill the page counter, and attach their own listeners to the previous, next and refresh
 * buttons.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.mapapi.map.BaiduMap;
import com.google.gson.JsonObject;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.baidu.BaiduMapView;
import com.brarara.android.location.google.GoogleMapView;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.util.system.ActivityUtility;

public class WcsMapView extends FrameLayout {

    /**
     * Created once in the constructor; every map call, including the location button, goes through
     * it.
     */
    public BaseMapView mapView;
    public View navWrapView;
    public View navNextPage;
    public ImageView myLocationButton;
    public TextView currentText;
    public ImageView refreshButton;
    public ImageView preButton;
    public ImageView nextButton;
    public BaiduMap baiduMap;
    public ImageView centerMarker;

    public WcsMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Attaching to this FrameLayout makes the inflated controls direct children, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.wcs_mapview, this, true);

        // The China edition gets the Baidu map; otherwise a Google map is built with "km" for the
        // Cambodia edition and "ms" for every other edition.
        if (SystemService.getInstance().isChinaEdition()) {
            mapView = new BaiduMapView(context);
        } else {
            if (SystemService.getInstance().isCambodiaEdition()) {
                mapView = new GoogleMapView(context, "km");
            } else {
                mapView = new GoogleMapView(context, "ms");
            }
        }

        // Index 0 puts the map under the already inflated controls, since FrameLayout draws later
        // children on top.
        addView(mapView.getMapView(), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        navWrapView = findViewById(R.id.nav_wrap_view);
        navNextPage = findViewById(R.id.nav_next_page);
        centerMarker = (ImageView) findViewById(R.id.center_marker);
        myLocationButton = (ImageView) findViewById(R.id.my_location_imagebutton);
        refreshButton = (ImageView) findViewById(R.id.refresh_imagebutton);
        preButton = (ImageView) findViewById(R.id.pre_imagebutton);
        currentText = (TextView) findViewById(R.id.current_textview);
        nextButton = (ImageView) findViewById(R.id.next_imagebutton);
        myLocationButton.setOnClickListener(view -> onMyLocationClick(view));
        mapView.setWindowInfoClickListener(new BaseMapView.WindowInfoClickListener() {
            @Override
            public void clickListener(JsonObject jsonObject) {

                // An id of 0 opens nothing; a nonzero id and the title go to TaskActivity under
                // the keys id and taskTitle.
                long id = JsonUtil.jsonElementToLong(jsonObject.get("id"));
                if (id != 0) {
                    String title = JsonUtil.jsonElementToString(jsonObject.get("title"));
                    Params params = new Params();

                    params.put("id", id);
                    params.put("taskTitle", title);
                    ActivityUtility.switchTo(WcsMapView.this.getContext(), TaskActivity.class, params);
                }
            }
        });
    }

    private void onMyLocationClick(View view) {
        mapView.showMyLocationOnMap();
    }

    public BaseMapView getMapView() {
        return mapView;
    }

    public void hideCenterMarker() {
        centerMarker.setVisibility(View.GONE);
    }

    public void hideNavView() {
        navWrapView.setVisibility(View.GONE);
    }

    public void hideNextPage() {
        navNextPage.setVisibility(View.GONE);
    }

    public void hideRefresh() {
        refreshButton.setVisibility(View.GONE);
    }

    /**
     * Shows current/total as given, e.g. 2 and 5 give "2/5", with no range check.
     */
    public void setCurrentText(int current, int total) {
        currentText.setText(current + "/" + total);
    }

    /**
     * These buttons have no click behaviour of their own; the listener set by the caller is their
     * only one.
     */
    public void setNextButtonClickListener(OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

    public void setPreButtonClickListener(OnClickListener listener) {
        preButton.setOnClickListener(listener);
    }

    public void setRefreshButtonClickListener(OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }

    public void showCenterMarker() {
        centerMarker.setVisibility(View.VISIBLE);
    }

    public void showNextPage() {
        navNextPage.setVisibility(View.VISIBLE);
    }
}
