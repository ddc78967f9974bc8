/*
 * Subclasses supply the concrete map and draw the shared overlay list in render(), while this base
 * keeps the state both kinds of map read: overlays, listeners and a lite flag. Marker clicks from
 * both maps go through one MarkerClicks holder, created by whichever setter runs first. Setting
 * the Baidu listener therefore keeps an already set Google listener, and the other way round.
 * navigateTo and getViewBitmap do not use the map: one opens an external map app or web page for a
 * coordinate, and the other draws a detached view into a bitmap.
 */
package com.brarara.android.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.brarara.android.location.entity.OverlayEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Common base of the Baidu and Google map implementations: holds the overlay entities to draw and
 * the listeners the screens set; each implementation draws them on its own map view.
 */
public abstract class BaseMapView {
    protected Context context;

    /** 待绘制的覆盖物 **/
    protected List<OverlayEntity> overlays = new ArrayList<>();
    /**
     * A raw-typed second name for the same list, so an entity added through either field is seen
     * through both. Assigning a new list to overlays would leave this field on the old one.
     */
    protected List overlayEntities = overlays;

    protected MarkerClicks markerClickListener;
    protected MapStatusChangeListener mapStatusChangeListener;
    /**
     * setOnMapStatusChangeListener stores the same listener in this field and the one above.
     */
    protected MapStatusChangeListener statusChangeListener;
    protected WindowInfoClickListener infoWindowClickListener;

    private boolean isLite = false;

    public BaseMapView(Context context) {
        this.context = context;
    }

    public abstract BaiduMap getBaiduMap();

    public abstract GoogleMap getGoogleMap();

    public abstract View getMapView();

    public abstract void render();

    public abstract void render(double latitude, double longitude);

    public abstract void setZoomPadding(int left, int top, int right, int bottom);

    public abstract void showMyLocationOnMap();

    /**
     * Empty here; subclasses that need setup override it.
     */
    public void init() {
    }

    public void addOverlay(OverlayEntity entity) {
        overlays.add(entity);
    }

    public void addOverlay(List<OverlayEntity> entities) {
        // Passing a null list throws NullPointerException from addAll.
        overlays.addAll(entities);
    }

    public void cleanOverlay() {
        // Only the list is emptied; what is already on the map is left to the subclass.
        overlays.clear();
    }

    public boolean getIsLite() {
        return isLite;
    }

    public void setIsLite(boolean isLite) {
        this.isLite = isLite;
    }

    public void setMarkerClickListener(MarkerClickListener listener) {
        // The holder is created on first use, so setting one map's listener never drops the
        // other's.
        if (markerClickListener == null) {
            markerClickListener = new MarkerClicks();
        }
        markerClickListener.baidu = listener;
    }

    public void setGoogleMarkerClickListener(GoogleMarkerClickListener listener) {
        if (markerClickListener == null) {
            markerClickListener = new MarkerClicks();
        }
        markerClickListener.google = listener;
    }

    public void setOnMapStatusChangeListener(MapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
        statusChangeListener = listener;
    }

    public void setWindowInfoClickListener(WindowInfoClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * 导航到指定位置：有百度地图客户端时用客户端，否则打开网页版
     */
    public void navigateTo(double latitude, double longitude) {
        // The coordinates become text through Double.toString, so 39.9 and 116.4 give
        // "location=39.9,116.4".
        String location = "location=" + latitude + "," + longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/geocoder?" + location));
        // When no installed app handles the baidumap scheme, the same location goes to the web
        // geocoder page instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/geocoder?" + location + "&output=html&src=yhc"));
        }
        // NEW_TASK lets the activity start from a context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Errors from startActivity are printed and not thrown to the caller.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The marker view is never attached to a window, so it is measured at its natural size and
     * laid out by hand before the drawing cache is built.
     */
    public Bitmap getViewBitmap(View addViewContent) {
        addViewContent.setDrawingCacheEnabled(true);
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());
        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        // The drawing cache can be null, for instance for a view that measures 0 by 0. A blank
        // bitmap of at least 1 by 1 is returned then, so a 0 by 0 view gives 1 by 1.
        if (cacheBitmap == null) {
            return Bitmap.createBitmap(Math.max(1, addViewContent.getMeasuredWidth()), Math.max(1, addViewContent.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        }
        // The cache bitmap belongs to the view, which can rebuild or free it later, so a separate
        // copy is returned.
        return Bitmap.createBitmap(cacheBitmap);
    }

    public interface MarkerClickListener {
        void onMarkerClick(Marker marker);
    }

    public interface GoogleMarkerClickListener {
        void onGoogleMarkerClick(JsonObject extraData);
    }

    public interface WindowInfoClickListener {
        void clickListener(JsonObject jsonObject);
    }

    public interface MapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);

        /** 谷歌地图没有MapStatus */
        default void onMapStatusChangeStart() {
            // The no-argument forms pass null as the status, so implementations of the
            // one-argument methods must handle a null MapStatus.
            onMapStatusChangeStart(null);
        }

        default void onMapStatusChangeFinish() {
            onMapStatusChangeFinish(null);
        }
    }

    /**
     * Both marker listeners in one holder: the Baidu map reports the Marker, the Google map the
     * marker's extra data.
     */
    public static class MarkerClicks {
        private MarkerClickListener baidu;
        private GoogleMarkerClickListener google;

        public void onMarkerClick(Marker marker) {
            // A click that arrives while no listener of that kind is set is dropped.
            if (baidu != null) {
                baidu.onMarkerClick(marker);
            }
        }

        public void onGoogleMarkerClick(JsonObject extraData) {
            if (google != null) {
                google.onGoogleMarkerClick(extraData);
            }
        }
    }
}
