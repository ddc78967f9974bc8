/*
 * Feeds Android's native location callbacks into the same BDLocationEvent stream that the Baidu
 * listener posts to. Each fix is copied field by field into a new BDLocation and posted on the
 * default EventBus as a SUCCESS event of type NATIVEGPS. Provider status changes are only logged
 * and post no event.
 */
package com.valbetia.mundo.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.github.syvilia.android.util.Log;
import com.valbetia.mundo.eventbus.BDLocationEvent;

import de.greenrobot.event.EventBus;

/**
 * GPS定位监听器
 */
public class GPSLocationListener implements LocationListener {
    private static final String TAG = "GPSLocationListener";
    @Override
    public void onLocationChanged(Location location) {
        // Every native fix is reported as a success; this path never posts FAIL.
        BDLocationEvent bdLocationEvent = new BDLocationEvent();
        bdLocationEvent.setStatus(BDLocationEvent.Status.SUCCESS);
        bdLocationEvent.setMessage("定位成功");
        bdLocationEvent.setType(BDLocationEvent.Type.NATIVEGPS);
        double altitude = location.getAltitude();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // The bearing becomes the Baidu direction and the accuracy becomes the radius. The
        // coordinates are copied as given, with no conversion, so they stay in the native
        // provider's coordinate system.
        float direction = location.getBearing();
        float radius = location.getAccuracy();
        float speed = location.getSpeed();
        // Only these six values are copied. The other BDLocation fields, including the location
        // type code, keep whatever the no-argument constructor sets.
        BDLocation bdLocation = new BDLocation();
        bdLocation.setAltitude(altitude);
        bdLocation.setLatitude(latitude);
        bdLocation.setLongitude(longitude);
        bdLocation.setDirection(direction);
        bdLocation.setRadius(radius);
        bdLocation.setSpeed(speed);
        bdLocationEvent.setBdLocation(bdLocation);
        EventBus.getDefault().post(bdLocationEvent);
    }

    @Override
    public void onStatusChanged(String s, int status, Bundle bundle) {
        // Only the three known provider states are logged. Any other status value matches no case
        // and is silently ignored.
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:// GPS状态为服务区外时。
                Log.i(TAG, "当前GPS状态为服务区外状态");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:// GPS状态为暂停服务时
                Log.i(TAG, "当前GPS状态为暂停服务状态");
                break;
            case LocationProvider.AVAILABLE:// GPS状态为可见时
                Log.i(TAG, "当前GPS状态为可见状态");
                break;
        }
    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
