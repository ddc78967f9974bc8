// Stand-in for the Baidu location SDK's LocationClient. There is no positioning here: the position
// reported comes from system properties, read at each fix:
//   stub.location.latitude / stub.location.longitude  (bd09ll; default 31.2397, 121.4998, Shanghai Lujiazui)
//   stub.location.available=false                      (reports TypeCriteriaException, no position)
// A test sets them with System.setProperty before asking for a fix. The address of a fix (when the
// option asks for one) is that of the nearest place in stubs/com/baidu/mapapi/search/places.json
// within 50 km, otherwise left empty. Fixes are delivered on the main looper: one after start() and
// one per requestLocation(), and every scanSpan ms while started when the scan span is 1000 or more.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static BDLocation lastLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    private static boolean agreePrivacy;

    public LocationClient(Context context) {
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void setDebug(boolean debug) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(periodic);
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * 0 when a fix was asked for, 1 when the client is not started.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(this::deliver);
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    private void deliver() {
        if (!started) {
            return;
        }
        BDLocation location = locate(option);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private static BDLocation locate(LocationClientOption option) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        if ("false".equals(System.getProperty("stub.location.available"))) {
            return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, option.coorType, time);
        }
        double latitude = Double.parseDouble(System.getProperty("stub.location.latitude", "31.2397"));
        double longitude = Double.parseDouble(System.getProperty("stub.location.longitude", "121.4998"));
        boolean gps = option.locationMode != LocationClientOption.LocationMode.Battery_Saving;
        BDLocation location = new BDLocation(gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
                latitude, longitude, option.coorType, time);
        location.setRadius(gps ? 10 : 40);
        if (option.needAddress) {
            PoiInfo place = PoiInfo.nearest(new LatLng(latitude, longitude), 50000);
            if (place != null) {
                location.setAddress("中国", place.province, place.city, place.area, place.street, place.street_id);
            }
        }
        lastLocation = location;
        return location;
    }
}
