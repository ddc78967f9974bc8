/*
 * Shared base for Baidu location observables. The constructor creates a LocationClient and keeps
 * the request parameters; buildOption turns a mode and interval into client options, and
 * toLocationMode maps the requested accuracy onto a mode. stopClient stops the client when one
 * exists. If creating the client throws, the exception is swallowed, locationClient stays null and
 * params is left unset.
 */
package com.brarara.android.location.baidu;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brarara.android.location.config.LocationParams;

public abstract class BaseBaiduLocationObservable extends BDAbstractLocationListener {
    public LocationClient locationClient = null;
    public LocationParams params;

    public BaseBaiduLocationObservable(Context context, LocationParams params) {

        try {
            locationClient = new LocationClient(context);
            this.params = params;
        } catch (Exception e) {
            //Ignored
        }
    }

    /**
     * Requests bd09ll coordinates with address, location description, GPS and GPS notifications
     * enabled. time is cast to int, so values above Integer.MAX_VALUE wrap.
     */
    public LocationClientOption buildOption(LocationClientOption.LocationMode locationMode, long time) {

        LocationClientOption option = new LocationClientOption();
        // 设置定位模式
        option.setLocationMode(locationMode);
        // 设置返回经纬度坐标类型
        option.setCoorType("bd09ll");
        // 设置发起定位请求的间隔，int类型，单位ms
        option.setScanSpan((int) time);
        // 设置是否需要地址信息
        option.setIsNeedAddress(true);
        // 设置是否使用gps
        option.setOpenGps(true);
        // 设置是否当gps有效时输出GPS结果
        option.setLocationNotify(true);
        // 设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationDescribe(true);
        // 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIsNeedLocationPoiList(false);
        // 设置是否忽略进程结束
        option.setIgnoreKillProcess(false);
        // 设置是否忽略缓存异常
        option.SetIgnoreCacheException(false);
        // 设置是否允许模拟GPS结果
        option.setEnableSimulateGps(false);

        return option;
    }

    /**
     * HIGH, and any accuracy other than MEDIUM, gives Hight_Accuracy; MEDIUM gives Battery_Saving.
     */
    public LocationClientOption.LocationMode toLocationMode(LocationParams params) {
        switch (params.getAccuracy()) {
            case HIGH:
                return LocationClientOption.LocationMode.Hight_Accuracy;
            case MEDIUM:
                return LocationClientOption.LocationMode.Battery_Saving;

            default:
                return LocationClientOption.LocationMode.Hight_Accuracy;
        }
    }

    /**
     * The null check covers a constructor that failed to create the client.
     */
    public void stopClient() {
        if(null != locationClient) {
            locationClient.stop();
        }
    }
}
