/*
 * Shows one location from the intent (name, address, latitude, longitude) on a map; tapping its
 * marker opens a MapPopWindow listing it as a single task. The "baidu_map_flag" preference, 1 when
 * unset, selects the Baidu map view. Any other value loads a web map page in webView, with the
 * coordinates in its query. Both paths build the same one-element "tasks" array from the four
 * intent values and anchor the popup at the bottom of the current content view.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.WcsMapView;

public class MapPageActivity extends BaseWebViewActivity {
    private View parentView;
    public WcsMapView wcsBaiduMapView;
    public BaseMapView mapView;
    public float latitude;
    public float longitude;
    public String address;
    public String locationName;

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        parentView = getLayoutInflater().inflate(R.layout.activity_map_page, null);
        locationName = getIntent().getStringExtra("locationName");
        address = getIntent().getStringExtra("locationAddress");
        // Missing coordinates default to 0.
        latitude = getIntent().getFloatExtra("latitude", 0);
        longitude = getIntent().getFloatExtra("longitude", 0);
        if (SpUtils.decodeInt("baidu_map_flag",1)==1) {
            setContentView(parentView);
            // The Baidu SDK expects privacy consent before initialize, so this order is kept.
            SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
            SDKInitializer.initialize(this);
            // The lookup succeeds because parentView was made the content view just above.
            wcsBaiduMapView = (WcsMapView) findViewById(R.id.wcs_baidumap_view_detail);
            wcsBaiduMapView.hideNextPage();
            wcsBaiduMapView.hideRefresh();
            mapView = wcsBaiduMapView.getMapView();
            mapView.init();
            mapView.setZoomPadding(0, 0, 0, 0);
            OverlayEntity overlayEntity = new OverlayEntity();
            overlayEntity.setTitle(locationName);
            overlayEntity.setSnippet(address);
            overlayEntity.setLatitude(latitude);
            overlayEntity.setLongitude(longitude);
            // The overlay carries the task array as extra data so a marker tap can rebuild the
            // popup from the marker alone.
            JsonObject extraData = new JsonObject();
            JsonArray jsonTasks = new JsonArray();
            JsonObject jsonTask = new JsonObject();
            jsonTask.addProperty("title", locationName);
            jsonTask.addProperty("subject", address);
            jsonTask.addProperty("latitude", latitude);
            jsonTask.addProperty("longitude", longitude);
            jsonTasks.add(jsonTask);
            extraData.add("tasks", jsonTasks);
            overlayEntity.setExtraData(extraData);
            mapView.addOverlay(overlayEntity);
            mapView.render();
            mapView.setMarkerClickListener(new BaseMapView.MarkerClickListener() {
                @Override
                public void onMarkerClick(Marker marker) {
                    // Reads the task data as a JSON string under "taskJson" in the marker's
                    // extras; without that key the tap is ignored.
                    String jsonString = marker.getExtraInfo().getString("taskJson");
                    if (jsonString == null) {
                        return;
                    }
                    JsonObject extraData = new JsonParser().parse(jsonString).getAsJsonObject();
                    final PopupWindow popupWindow = new MapPopWindow(MapPageActivity.this, JsonUtil.jsonElementToArray(extraData.get("tasks")));
                    popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }
            });
            mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
                @Override
                public void onGoogleMarkerClick(JsonObject extraInfo) {
                    // The Google variant receives the extra data as a JsonObject, so nothing is
                    // parsed; null means no popup.
                    if (extraInfo == null) {
                        return;
                    }
                    final PopupWindow popupWindow = new MapPopWindow(MapPageActivity.this, JsonUtil.jsonElementToArray(extraInfo.get("tasks")));
                    popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }

            });
        } else {
            // The query holds longitude then latitude, e.g. longitude 116.4 and latitude 39.9 give
            // lnglat=116.4,39.9.
            String url = "https://m.company.example/activity/tianditu/index.html?lnglat=" + longitude + "," + latitude;
            super.initWebView();
            setContentView(webView);
            JavaScriptInterface js = new JavaScriptInterface(this);
            // The bridge is added before loadUrl, so the page can call it under the name "android"
            // once loaded.
            webView.addJavascriptInterface(js, "android");
            webView.loadUrl(url);
        }

    }


    /**
     * Page-to-app bridge for the web map. popupWindow keeps the last popup shown so a later
     * "map.clicked" can dismiss it; each "marker.detail" replaces it with a new popup.
     */
    public class JavaScriptInterface {
        public Context context;
        private PopupWindow popupWindow;

        public JavaScriptInterface(Context c) {
            context = c;
        }

        /**
         * Runs on the WebView's bridge thread, not the main thread, so the popup is built and shown
         * on the main thread. "marker.detail" shows a popup for this location, "map.clicked"
         * dismisses it, and any other message has no effect.
         */
        @JavascriptInterface
        public void postMessage(String message) {
            // Built anew for each message, from the same four activity fields as the Baidu
            // overlay's tasks.
            JsonArray jsonTasks = new JsonArray();
            JsonObject jsonTask = new JsonObject();
            jsonTask.addProperty("title", locationName);
            jsonTask.addProperty("subject", address);
            jsonTask.addProperty("latitude", latitude);
            jsonTask.addProperty("longitude", longitude);
            jsonTasks.add(jsonTask);
            runOnUiThread(() -> {
                if (message.equals("marker.detail")) {
                    popupWindow = new MapPopWindow(MapPageActivity.this, jsonTasks);
                    popupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                } else if (message.equals("map.clicked") && popupWindow != null) {
                    popupWindow.dismiss();
                }
            });

        }
    }

    /**
     * Adds nothing to the base class teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
