/*
 * Turns device positions into place details and city records. Raw fixes come from a reactive
 * location provider or from getUpdatedGPSLocation. Each fix is reverse-geocoded by one of three
 * backends: the Google Geocoding web API, the HERE reverse geocoder, or the Android Geocoder. The
 * resulting LocationInfo goes to updateGPSCityInfo and is then emitted. City names are matched
 * against two SQLite tables, NCityTable and HereCityTable; initCities fills them from bundled JSON
 * assets, and updateCity adds server data when a newer release number exists. Every database use
 * here opens, queries and closes through the shared DatabaseManager, and SpUtils stores the
 * default country, the city-data release and the last GPS city id.
 */
package com.brarara.service.service;

import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.service.entity.City;
import com.brarara.service.entity.HereCity;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.sqlite.DatabaseManager;
import com.brarara.service.sqlite.HereCityTable;
import com.brarara.service.sqlite.NCityTable;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import pl.charmas.android.reactivelocation2.ReactiveLocationProvider;

/**
 * Process-wide singleton reached through getInstance; the holder class below creates the only
 * instance when it is first loaded.
 */
public class NationalLocationService extends BaseLocationService {
    /**
     * Country code that getDefaultCountry returns when nothing is stored under defaultCountryKey.
     */
    private static int defaultCountryFallback = 60;
    /**
     * SpUtils key for the city-data release number; initCities and updateCity write it, and
     * updateCity compares against it to skip releases it already has.
     */
    private static String enabledReleaseKey = "enabled_release";
    /**
     * SpUtils key that getDefaultCountry reads; within this class it is only read, never written.
     */
    public static String defaultCountryKey = "default_country";

    /**
     * Class initialization of the holder already yields a single instance, so synchronized only
     * adds locking cost to each call.
     */
    public static synchronized NationalLocationService getInstance() {
        return NationalLocationService.LocationServiceHolder.instance;
    }

    public static final class LocationServiceHolder {
        public static final NationalLocationService instance= new NationalLocationService();

        private LocationServiceHolder() {
        }
    }

    public static String getEnabledReleaseKey() {
        return enabledReleaseKey;
    }

    /**
     * Joins the Address lines with no separator between them; an Address with no lines (max index
     * -1) gives "".
     */
    private String formatAddress(Address address) {
        String outputAddr = "";
        outputAddr += (address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "");
        outputAddr += (address.getMaxAddressLineIndex() > 1 ? address.getAddressLine(1) : "");
        outputAddr += (address.getMaxAddressLineIndex() > 2 ? address.getAddressLine(2) : "");
        outputAddr += (address.getMaxAddressLineIndex() > 3 ? address.getAddressLine(3) : "");
        return outputAddr;
    }

    /**
     * Country code used to filter city queries; stored value if present, else
     * defaultCountryFallback.
     */
    private int getDefaultCountry() {
        return SpUtils.decodeInt(this.defaultCountryKey, defaultCountryFallback);
    }

    /**
     * Blocking HTTP call on the subscribing thread, asking only for country, first-level admin
     * area and locality results in English. One LocationInfo with the coordinates is always
     * emitted. On an HTTP failure, a non-OK status, empty results or an IOException, the place
     * fields stay unset. Other exceptions, such as a missing JSON member, escape to
     * Observable.create and become onError. The emitter is never completed.
     */
    private void reverseGeocodeGoogle(double latitude,  double longitude, ObservableEmitter emitter) throws  Exception{
        String googleApiUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude +
                "," + longitude + "&key=" + sysConfig.googleGeocodingApiKey + "&language=en&result_type=country|administrative_area_level_1|locality";
        LocationInfo info = new LocationInfo();
        info.setLatitude(latitude);
        info.setLongitude(longitude);
        try {
            Response response = networkService.getDefaultOkHttp3().get(googleApiUrl, null, null);
            if (!response.isSuccessful()) {
                emitter.onNext(info);
                return;
            }
            JsonObject json = JsonUtils.parseToJsonObject(response.body().string());
            String status =json.get("status").getAsString();
            if ("OK".equals(status)) {
                JsonArray results = json.get("results").getAsJsonArray();
                if (results.size() > 0) {
                    JsonObject firstJson = results.get(0).getAsJsonObject();
                    JsonArray addressComponents = firstJson.get("address_components").getAsJsonArray();
                    // Only the first result is read; its formatted_address becomes the display
                    // address.
                    info.setAddrStr(firstJson.get("formatted_address").getAsString());
                    for (int index = 0; index < addressComponents.size(); ++index) {
                        JsonObject component = addressComponents.get(index).getAsJsonObject();
                        // The types array is tested by substring on its JSON text, so one
                        // component can fill several fields, and a later matching component
                        // overwrites an earlier one.
                        JsonElement type = component.get("types").getAsJsonArray();
                        if (type.toString().contains("country")) {
                            info.setCountry(component.get("long_name").getAsString());
                        }
                        if (type.toString().contains("locality"))  {
                            info.setDistrict(component.get("long_name").getAsString());
                        }
                        // The first-level administrative area fills both city and province.
                        if (type.toString().contains("administrative_area_level_1")) {
                            info.setCity(component.get("long_name").getAsString());
                            info.setProvince(component.get("long_name").getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        emitter.onNext(info);
    }

    /**
     * Same contract as the Google variant: one emission with coordinates, and place fields left
     * unset on HTTP failure or IOException. The query asks for at most one result in retrieveAreas
     * mode, with the position passed as "lat,lng" in prox.
     */
    private void reverseGeocodeHere(double latitude, double longitude, ObservableEmitter emitter) throws Exception{
        String hereApiUrl = "https://reverse.geocoder.api.here.com/6.2/reversegeocode.json";
        Map<String, Object> hereQueryMap = new HashMap();
        hereQueryMap.put("app_id", "YOUR_HERE_APP_ID");
        hereQueryMap.put("app_code", "YOUR_HERE_APP_CODE");
        hereQueryMap.put("maxresults", 1);
        hereQueryMap.put("mode", "retrieveAreas");
        hereQueryMap.put("prox", latitude + "," + longitude);
        hereQueryMap.put("language", "en");

        LocationInfo info = new LocationInfo();
        info.setLatitude(latitude);
        info.setLongitude(longitude);
        try {
            Response response = networkService.getDefaultOkHttp3().get(hereApiUrl, hereQueryMap, null);
            if (!response.isSuccessful()) {
                emitter.onNext(info);
                return;
            }
            if (response.body() != null) {
                JsonObject json = JsonUtils.parseToJsonObject(response.body().string());
                // Each nesting level is guarded by checking that the serialized JSON contains the
                // next key before getAsX is called, so a response without Response, View, Result
                // or Location leaves only the coordinates filled.
                if (json != null && json.toString().contains("Response")) {
                    JsonObject responseJson = json.get("Response").getAsJsonObject();
                    if (responseJson != null && responseJson.toString().contains("View")) {
                        JsonArray view = responseJson.get("View").getAsJsonArray();
                        if (view != null && view.size() > 0 && view.toString().contains("Result")) {
                            JsonArray result = view.get(0).getAsJsonObject().get("Result").getAsJsonArray();
                            if (result != null && result.size() > 0 && result.toString().contains("Location")) {
                                JsonObject address = result.get(0).getAsJsonObject().get("Location").getAsJsonObject().get("Address").getAsJsonObject();
                                JsonArray additionalData = address.get("AdditionalData").getAsJsonArray();
                                info.setAddrStr(address.get("Label").getAsString());
                                if (address.get("City") != null) {
                                    info.setCity(address.get("City").getAsString());
                                }
                                if (address.get("District") != null) {
                                    info.setDistrict(address.get("District").getAsString());
                                }
                                // Country starts as the Address Country value and is replaced by
                                // the value of any AdditionalData entry keyed CountryName; if
                                // several such entries exist, the last one wins.
                                String country = address.get("Country").getAsString();
                                for (int index = 0; index < additionalData.size(); ++index) {
                                    String key = additionalData.get(index).getAsJsonObject().get("key").getAsString();
                                    if ("CountryName".equals(key)) {
                                        country = additionalData.get(index).getAsJsonObject().get("value").getAsString();
                                    }
                                }
                                info.setCountry(country);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        emitter.onNext(info);
    }

    /**
     * Uses the platform Geocoder in the default locale. A latitude of exactly -1 is treated as "no
     * fix" and nothing is emitted at all, so subscribers receive no value. The admin area fills
     * both province and city, and the locality fills district.
     */
    private void reverseGeocodeNative(double latitude, double longitude, ObservableEmitter emitter) throws Exception{
        LocationInfo info = new LocationInfo();
        if (latitude != -1) {
            info.setLongitude(longitude);
            info.setLatitude(latitude);
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                // Blocking call; an IOException leaves only the coordinates set, and the info is
                // still emitted.
                List<Address> addrs = geocoder.getFromLocation(latitude, longitude, 1);
                if (addrs != null && addrs.size() > 0) {
                    Address addr = addrs.get(0);
                    info.setAddrStr(formatAddress(addr));
                    info.setProvince(addr.getAdminArea());
                    info.setCity(addr.getAdminArea());
                    info.setCountry(addr.getCountryName());
                    info.setDistrict(addr.getLocality());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            emitter.onNext(info);
        }
    }

    /**
     * Emits only a city id. The admin area and locality go to getCityId; if geocoding fails or
     * finds nothing, both stay null and getCityId returns -1.
     */
    private void reverseGeocodeCityId(double latitude, double longitude, ObservableEmitter emitter) throws Exception{
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String adminArea = null;
        String locality = null;
        try {
            List<Address> addrs = geocoder.getFromLocation(latitude, longitude, 1);
            if (addrs != null && addrs.size() > 0) {
                Address addr = addrs.get(0);
                adminArea = addr.getAdminArea();
                locality = addr.getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        emitter.onNext(getCityId(adminArea, locality));
    }

    @Override
    public String calculateDualDistance(double lat, double lng) {
        float[] dis = new float[1];
        double[] location = getLocation();
        if (location != null) {
            double distince;
            Location.distanceBetween(location[1], location[0], lat, lng, dis);
            distince = dis[0] / 1000;
            return new DecimalFormat("#0.00").format(distince) + "km";
        }
        return "";
    }

    @Override
    public Observable<BaseLocationService.LocationInfo> geoCoderReverse(final double latitude, final double longitude, boolean useGoogle, int defaultGecodingType) {
        if (useGoogle) {
            return Observable.create(emitter -> reverseGeocodeGoogle(latitude, longitude, emitter));
        }
        if (defaultGecodingType == 2) {
            return Observable.create(emitter -> reverseGeocodeHere(latitude, longitude, emitter));
        }
        return Observable.create(emitter -> reverseGeocodeNative(latitude, longitude, emitter));
    }


    @Override
    public List<City> getCities() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        List<City> result = NCityTable.getInstance().getAllCities(sqLiteDatabase, getDefaultCountry());
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }


    @Override
    public City getCity(Long cityId) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        City city = NCityTable.getInstance().getCityByCityId(sqLiteDatabase, cityId);
        DatabaseManager.getInstance().closeDatabase();
        return city;
    }

    /**
     * Lookup in the HERE city table by exact name, using the same open/query/close pattern.
     */
    public HereCity getCityByCityName(String cityName) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        HereCity city = HereCityTable.getInstance().getCityByCityName(sqLiteDatabase, cityName);
        DatabaseManager.getInstance().closeDatabase();
        return city;
    }

    /**
     * Returns -1 only when both names are empty or neither is found. A name is cleaned only if it
     * contains 市; then 市 and "Province" are removed and it is trimmed, so "Johor Province" stays
     * unchanged. The province match wins; the city match is used only when the province lookup
     * returns null.
     */
    public long getCityId(String province, String city) {
        if (StringUtils.isEmpty(province) && StringUtils.isEmpty(city)) {
            return -1;
        }
        if (province != null && province.contains("市")) {
            province = province.replace("市", "");
            province = province.replace("Province", "");
            province = province.trim();
        }
        if (city != null && city.contains("市")) {
            city = city.replace("市", "");
            city = city.replace("Province", "");
            city = city.trim();
        }
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        City cityRes = NCityTable.getInstance().getCityByCityName(sqLiteDatabase, province);
        City districtRes = NCityTable.getInstance().getCityByCityName(sqLiteDatabase, city);
        DatabaseManager.getInstance().closeDatabase();
        if (cityRes == null) {
            return districtRes == null ? -1 : districtRes.getCityId();
        }
        // cityRes is non-null here, so this returns its id.
        return cityRes == null ? -1 : cityRes.getCityId();
    }

    @Override
    public City getDefaultCity() {
        City defaultCity = new City();
        if (SystemService.getInstance().isMalaysiaEdition()) {
            defaultCity.setCityId(6004L);
            defaultCity.setName("吉隆坡");
            defaultCity.setEname("Kuala Lumpur");
            defaultCity.setLatitude("3.148435");
            defaultCity.setLongitude("101.693791");
        }
        else {
            defaultCity.setCityId(8512L);
            defaultCity.setName("金边");
            defaultCity.setEname("Phnom Penh");
            defaultCity.setLatitude("11.544873");
            defaultCity.setLongitude("104.892166");
        }
        return defaultCity;
    }

    @Override
    public City getGPSCity(String cityName) {
        if (StringUtils.isEmpty(cityName)) {
            return getDefaultCity();
        }
        // Each candidate strips one suffix from the original name; the last matching one wins
        String negeriName = cityName.contains("Negeri") ? cityName.replace("Negeri ", "").replace("Negeri", "") : null;
        String stateName = cityName.contains("州") ? cityName.replace("州", "") : negeriName;
        String provinceName = cityName.contains("省") ? cityName.replace("省", "") : stateName;
        String municipalityName = cityName.contains("直辖市") ? cityName.replace("直辖市", "") : provinceName;
        String federalName = cityName.contains("Wilayah Persekutuan")
                ? cityName.replace("Wilayah Persekutuan", "").replace("Wilayah Persekutuan ", "") : municipalityName;
        // Removes every listed suffix at once, plus 市 and "Province", then trims; unlike the
        // single-suffix chain above, this form is tried first.
        String strippedName = cityName.replace("联邦直辖区", "").replace("直辖市", "").replace("省", "")
                .replace("州", "").replace("市", "").replace("Province", "").trim();
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        City result = NCityTable.getInstance().getCityByCityName(sqLiteDatabase, strippedName);
        City federalResult = NCityTable.getInstance().getCityByCityName(sqLiteDatabase, federalName);
        DatabaseManager.getInstance().closeDatabase();
        if (result == null) {
            if (federalResult == null) {
                result = getDefaultCity();
            }
            else {
                result = federalResult;
            }
        }
        SpUtils.encode("gpsCityId", result.getCityId());
        return result;
    }


    public List<HereCity> getHereCities() {
        // Every row of the HERE city table, with no country filter.
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        List<HereCity> result = HereCityTable.getInstance().getAllCities(sqLiteDatabase);
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    @Override
    public Observable<BaseLocationService.LocationInfo> getLastKnownLocation() {
        return new ReactiveLocationProvider(context)
                .getLastKnownLocation().flatMap(new Function<Location, Observable<BaseLocationService.LocationInfo>>(){
                    @Override
                    public Observable<BaseLocationService.LocationInfo> apply(final Location lastLocation) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<BaseLocationService.LocationInfo>() {
                            @Override
                            public void subscribe(final ObservableEmitter<BaseLocationService.LocationInfo> emitter) throws Exception {
                                if (lastLocation != null) {
                                    geoCoderReverse(lastLocation.getLatitude(), lastLocation.getLongitude(), false, 0).observeOn(Schedulers.io()).doOnError(e -> e.printStackTrace()).subscribeOn(Schedulers.io()).subscribe(new Consumer<BaseLocationService.LocationInfo>() {
                                        @Override
                                        public void accept(LocationInfo info) throws Exception {
                                            updateGPSCityInfo(info);
                                            emitter.onNext(info);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            throwable.printStackTrace();
                                        }
                                    });
                                } else {
                                    emitter.onNext(createErrorInfo("location is null"));
                                }
                            }
                        });
                    }
                }).doOnError(e -> e.printStackTrace());
    }

    @Override
    public Observable<BaseLocationService.LocationInfo> getLocationUpdates(LocationParams params) {
        return getUpdatedGPSLocation(params).flatMap(new Function<LocationInfo, Observable<LocationInfo>>() {
            @Override
            public Observable<LocationInfo> apply(LocationInfo info) throws Exception {
                return Observable.create(emitter -> {
                    if (info.getType() != -1) {
                        geoCoderReverse(info.getLatitude(), info.getLongitude(), params.getGetCityCode(), params.getGecodingType()).observeOn(Schedulers.io()).doOnError(e -> e.printStackTrace()).subscribeOn(Schedulers.io()).subscribe(new Consumer<LocationInfo>() {
                            @Override
                            public void accept(LocationInfo locationInfo) throws Exception {
                                updateGPSCityInfo(locationInfo);
                                // After updateGPSCityInfo runs, the coordinates are reset from the
                                // GPS fix, so the emitted info carries the fix's position whatever
                                // the backend returned.
                                locationInfo.setLongitude(info.getLongitude());
                                locationInfo.setLatitude(info.getLatitude());
                                emitter.onNext(locationInfo);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).doOnError(e -> e.printStackTrace());
    }


    @Override
    public List<City> getNationalCities() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        List<City> result = NCityTable.getInstance().getNationalCities(sqLiteDatabase, getDefaultCountry());
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    @Override
    public boolean initCities() {
        JsonArray allCities = new JsonArray();
        String inputString = null;
        try {
            InputStream inputStream = context.getAssets().open("ncities.json");
            inputString = IOUtils.toString(inputStream);
            JsonObject obj = JsonUtils.parseToJsonObject(inputString);
            JsonObject citiesByCountry = JsonUtils.jsonElementToJsonObject(obj.getAsJsonObject("cities"));
            int defaultCountry = JsonUtils.jsonElementToInteger(obj.get("defaultCountry"));
            int enabledRelease = JsonUtils.jsonElementToInteger(obj.get("enabledRelease"));
            // The release number is stored before any rows are written, so updateCity later asks
            // the server for releases after this one.
            SpUtils.encode(enabledReleaseKey, enabledRelease);
            for (Map.Entry<String, JsonElement> entry : citiesByCountry.entrySet()) {
                String key = entry.getKey();
                JsonArray countryCities = JsonUtils.jsonElementToArray(entry.getValue());
                int countryCode;
                // A numeric key such as "123" becomes the countryCode; any other key falls back to
                // the file's defaultCountry.
                if (NumberUtils.isNumber(key)){
                    countryCode = Integer.valueOf(key);
                }
                else {
                    countryCode = defaultCountry;
                }
                for (JsonElement element: countryCities) {
                    JsonObject cityObj = JsonUtils.jsonElementToJsonObject(element);
                    // Every city object gets its countryCode so that country-filtered queries can
                    // select it.
                    cityObj.addProperty("countryCode", countryCode);
                }
                allCities.addAll(countryCities);
            }
        } catch (Exception e) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        NCityTable.getInstance().removeAllCity(sqLiteDatabase);
        NCityTable.getInstance().createCity(sqLiteDatabase, allCities);
        DatabaseManager.getInstance().closeDatabase();


        try {
            InputStream inputStream = context.getAssets().open("hereCities.json");
            inputString = IOUtils.toString(inputStream);
            JsonArray result = JsonUtils.parseToJsonArray(inputString);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
            HereCityTable.getInstance().removeAllCity(sqLiteDatabase);
            HereCityTable.getInstance().createCity(sqLiteDatabase, result);
            DatabaseManager.getInstance().closeDatabase();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public int getAccuracyScore(LocationParams params) {
        // Every listed accuracy level gives 100, the same as the initial value. A null accuracy
        // makes the switch throw a NullPointerException.
        LocationAccuracy accurancy = params.getAccuracy();

        int preceision = 100;
        switch (accurancy) {
            case HIGH:
            case MEDIUM:
            case LOW:
            case LOWEST:
                preceision = 100;
                break;
        }
        return preceision;
    }

    @Override
    public void updateCity() {
        final int currentRelease = SpUtils.decodeInt(enabledReleaseKey, 1);

        AdminService.getInstance().getEnabledNationalCitiesV2(currentRelease).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).doOnError(e -> {
        }).subscribe(new DefaultSubscriber() {
            @Override
            public void success(JsonObject obj) {

                int enabledRelease = JsonUtils.jsonElementToInteger(obj.get("enabledRelease"));
                if (enabledRelease <= currentRelease) {
                    return;
                }
                JsonArray allCities = new JsonArray();
                JsonObject citiesByCountry = JsonUtils.jsonElementToJsonObject(obj.getAsJsonObject("cities"));
                int defaultCountry = JsonUtils.jsonElementToInteger(obj.get("defaultCountry"));
                SpUtils.encode(enabledReleaseKey, enabledRelease);
                for (Map.Entry<String, JsonElement> entry : citiesByCountry.entrySet()) {
                    String key = entry.getKey();
                    JsonArray countryCities = JsonUtils.jsonElementToArray(entry.getValue());
                    int countryCode;
                    // Same country-code rule as initCities: numeric keys are used directly, others
                    // map to defaultCountry.
                    if (NumberUtils.isNumber(key)){
                        countryCode = Integer.valueOf(key);
                    }
                    else {
                        countryCode = defaultCountry;
                    }
                    for (JsonElement element: countryCities) {
                        JsonObject cityObj = JsonUtils.jsonElementToJsonObject(element);
                        cityObj.addProperty("countryCode", countryCode);
                    }
                    allCities.addAll(countryCities);
                }

                SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

                NCityTable.getInstance().createCity(sqLiteDatabase, allCities);
                DatabaseManager.getInstance().closeDatabase();
            }
        });


    }

    /**
     * Overload that emits only a city id through the Android Geocoder; -1 means no match.
     */
    public Observable<Long> geoCoderReverse(double latitude, double longitude) {
        return Observable.<Long>create(emitter -> reverseGeocodeCityId(latitude, longitude, emitter)).doOnError(e -> e.printStackTrace());
    }

    @Override
    public List<City> getCities(Long[] cityIds) {
        return null;
    }
}
