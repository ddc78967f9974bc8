package com.brarara.service.service;

import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.android.location.amap.ReactiveAMapLocationProvider;
import com.brarara.android.location.baidu.ReactiveBaiduLocationProvider;
import com.brarara.android.location.config.LocationParams;
import com.brarara.service.entity.City;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.http.Response;
import com.brarara.service.sqlite.CityTable;
import com.brarara.service.sqlite.DatabaseManager;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Location service for the China edition. Fixes come from the Baidu (or AMap) location client,
 * addresses from Baidu reverse geocoding, and cities from the local city table, seeded from the
 * bundled cities.json asset and refreshed from the server.
 */
public class ChinaLocationService extends BaseLocationService {
    private static String enabledReleaseKey = "china_enabled_release";

    public static synchronized ChinaLocationService getInstance() {
        return ChinaLocationService.LocationServiceHolder.instance;
    }

    public static final class LocationServiceHolder {
        public static final ChinaLocationService instance = new ChinaLocationService();

        private LocationServiceHolder() {
        }
    }

    /**
     * Strips the administrative suffixes the city table leaves out, so "上海市" becomes "上海".
     */
    private String stripCityName(String name) {
        if (StringUtils.isEmpty(name)) {
            return "";
        }
        return name.replace("特别行政区", "").replace("自治州", "").replace("地区", "").replace("市", "").replace("省", "").trim();
    }

    /**
     * Looks the city up by its stripped name, then by the province's (for the municipalities);
     * -1 when neither is in the table.
     */
    public long getCityId(String province, String city) {
        if (StringUtils.isEmpty(province) && StringUtils.isEmpty(city)) {
            return -1;
        }
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        City cityRes = CityTable.getInstance().getCityByCityName(sqLiteDatabase, stripCityName(city));
        City provinceRes = CityTable.getInstance().getCityByCityName(sqLiteDatabase, stripCityName(province));
        DatabaseManager.getInstance().closeDatabase();
        if (cityRes != null) {
            return cityRes.getCityId();
        }
        return provinceRes == null ? -1 : provinceRes.getCityId();
    }

    /**
     * Emits one LocationInfo with the coordinates set and, when Baidu finds the place, the address
     * parts. It never completes.
     */
    private void reverseGeocodeBaidu(double latitude, double longitude, ObservableEmitter<LocationInfo> emitter) {
        LocationInfo info = new LocationInfo();
        info.setLatitude(latitude);
        info.setLongitude(longitude);
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                geoCoder.destroy();
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                geoCoder.destroy();
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && result.getAddressDetail() != null) {
                    info.setCountry("中国");
                    info.setAddrStr(result.getAddress());
                    info.setProvince(result.getAddressDetail().province);
                    info.setCity(result.getAddressDetail().city);
                    info.setDistrict(result.getAddressDetail().district);
                    info.setStreet(result.getAddressDetail().street);
                    info.setStreetNumber(result.getAddressDetail().streetNumber);
                }
                emitter.onNext(info);
            }
        });
        if (!geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)))) {
            emitter.onNext(info);
        }
    }

    @Override
    public String calculateDualDistance(double lat, double lng) {
        float[] dis = new float[1];
        double[] location = getLocation();
        if (location != null) {
            Location.distanceBetween(location[1], location[0], lat, lng, dis);
            double distince = dis[0] / 1000;
            return new DecimalFormat("#0.00").format(distince) + "km";
        }
        return "";
    }

    /**
     * Baidu reverse geocoding only; the Google flag and geocoding type are not used in China.
     */
    @Override
    public Observable<LocationInfo> geoCoderReverse(final double latitude, final double longitude, boolean useGoogle, int defaultGecodingType) {
        return Observable.create(emitter -> reverseGeocodeBaidu(latitude, longitude, emitter));
    }

    /**
     * Emits the city id of the place at the position, or -1.
     */
    public Observable<Long> geoCoderReverse(double latitude, double longitude) {
        return geoCoderReverse(latitude, longitude, false, 0)
                .map(info -> getCityId(info.getProvince(), info.getCity()))
                .take(1)
                .doOnError(e -> e.printStackTrace());
    }

    /**
     * The city id for a position, answered like a server response: meta code 200 and data
     * {"cityId": id}, id -1 when the place is not an enabled city.
     */
    public Observable<Response> getCityIdFromLat(double latitude, double longitude) {
        return geoCoderReverse(latitude, longitude).map(cityId -> {
            JsonObject data = new JsonObject();
            data.addProperty("cityId", cityId);
            Response.Meta meta = new Response.Meta();
            meta.setCode(200);
            Response response = new Response();
            response.setMeta(meta);
            response.setData(data);
            return response;
        });
    }

    @Override
    public List<City> getCities() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        List<City> result = CityTable.getInstance().getAllCities(sqLiteDatabase);
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * The China edition has one country, so these are all the cities.
     */
    @Override
    public List<City> getNationalCities() {
        return getCities();
    }

    @Override
    public List<City> getCities(Long[] cityIds) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        List<City> result = CityTable.getInstance().getCitiesByIds(sqLiteDatabase, Arrays.asList(cityIds));
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    @Override
    public City getCity(Long cityId) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        City city = CityTable.getInstance().getCityByCityId(sqLiteDatabase, cityId);
        DatabaseManager.getInstance().closeDatabase();
        return city;
    }

    @Override
    public City getDefaultCity() {
        City city = new City();
        city.setCityId(3101L);
        city.setName("上海");
        city.setEname("Shanghai");
        city.setLatitude("31.2307");
        city.setLongitude("121.466");
        return city;
    }

    /**
     * An empty or unknown name gives the default city. The city returned is stored as gpsCityId.
     */
    @Override
    public City getGPSCity(String cityName) {
        City result = null;
        if (StringUtils.isNotEmpty(cityName)) {
            SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
            result = CityTable.getInstance().getCityByCityName(sqLiteDatabase, stripCityName(cityName));
            DatabaseManager.getInstance().closeDatabase();
        }
        if (result == null) {
            result = getDefaultCity();
        }
        SpUtils.encode(KEY_GPS_CITY_ID, result.getCityId());
        return result;
    }

    /**
     * The Baidu client's last fix; a missing one emits an error LocationInfo through onNext.
     */
    @Override
    public Observable<LocationInfo> getLastKnownLocation() {
        return new ReactiveBaiduLocationProvider(context).getLastKnownLocation()
                .map(location -> convertToLocationInfo(location))
                .defaultIfEmpty(createErrorInfo("location is null"))
                .doOnNext(info -> {
                    if (info.getType() != -1) {
                        updateGPSCityInfo(info);
                    }
                })
                .doOnError(e -> e.printStackTrace());
    }

    /**
     * Fixes from the client the params name: Baidu and AMap fixes carry their address, GPS fixes
     * are turned into Baidu coordinates and reverse geocoded. Failed fixes are emitted with type -1
     * and do not update the stored position.
     */
    @Override
    public Observable<LocationInfo> getLocationUpdates(LocationParams params) {
        Observable<LocationInfo> updates;
        switch (params.getLocationType()) {
            case AMAP:
                updates = new ReactiveAMapLocationProvider(context).getUpdatedLocation(params)
                        .map(location -> convertToLocationInfo(location));
                break;
            case GPS:
                updates = getUpdatedGPSLocation(params).flatMap(info -> {
                    if (info.getType() == -1) {
                        return Observable.just(info);
                    }
                    LatLng latLng = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                            .coord(new LatLng(info.getLatitude(), info.getLongitude())).convert();
                    return geoCoderReverse(latLng.latitude, latLng.longitude, false, 0).take(1);
                });
                break;
            default:
                updates = new ReactiveBaiduLocationProvider(context).getUpdatedLocation(params)
                        .map((BDLocation location) -> convertToLocationInfo(location));
                break;
        }
        return updates.doOnNext(info -> {
            if (info.getType() != -1) {
                updateGPSCityInfo(info);
            }
        }).doOnError(e -> e.printStackTrace());
    }

    /**
     * Seeds the city table from the bundled cities.json (an array of cityId, cityCName, cityEName,
     * cityLatitude, cityLongitude) when the table holds fewer cities than the asset.
     */
    @Override
    public boolean initCities() {
        JsonArray cities;
        try {
            InputStream inputStream = context.getAssets().open("cities.json");
            cities = JsonUtils.parseToJsonArray(IOUtils.toString(inputStream, "UTF-8"));
        } catch (Exception e) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        if (CityTable.getInstance().getCityCount(sqLiteDatabase) < cities.size()) {
            CityTable.getInstance().removeAllCity(sqLiteDatabase);
            for (JsonElement element : cities) {
                JsonObject city = element.getAsJsonObject();
                CityTable.getInstance().createCity(sqLiteDatabase, city.get("cityId").getAsLong(),
                        city.get("cityCName").getAsString(), city.get("cityEName").getAsString(),
                        city.get("cityLatitude").getAsString(), city.get("cityLongitude").getAsString());
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return true;
    }

    /**
     * Sends the stored release, or 1 if none is stored. The cities are written only when the
     * server's release is higher; request errors are dropped.
     */
    @Override
    public void updateCity() {
        final int currentRelease = SpUtils.decodeInt(enabledReleaseKey, 1);

        AdminService.getInstance().getEnabledCitiesV2(currentRelease).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).doOnError(e -> {
        }).subscribe(new DefaultSubscriber() {
            @Override
            public void success(JsonObject obj) {
                int enabledRelease = obj.has("enabledRelease") ? obj.get("enabledRelease").getAsInt() : 0;
                if (enabledRelease <= currentRelease) {
                    return;
                }
                JsonArray cities = obj.has("cities") ? obj.getAsJsonArray("cities") : new JsonArray();
                SpUtils.encode(enabledReleaseKey, enabledRelease);
                SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
                CityTable.getInstance().createCity(sqLiteDatabase, cities);
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }
}
