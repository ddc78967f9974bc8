/*
 * Shows overlay markers on a Google map behind the BaseMapView interface. The constructor only
 * builds the MapView; init starts it and asks for the map, and onMapReady stores the GoogleMap and
 * hooks marker clicks and camera moves to the inherited markerClickListener and
 * statusChangeListener. The render methods clear the map, draw the inherited overlays as markers,
 * remember each marker's OverlayEntity in markerEntities for the click handler, and frame the
 * camera; the two-argument form keeps a given centre in the middle. Before the map is ready,
 * render calls retry every second, while showMyLocationOnMap just returns.
 */
package com.brarara.android.location.google;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.baidu.ReactiveBaiduLocationProvider;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.library.R;

import java.util.HashMap;
import java.util.Map;

import pl.charmas.android.reactivelocation2.ReactiveLocationProvider;

public class GoogleMapView extends BaseMapView implements OnMapReadyCallback {
    private MapView mapView;

    private GoogleMap map;

    /**
     * markerText and rewardText point into whichever marker view render inflated last; they are
     * rewritten for every overlay that has tasks.
     */
    private TextView markerText;
    private TextView rewardText;
    private Context context;
    /**
     * Compared with "km" in render to pick the smart marker layouts and icons and to show the USD
     * label; any other value, null included, gets the default ones.
     */
    private String mapMode;

    /** markers 列表 **/
    private Map<Marker, OverlayEntity> markerEntities;
    private ReactiveBaiduLocationProvider locationProvider;
    /**
     * Last marker view inflated by render; its bitmap becomes one marker's icon and it is then
     * replaced by the next overlay's view.
     */
    public View markerView;

    /**
     * map is set only in onMapReady, so this is false until init has run and the Maps API has
     * called back.
     */
    private boolean isMapReady() {
        return map != null;
    }

    private void retryRender() {
        render();
    }

    /**
     * Centres on the fix at zoom 15 at once, then animates to zoom 14 over 2000 ms. A null
     * location is ignored; map must be non-null, which showMyLocationOnMap checks first.
     */
    private void moveCameraTo(Location location) throws Exception {
        if (null == location) {
            return;
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
        map.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
    }

    /**
     * Only builds the MapView and the caches; nothing shows until init is called and the view from
     * getMapView is placed in a layout.
     */
    public GoogleMapView(Context ctx, String mapMode) {
        super(ctx);
        this.context = ctx;
        this.mapMode = mapMode;
        mapView = new MapView(ctx);
        markerEntities = new HashMap<>();
        locationProvider = new ReactiveBaiduLocationProvider(context);
    }

    @Override
    public void cleanOverlay() {
        // Drops the marker cache along with the base overlays, so it does not hold markers from
        // earlier renders.
        super.cleanOverlay();
        markerEntities.clear();
    }

    @Override
    public com.google.android.gms.maps.GoogleMap getGoogleMap() {
        return map;
    }

    @Override
    public BaiduMap getBaiduMap() {
        // No Baidu map is behind this view, so callers always get null.
        return null;
    }

    @Override
    public View getMapView() {
        return mapView;
    }

    @Override
    public void init() {
        // No saved state is passed, and onResume is called at once so the view draws without
        // lifecycle calls forwarded from an Activity; getMapAsync then delivers the map to
        // onMapReady.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        UiSettings uiSettings = map.getUiSettings();
        // The built-in button is hidden while the location layer stays on; the Maps API throws
        // SecurityException here if location permission has not been granted.
        uiSettings.setMyLocationButtonEnabled(false);
        map.setMyLocationEnabled(true);

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false leaves the default behaviour (centre on the marker and open its
                // info window) to the map; returning true consumes the click after the listener
                // gets the entity's extra data.
                OverlayEntity entity = markerEntities.get(marker);
                if (markerClickListener == null) {
                    return false;
                }
                if (marker == null) {
                    return false;
                }
                markerClickListener.onGoogleMarkerClick(entity.getExtraData());
                return true;
            }
        });
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // The move reason is ignored, so gestures and moves made by code alike notify;
                // camera idle later sends the matching finish.
                if (statusChangeListener == null) {
                    return;
                }
                statusChangeListener.onMapStatusChangeStart();
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (statusChangeListener == null) {
                    return;
                }
                statusChangeListener.onMapStatusChangeFinish();
            }
        });
    }

    /**
     * Supplies a whole custom info window: getInfoWindow inflates balloon_overlay for each marker,
     * fills title and snippet from the marker and wires the navigation icon. Because getInfoWindow
     * never returns null, the map does not consult getInfoContents.
     */
    public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private Context context;

        public CustomInfoWindowAdapter(Context ctx) {
            this.context = ctx;
        }

        private View infoView;

        /**
         * Shows a short toast, in Chinese, saying Google Maps is not installed and asking the user
         * to install it before navigating; the clicked view is not used.
         */
        private void showGoogleMapMissingToast(View view) {
            Toast.makeText(GoogleMapView.this.context, "您尚未安装Google地图，请安装后再导航", Toast.LENGTH_SHORT).show();
        }

        private void bindInfoWindow(Marker marker, View infoView) {
            TextView tvTitle = (TextView) infoView.findViewById(R.id.balloon_item_title);
            TextView tvSnippet = (TextView) infoView.findViewById(R.id.balloon_item_snippet);
            LinearLayout layoutTaskInfo = (LinearLayout) infoView.findViewById(R.id.layout_taskInfo);
            ImageView ivNavigation = (ImageView ) infoView.findViewById(R.id.iv_navigation);
            tvTitle.setText(marker.getTitle());
            tvSnippet.setText(marker.getSnippet());
            ivNavigation.setImageResource(R.drawable.ic_map_overlay_indicator_ms);

            ivNavigation.setOnClickListener((v) -> showGoogleMapMissingToast(v));
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // A new view is inflated on every call; infoView only keeps the latest one.
            infoView = LayoutInflater.from(context).inflate(R.layout.balloon_overlay, null);
            bindInfoWindow(marker, infoView);
            return infoView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    @Override
    public void render() {
        if (!isMapReady()) {
            // Posts a retry one second later on the current thread's Looper, repeating until
            // onMapReady has run; there is no limit on attempts.
            new Handler().postDelayed(() -> retryRender(), 1000);
            return;
        }

        // Removes every marker from the map before redrawing; markerEntities is left as it is.
        map.clear();

        // A single overlay always uses the default marker icon, ignores extraData and is centred
        // at zoom 14 without animation. Zero or several overlays go to the other branch.
        if (overlays.size() == 1) {
            OverlayEntity entity = overlays.get(0);
            LatLng latLng = new LatLng(entity.getLatitude(), entity.getLongitude());
            MarkerOptions mo = new MarkerOptions();
            mo.position(latLng);
            mo.title(entity.getTitle());
            mo.snippet(entity.getSnippet());
            mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_ms));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                Marker mk = map.addMarker(mo);
                if (entity.showInfoWindow()) {
                    mk.showInfoWindow();
                }

            markerEntities.put(mk, entity);
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (OverlayEntity entity : overlays) {
                LatLng latLng = new LatLng(entity.getLatitude(), entity.getLongitude());
                MarkerOptions mo = new MarkerOptions();
                mo.position(latLng);
                mo.title(entity.getTitle());
                mo.snippet(entity.getSnippet());

                // extraData must be set here; its "tasks" and "maxReward" entries are converted
                // with JsonUtil before the icon is chosen.
                JsonArray jTasks = JsonUtil.jsonElementToArray(entity.getExtraData().get("tasks"));
                String maxReward =  JsonUtil.jsonElementToString(entity.getExtraData().get("maxReward"));

                // With tasks, a custom view is inflated, the smart or default layout picked by
                // mapMode and the plain or "_new" variant by whether maxReward is present; without
                // tasks, a drawable picked by mapMode is used. Example: mapMode "km", non-empty
                // tasks and a maxReward entry give marker_google_smart_new with the USD label.
                if (jTasks.size() > 0) {
                    if (entity.getExtraData().get("maxReward") == null) {
                        if ("km".equals(mapMode)) {
                            markerView = View.inflate(context, R.layout.marker_google_smart, null);
                        } else {
                            markerView = View.inflate(context, R.layout.marker_google, null);
                        }
                        markerText = (TextView) markerView.findViewById(R.id.textView_marker);
                        rewardText = (TextView) markerView.findViewById(R.id.textView_reward);

                    } else {
                        if ("km".equals(mapMode)) {
                            markerView = View.inflate(context, R.layout.marker_google_smart_new, null);
                        } else {
                            markerView = View.inflate(context, R.layout.marker_google_new, null);
                        }
                        markerText = (TextView) markerView.findViewById(R.id.textView_marker);
                        rewardText = (TextView) markerView.findViewById(R.id.textView_reward);
                    }
                    // String concatenation turns a null maxReward into the text "null".
                    markerText.setText(maxReward + "");
                    if ("km".equals(mapMode)) {
                        rewardText.setText("USD");
                    }

                    // The icon is a bitmap made from the inflated view by the inherited
                    // getViewBitmap.
                    mo.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(markerView)));
                } else {
                    if ("km".equals(mapMode)) {
                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_smart));
                    } else {
                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_ms));
                    }
                }
                final Marker mk = map.addMarker(mo);
                if (entity.showInfoWindow()) {
                    mk.showInfoWindow();
                }

                // save in cache
                markerEntities.put(mk, entity);

                // Every marker position goes into the bounds used to frame the camera below.
                builder.include(latLng);
            }

            // Needs at least one included point, since LatLngBounds.Builder.build throws
            // IllegalStateException when empty; with no overlays the camera is left alone.
            if (null != overlays && overlays.size() > 0) {
                LatLngBounds latLngBounds = builder.build();
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;
                // Fits all markers into a viewport the size of the screen with padding of 12% of
                // its width; on a 1080-pixel-wide screen that is (int) 129.6 = 129 pixels. The
                // move is animated.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, (int) (width*0.12));
                map.animateCamera(cu);
            }
        }

    }

    @Override
    public void showMyLocationOnMap() {
        if (!isMapReady()) {
            return;
        }

        // A new ReactiveLocationProvider is made per call; its last known location goes to
        // moveCameraTo, which ignores null.
        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(context);

        locationProvider.getLastKnownLocation().subscribe((location) -> {
            moveCameraTo(location);
        });
    }

    @Override
    public void render(double centerLatitude, double centerLongitude) {
        if (!isMapReady()) {
            // Same one-second retry as render, re-running with the captured centre.
            new Handler().postDelayed(() -> render(centerLatitude, centerLongitude), 1000);
            return;
        }

        map.clear();

        // With nothing to show, the map stays cleared and the camera does not move.
        if (null == overlays || overlays.size() <= 0) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (OverlayEntity entity : overlays) {
            LatLng latLng = new LatLng(entity.getLatitude(), entity.getLongitude());
            MarkerOptions mo = new MarkerOptions();
            mo.position(latLng);
            mo.title(entity.getTitle());
            mo.snippet(entity.getSnippet());

            JsonArray jTasks = JsonUtil.jsonElementToArray(entity.getExtraData().get("tasks"));
            String maxReward = JsonUtil.jsonElementToString(entity.getExtraData().get("maxReward"));

            if (jTasks.size() > 0) {
                if (entity.getExtraData().get("maxReward") == null) {
                    if ("km".equals(mapMode)) {
                        markerView = View.inflate(context, R.layout.marker_google_smart, null);
                    } else {
                        markerView = View.inflate(context, R.layout.marker_google, null);
                    }
                    markerText = (TextView) markerView.findViewById(R.id.textView_marker);
                    rewardText = (TextView) markerView.findViewById(R.id.textView_reward);

                } else {
                    if ("km".equals(mapMode)) {
                        markerView = View.inflate(context, R.layout.marker_google_smart_new, null);
                    } else {
                        markerView = View.inflate(context, R.layout.marker_google_new, null);
                    }

                    markerText = (TextView) markerView.findViewById(R.id.textView_marker);
                    rewardText = (TextView) markerView.findViewById(R.id.textView_reward);
                }
                markerText.setText(maxReward + "");
                if ("km".equals(mapMode)) {
                    rewardText.setText("USD");
                }
                mo.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(markerView)));
            } else {
                if ("km".equals(mapMode)) {
                    mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_smart));
                } else {
                    mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_ms));
                }            }
            final Marker mk = map.addMarker(mo);
            if (entity.showInfoWindow()) {
                mk.showInfoWindow();
            }

            // save in cache
            markerEntities.put(mk, entity);

            builder.include(latLng);
            // point mirrored through the center, so the center stays in the middle of the bounds
            double otherLatitude = centerLatitude + centerLatitude - latLng.latitude;
            double otherLongitude = centerLongitude + centerLongitude - latLng.longitude;

            // Example: centre (10, 20) and marker (11, 22) add the mirror point (9, 18), so the
            // bounds reach equally far on both sides of the centre.
            builder.include(new LatLng(otherLatitude, otherLongitude));

        }
        // The centre itself is included as well, so the bounds always contain it.
        builder.include(new LatLng(centerLatitude, centerLongitude));
        LatLngBounds latLngBounds = builder.build();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Padding is 20% of the screen width, 216 pixels on a 1080-pixel-wide screen; moveCamera
        // jumps without animation.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, (int) (width*0.2));
        map.moveCamera(cu);

        // Recentres on the given point while keeping the zoom that the bounds fit chose.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(centerLatitude, centerLongitude)));
    }

    /**
     * Ignores its arguments; render uses fixed padding fractions instead.
     */
    @Override
    public void setZoomPadding(int left, int top, int right, int bottom){
    }
}
