// Stand-in for the AMap location SDK's AMapLocationClient. There is no positioning here: the position
// comes from the same system properties as the Baidu stand-in (stub.location.latitude /
// stub.location.longitude, BD-09, default 31.2397, 121.4998; stub.location.available=false reports
// error 12), turned into GCJ-02 with the published formula. The address is that of the nearest place
// in stubs/com/baidu/mapapi/search/places.json within 50 km. Fixes are delivered on the main looper,
// once or every interval ms until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

public class AMapLocationClient {
    private static String apiKey;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locate();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    /**
     * The context is ignored in this stub, unlike the AMap SDK, which needs it to run its location
     * service.
     */
    public AMapLocationClient(Context context) {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation location = new AMapLocation("gps");
        location.setTime(System.currentTimeMillis());
        if ("false".equals(System.getProperty("stub.location.available"))) {
            location.setError(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no position available");
            return location;
        }
        double bdLat = Double.parseDouble(System.getProperty("stub.location.latitude", "31.2397"));
        double bdLng = Double.parseDouble(System.getProperty("stub.location.longitude", "121.4998"));
        double x = bdLng - 0.0065, y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        location.setLatitude(z * Math.sin(theta));
        location.setLongitude(z * Math.cos(theta));
        location.setAccuracy(option.locationMode == AMapLocationClientOption.AMapLocationMode.Battery_Saving ? 40 : 10);
        location.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        if (option.needAddress) {
            PoiInfo place = PoiInfo.nearest(new LatLng(bdLat, bdLng), 50000);
            if (place != null) {
                location.setAddress("中国", place.province, place.city, place.area, place.street, place.street_id, place.name);
            }
        }
        return location;
    }
}
