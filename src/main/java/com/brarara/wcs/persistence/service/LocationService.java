/*
 * Wraps a location client to get position fixes, keeps the latest city, district and coordinates,
 * and resolves the chosen city from the local city table. requestLocation gives one fix per
 * subscription through an RxJava Observable, while startLocationService starts a separate client
 * that reports hourly. Both paths end in saveLocation, which writes to the persistent Store and
 * puts the coordinates in the inherited cache. getLocation, the distance helper and the city
 * getters read that state back, with a fixed default city when nothing matches.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brarara.wcs.persistence.Store;
import com.brarara.wcs.persistence.entity.City;
import com.brarara.wcs.persistence.sqlite.CityTable;
import com.brarara.wcs.persistence.sqlite.DatabaseManager;
import com.brarara.wcs.persistence.utils.ApplicationContextManager;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscriber;

public class LocationService extends BaseService {

    /**
     * Must stay above locationClient: field initializers run in text order, and the client is
     * built from this context.
     */
    private Context appContext = ApplicationContextManager.getApplicationContextInstance();

    private static final class LocationServiceHolder {

        public static final LocationService instance = new LocationService();
    }

    public static synchronized LocationService getInstance() {
        return LocationServiceHolder.instance;
    }

    private LocationClient locationClient = new LocationClient(appContext);

    private LocationClientOption clientOption;

    /**
     * The shared client used by requestLocation gets the default option, but with scan span 0
     * instead of 100.
     */
    private LocationService() {
        locationClient.setDebug(true);
        clientOption = createDefaultClientOption();
        clientOption.setScanSpan(0);
        locationClient.setLocOption(clientOption);
    }

    /**
     * Sets the mode and starts the client at call time, but the request and its listener happen
     * only when someone subscribes, once per subscription.
     */
    public Observable<BDLocation> requestLocation(LocationClientOption.LocationMode mode) {
        clientOption.setLocationMode(mode);
        locationClient.start();
        return Observable.create(subscriber -> startLocationRequest(subscriber));
    }

    private void startLocationRequest(Subscriber subscriber) {
        locationClient.requestLocation();
        // A one-element array lets the lambda reach its own listener so it can unregister after
        // the first fix.
        BDLocationListener[] listener = new BDLocationListener[1];
        listener[0] = location -> {
            locationClient.unRegisterLocationListener(listener[0]);
            onLocationReceived(subscriber, location);
        };
        locationClient.registerLocationListener(listener[0]);
    }

    /**
     * Stops the shared client, stores the fix, then emits it and completes; there is no error
     * path, so a subscriber waits until a fix arrives.
     */
    private void onLocationReceived(Subscriber subscriber, BDLocation bdLocation) {
        locationClient.stop();
        saveLocation(bdLocation);
        subscriber.onNext(bdLocation);
        subscriber.onCompleted();
    }

    private void saveLocation(BDLocation bdLocation) {
        double longitude = bdLocation.getLongitude();
        double latitude = bdLocation.getLatitude();
        String cityName = bdLocation.getCity();
        String district = bdLocation.getDistrict();

        if (StringUtils.isNotEmpty(cityName)) {
            // Removes every "市" character from the city name before it is stored, so it matches
            // the names used by the city lookups.
            cityName = cityName.replace("市", StringUtils.EMPTY);
        }

        Store.setString("gpsCityName", cityName);
        Store.setString("gpsDistrict", district);

        // Coordinates go to the Store and the cache as text; getLocation parses them back.
        Store.setString("longitude", String.valueOf(longitude));
        Store.setString("latitude", String.valueOf(latitude));

        putCache("longitude", String.valueOf(longitude));
        putCache("latitude", String.valueOf(latitude));
    }

    /**
     * Returns {longitude, latitude}, longitude first, reading the cache and falling back to the
     * Store when either cached value is empty. {-1, -1} means nothing was stored, and non-numeric
     * stored text makes parseDouble throw.
     */
    public double[] getLocation() {
        double[] location = {
                -1, -1
        };
        String longitudeValue = getCache("longitude");
        String latitudeValue = getCache("latitude");

        if (StringUtils.isEmpty(longitudeValue) || StringUtils.isEmpty(latitudeValue)) {
            longitudeValue = Store.getString("longitude");
            latitudeValue = Store.getString("latitude");
        }

        if (StringUtils.isNotEmpty(longitudeValue) && StringUtils.isNotEmpty(latitudeValue)) {
            location = new double[] {
                    Double.parseDouble(longitudeValue), Double.parseDouble(latitudeValue)
            };
        }
        return location;
    }

    public void startLocationService() {
        // A new local client each call, separate from the shared field, reporting every 3600 *
        // 1000 = 3,600,000 ms (one hour); its fixes are only saved, not emitted.
        LocationClient locationClient = new LocationClient(appContext);
        LocationClientOption clientOption = createDefaultClientOption();
        clientOption.setScanSpan(3600 * 1000);
        locationClient.setDebug(true);
        locationClient.setLocOption(clientOption);
        locationClient.start();
        locationClient.requestLocation();
        locationClient
                .registerLocationListener(location -> {
                    handleLocation(location);
                });
    }

    private void handleLocation(BDLocation bdLocation) {
        saveLocation(bdLocation);
    }

    /**
     * Fixed fallback city, built fresh on each call, used whenever no stored or looked-up city is
     * available.
     */
    public City getDefaultCity() {
        City city = new City();
        city.setCityId(3101L);
        city.setName("上海");
        city.setEname("Shanghai");
        city.setLatitude("31.2307");
        city.setLongitude("121.466");
        return city;
    }

    public City getSelectedCity() {
        City city;
        // 0 means no city has been chosen; an id with no table row also falls back to the default
        // city.
        long selectedCityId = Store.getLong("selectCityId", 0L);
        if (selectedCityId == 0) {
            city = getDefaultCity();
        } else {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            city = CityTable.getInstance().getCityByCityId(database, selectedCityId);
            DatabaseManager.getInstance().closeDatabase();
            if (city == null) {
                city = getDefaultCity();
            }
        }
        return city;
    }

    public City getGpsCity() {
        // Looks up the last GPS city name saved by saveLocation, with the default city when the
        // table has no match.
        String gpsCityName = Store.getString("gpsCityName");

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        City city = CityTable.getInstance().getCityByCityName(database, gpsCityName);
        if (city == null) {
            city = getDefaultCity();
        }
        return city;
    }

    public void setSelectedCityId(long cityId) {
        Store.setLong("selectCityId", cityId);
    }

    /**
     * Returns -1 when no city was ever selected; the argument is not read.
     */
    public long getSelectedCityId(long cityId) {
        return Store.getLong("selectCityId", -1L);
    }

    /**
     * bdCityName must not be null. The name without "市" is tried first, and only a match on that
     * name updates the stored selection id and name.
     */
    public void updateSelectedCity(String bdCityName) {
        String cityName = bdCityName.replace("市", "");
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        City city = CityTable.getInstance().getCityByCityName(database, cityName);
        if (city == null) {
            city = CityTable.getInstance().getCityByCityName(database, bdCityName);
        } else {
            Store.setLong("selectCityId", city.getCityId());
            Store.setString("selectCityName", cityName);
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    public String getDistrict() {
        return Store.getString("gpsDistrict");
    }

    /**
     * 计算经纬度距离
     */
    public String calculateDualDistance(double lat, double lon) {
        // distanceBetween takes latitude first, so location[1] and location[0] swap the stored
        // longitude-first order. It returns metres, e.g. 1534.6 m gives 1.5346 and then "1.53km".
        // An empty string comes back only when both stored values are -1.
        float[] distances = new float[1];
        double[] location = getLocation();
        if (location[0] != -1 || location[1] != -1) {
            Location.distanceBetween(location[1], location[0], lat, lon, distances);
            double distance = distances[0] / 1000;
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            String distanceStr = decimalFormat.format(distance);
            return distanceStr + "km";
        } else {
            return StringUtils.EMPTY;
        }
    }

    /**
     * High-accuracy mode, bd09ll coordinates, and address lookup so fixes carry the city and
     * district that saveLocation stores; the span of 100 is overridden by both callers.
     */
    private LocationClientOption createDefaultClientOption() {
        LocationClientOption clientOption = new LocationClientOption();
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        clientOption.setCoorType("bd09ll");
        clientOption.setIsNeedAddress(true);
        clientOption.setNeedDeviceDirect(true);
        clientOption.setScanSpan(100);
        return clientOption;
    }
}
