/*
 * Shared base for the app's location services. It keeps the selected city, the GPS city and the
 * last address and coordinates in SpUtils, and turns readings from the GPS provider and the Baidu
 * and AMap SDKs into one LocationInfo shape. Subclasses supply city lookup, the default city,
 * reverse geocoding and the location streams. The concrete getters here fall back to
 * getDefaultCity when no id is stored or the id does not resolve. updateGPSCityInfo writes what
 * getLocation and the address getters read back, and a LocationInfo with type -1 marks a failed
 * reading.
 */
package com.brarara.service.service;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.brarara.android.location.config.LocationParams;
import com.brarara.android.location.gps.ReactiveGPSLocationProvider;
import com.brarara.service.entity.City;
import com.brarara.service.utils.SpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("ALL")
public abstract class BaseLocationService extends BaseService {

    /**
     * SpUtils keys shared by the setters and getters below; changing a value orphans data already
     * stored under the old key.
     */
    public static final String KEY_GPS_CITY_ID = "gpsCityId";
    public static final String KEY_SELECT_CITY_ID = "selectCityId";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_DISTRICT = "district";
    public static final String KEY_STREET = "street";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_GPS_TIME = "gpsTime";

    /**
     * Built from the inherited context when the service is constructed, and used only by the two
     * GPS methods below.
     */
    private ReactiveGPSLocationProvider gpsProvider = new ReactiveGPSLocationProvider(context);

    /**
     * 初始化城市的基本信息
     */
    public abstract boolean initCities();

    /**
     * A stored id of 0 counts as no selection. A non-zero id that getCity cannot resolve also
     * falls back to getDefaultCity, so callers get the default city rather than null from this
     * fallback.
     */
    public City getSelectedCity() {
        long selectCityId = SpUtils.decodeLong(KEY_SELECT_CITY_ID);
        final City city = selectCityId != 0 ? getCity(selectCityId) : null;
        return city != null ? city : getDefaultCity();
    }

    /**
     * True for any non-zero stored id, even one that getCity no longer resolves.
     */
    public boolean isSelect() {
        return SpUtils.decodeLong(KEY_SELECT_CITY_ID) != 0;
    }

    public void setSelectedCity(long selectCityId) {
        SpUtils.encode(KEY_SELECT_CITY_ID, selectCityId);
    }

    public abstract City getDefaultCity();

    public abstract void updateCity();

    public abstract Observable<LocationInfo> getLocationUpdates(LocationParams params);

    public abstract Observable<LocationInfo> getLastKnownLocation();

    public abstract Observable<LocationInfo> geoCoderReverse(double longitude, double latitude, boolean isSingle, int time);

    public abstract List<City> getCities();

    public abstract List<City> getNationalCities();

    public abstract List<City> getCities(Long[] cityIds);

    public abstract City getCity(Long cityId);

    /**
     * Coordinates are concatenated with "" before the emptiness check, so that check always passes
     * and the double values are stored. String fields are stored as "" when null or empty, so
     * later reads of these keys see "" rather than null.
     */
    public void updateGPSCityInfo(LocationInfo locationInfo) {
        SpUtils.encode(KEY_LATITUDE, StringUtils.isNotEmpty(locationInfo.latitude + "") ? locationInfo.latitude : "");
        SpUtils.encode(KEY_LONGITUDE, StringUtils.isNotEmpty(locationInfo.longitude + "") ? locationInfo.longitude : "");
        SpUtils.encode(KEY_PROVINCE, StringUtils.isNotEmpty(locationInfo.province ) ? locationInfo.province : "");
        SpUtils.encode(KEY_COUNTRY, StringUtils.isNotEmpty(locationInfo.country ) ? locationInfo.country : "");
        SpUtils.encode(KEY_DISTRICT, StringUtils.isNotEmpty(locationInfo.district) ? locationInfo.district : "");
        SpUtils.encode(KEY_STREET, StringUtils.isNotEmpty(locationInfo.street) ? locationInfo.street : "");
        SpUtils.encode(KEY_GPS_TIME, StringUtils.isNotEmpty(locationInfo.gpsTime) ? locationInfo.gpsTime : "");
    }

    public String getProvince() {
        return SpUtils.decodeString(KEY_PROVINCE);
    }

    public String getCountry() {
        return SpUtils.decodeString(KEY_COUNTRY);
    }

    public String getDistrict() {
        return SpUtils.decodeString(KEY_DISTRICT);
    }

    public String getStreet() {
        return SpUtils.decodeString(KEY_STREET);
    }

    /**
     * Same fallback rule as getSelectedCity, applied to the GPS city id.
     */
    public City getGpsCity() {
        long gpsCityId = SpUtils.decodeLong(KEY_GPS_CITY_ID);
        final City city = gpsCityId != 0 ? getCity(gpsCityId) : null;
        return city != null ? city : getDefaultCity();
    }

    public abstract City getGPSCity(String address);

    public void setGPSCity(long gpsCityId) {
        SpUtils.encode(KEY_GPS_CITY_ID, gpsCityId);
    }

    /**
     * Maps each provider Location to a LocationInfo carrying only longitude and latitude, and a
     * null Location to an error info with type -1. doOnError only prints the stack trace, so the
     * error still reaches the subscriber.
     */
    public Observable<LocationInfo> getUpdatedGPSLocation(LocationParams params) {
        return gpsProvider.getUpdatedLocation(params)
                .flatMap(new Function<Location, Observable<LocationInfo>>() {
                    @Override
                    public Observable<LocationInfo> apply(final Location location) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<LocationInfo>() {
                            @Override
                            public void subscribe(ObservableEmitter<LocationInfo> emitter) throws Exception {
                                if (location != null) {
                                    LocationInfo locationInfo = new LocationInfo();
                                    locationInfo.setLongitude(location.getLongitude());
                                    locationInfo.setLatitude(location.getLatitude());
                                    long gpsTime = location.getTime();
                                    emitter.onNext(locationInfo);
                                } else {
                                    emitter.onNext(createErrorInfo("location is null"));
                                }

                            }
                        });
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        throwable.printStackTrace();
                    }
                });

    }


    /**
     * Same mapping as getUpdatedGPSLocation, applied to the provider's last known location.
     */
    public Observable<LocationInfo> getLastKnownGPSLocation() {
        return gpsProvider.getLastKnownLocation()
                .flatMap(new Function<Location, Observable<LocationInfo>>() {
                    @Override
                    public Observable<LocationInfo> apply(final Location location) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<LocationInfo>() {
                            @Override
                            public void subscribe(ObservableEmitter<LocationInfo> emitter) throws Exception {
                                if (location != null) {
                                    LocationInfo locationInfo = new LocationInfo();
                                    locationInfo.setLongitude(location.getLongitude());
                                    locationInfo.setLatitude(location.getLatitude());

                                    emitter.onNext(locationInfo);
                                } else {
                                    emitter.onNext(createErrorInfo("location is null"));
                                }

                            }
                        });
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Location types 167, 63 and 62, or a null location, mark the result with type -1. A null
     * input returns with only type set, and for the listed types every field is still copied from
     * the reading.
     */
    public LocationInfo convertToLocationInfo(BDLocation location) {
        BaseLocationService.LocationInfo locationInfo = new BaseLocationService.LocationInfo();
        if (location == null || location.getLocType() == 167 || location.getLocType() == 63 || location.getLocType() == 62) {
            locationInfo.setType(-1);
        }
        if (location == null) {
            return locationInfo;
        }
        locationInfo.setMsg(locationInfo.getMsg());
        locationInfo.setLongitude(location.getLongitude());
        locationInfo.setLatitude(location.getLatitude());
        locationInfo.setCity(location.getCity());
        locationInfo.setCountry(location.getCountry());
        locationInfo.setProvince(location.getProvince());
        locationInfo.setAltitude(location.getAltitude());
        locationInfo.setDistrict(location.getDistrict());
        locationInfo.setStreet(location.getStreet());
        locationInfo.setAddrStr(location.getAddrStr());
        locationInfo.setCoorType(location.getCoorType());
        locationInfo.setRadius(location.getRadius());
        locationInfo.setDirection(location.getDirection());
        locationInfo.setSpeed(location.getSpeed());
        locationInfo.setStreetNumber(location.getStreetNumber());

        locationInfo.setGpsTime(location.getTime());
        return locationInfo;
    }

    /**
     * A non-zero AMap error code sets type -1, but the coordinates and address fields are still
     * filled from the reading.
     */
    public LocationInfo convertToLocationInfo(AMapLocation aMapLocation) {
        BaseLocationService.LocationInfo locationInfo = new BaseLocationService.LocationInfo();
        if (aMapLocation.getErrorCode() != 0) {
            locationInfo.setType(-1);
        }


        // 坐标转换
        double latitude;
        double longitude;
        // AMap coordinates are converted with Baidu's CoordinateConverter from the COMMON type, so
        // both converters hand out coordinates in Baidu's system.
        LatLng lng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(lng);
        LatLng coordinate = converter.convert();
        latitude = coordinate.latitude;
        longitude = coordinate.longitude;

        locationInfo.setMsg(locationInfo.getMsg());
        locationInfo.setLongitude(longitude);
        locationInfo.setLatitude(latitude);
        locationInfo.setCity(aMapLocation.getCity());
        locationInfo.setCountry(aMapLocation.getCountry());
        locationInfo.setProvince(aMapLocation.getProvince());
        locationInfo.setAltitude(aMapLocation.getAltitude());
        locationInfo.setDistrict(aMapLocation.getDistrict());
        locationInfo.setStreet(aMapLocation.getStreet());
        locationInfo.setAddrStr(aMapLocation.getAddress());
        locationInfo.setSpeed(aMapLocation.getSpeed());
        locationInfo.setStreetNumber(aMapLocation.getStreetNum());

        // AMap's time is a long, stored as its decimal string because gpsTime is a String.
        locationInfo.setGpsTime(aMapLocation.getTime() + "");

        return locationInfo;
    }

    /**
     * Failure marker used by the GPS streams: type -1 plus a message, with all other fields at
     * their defaults.
     */
    public LocationInfo createErrorInfo(String msg) {
        BaseLocationService.LocationInfo locationInfo = new BaseLocationService.LocationInfo();
        locationInfo.setType(-1);
        locationInfo.setMsg(msg);
        return locationInfo;
    }

    public abstract String calculateDualDistance(double lonA, double latA);

    /**
     * Returns {longitude, latitude}. If reading the keys as doubles throws, the values are re-read
     * as strings, parsed and written back as doubles. For example, stored "116.4"/"39.9" yields
     * {116.4, 39.9}, and later calls take the direct path. {-1.0, -1.0} is returned only when both
     * attempts fail.
     */
    public double[] getLocation() {
        double longitude, latitude;
        double[] latLng = {-1.0, -1.0};
        try {
            longitude = SpUtils.decodeDouble(BaseLocationService.KEY_LONGITUDE);
            latitude = SpUtils.decodeDouble(BaseLocationService.KEY_LATITUDE);
            latLng = new double[]{longitude, latitude};
        } catch (Exception e) {
            try {
                String lonStr = null;
                lonStr = SpUtils.decodeString(BaseLocationService.KEY_LONGITUDE);
                String latStr = SpUtils.decodeString(BaseLocationService.KEY_LATITUDE);
                latLng = new double[]{Double.parseDouble(lonStr), Double.parseDouble(latStr)};
                SpUtils.encode(BaseLocationService.KEY_LONGITUDE, Double.parseDouble(lonStr));
                SpUtils.encode(BaseLocationService.KEY_LATITUDE, Double.parseDouble(latStr));

            } catch (Exception e1) {
            }

        }

        return latLng;

    }

    /**
     * Consumer adapter that routes each LocationInfo to success; accept never calls error.
     * Subclasses override only the hooks they need.
     */
    public static class DefaultLocationDisposable implements Consumer<LocationInfo> {
        @Override
        public void accept(LocationInfo locationInfo) throws Exception {
            success(locationInfo);
        }

        public void error(Throwable e) {
            return;
        }

        public void success(LocationInfo locationInfo) {

        }
    }

    /**
     * Observer adapter: onNext goes to success and onError goes to error, and both hooks do
     * nothing unless overridden. onSubscribe ignores the Disposable, so subscribers using this
     * adapter cannot dispose the stream through it.
     */
    public static class DefaultLocationSubscriber implements Observer<LocationInfo> {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(LocationInfo value) {
            success(value);
        }

        @Override
        public void onError(Throwable e) {
            error(e);
        }

        public void error(Throwable e) {
        }

        @Override
        public void onComplete() {
        }

        public void success(LocationInfo locationInfo) {
        }
    }

    /**
     * Inner (non-static) class, so each instance needs an enclosing service; the converters create
     * it from instance methods for that reason. String fields start as "" and numeric fields at 0.
     */
    public class LocationInfo {
        private String msg = "";
        private String addrStr = "";
        private String country = "";
        private String city = "";
        private String district = "";
        private String province = "";
        private String street = "";

        private double longitude;
        private double latitude;
        private double altitude;
        private float radius;
        private String coorType = "";
        private float direction;
        private float speed;
        private String streetNumber = "";
        /**
         * Holds the Baidu SDK's time string or AMap's millisecond time converted to a string;
         * updateGPSCityInfo stores it under KEY_GPS_TIME.
         */
        private String gpsTime = "";

        /**
         * 0:成功 -1：失败
         */
        private int type;//gps定位结果

        public double getAltitude() {
            return altitude;
        }

        public void setAltitude(double altitude) {
            this.altitude = altitude;
        }

        public String getGpsTime() {
            return gpsTime;
        }

        public void setGpsTime(String gpsTime) {
            this.gpsTime = gpsTime;
        }

        public String getAddrStr() {
            return addrStr;
        }

        public void setAddrStr(String addrStr) {
            this.addrStr = addrStr;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCoorType() {
            return coorType;
        }

        public void setCoorType(String coorType) {
            this.coorType = coorType;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public float getDirection() {
            return direction;
        }

        public void setDirection(float direction) {
            this.direction = direction;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public float getRadius() {
            return radius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public String getStreetNumber() {
            return streetNumber;
        }

        public void setStreetNumber(String streetNumber) {
            this.streetNumber = streetNumber;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

    }
}
