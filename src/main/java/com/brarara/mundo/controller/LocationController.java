/*
 * Exposes device location to a web page through a JSON request and callback bridge, answering each
 * request with either a success payload or an error object carrying a numeric code. startLocating
 * checks permission, a preference-cached fix and the GPS state, then either opens a map picker
 * activity or subscribes once to LocationService. The resulting fix goes to handleLocationResult,
 * which validates it, builds the response and caches it for later maximumAge checks. Picker
 * results come back through onActivityResult under request code 1. The fields reverseGeocoding,
 * requestType and locationDisposable are set per request and read when the asynchronous result
 * arrives, so a newer request overwrites them for an older one.
 */
package com.brarara.mundo.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.android.location.activity.SelectLocationActivity;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.R;
import com.brarara.service.service.BaseLocationService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.JsonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

public class LocationController extends MundoController {
    private static final String TAG = "LocationController";

    /**
     * Values placed in the code property of the JSON object handed to callbackContext.error, so
     * the page can tell failure causes apart.
     */
    private static final int CODE_OK = 0;
    private static final int CODE_NO_PERMISSION = 1;
    private static final int CODE_GPS_OFF = 1;
    private static final int CODE_INVALID_LOCATION = 2;
    private static final int CODE_TIMEOUT = 3;
    private static final int CODE_LOCATION_ERROR = 4;
    private static final int CODE_CANCELLED = 5;
    /**
     * Preference key of the last successful response; handleLocationResult writes to it with the
     * same literal string, and startLocating reads it back for the maximumAge shortcut.
     */
    public static final String CACHED_LOCATION_KEY = "cachedLocation";

    private boolean watching = false;

    private Handler handler;
    /**
     * Read from the request's type argument; only when it is 0 does startLocating refuse to run
     * with GPS switched off.
     */
    private int requestType = 0;
    /**
     * Stored per request and read later in handleLocationResult, so the address is only included
     * when the request that produced the fix asked for it.
     */
    private boolean reverseGeocoding;
    private LocationParams.LocationType locationType;

    /**
     * Every location subscription is added here and nothing removes entries; they are all disposed
     * together in onDestroy.
     */
    private List<Disposable> disposables = new ArrayList<>();

    /**
     * The subscription currently in flight; disposed before a new one is started and after the
     * first result or error.
     */
    private Disposable locationDisposable;

    /**
     * Static bridge so the anonymous subscriber can reach the private result handler on the given
     * controller.
     */
    public static void notifyLocation(final LocationController locationController, BaseLocationService.LocationInfo locationInfo) {
        locationController.handleLocationResult(locationInfo);
    }

    public static void finishLocating(final LocationController locationController) {
        locationController.disposeLocationSubscription();
    }

    /**
     * Only the fine-location permission is checked; coarse-only grants count as no permission.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this.webView.getMundoActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * The field is nulled only when the subscription was still live; an already disposed one stays
     * referenced until the next request replaces it.
     */
    private void disposeLocationSubscription() {
        if (this.locationDisposable != null && !this.locationDisposable.isDisposed()) {
            this.locationDisposable.dispose();
            this.locationDisposable = null;
        }
    }

    /**
     * Returns true only when sDate has exactly the given length and survives a parse-then-format
     * round trip unchanged.
     */
    public static boolean isLegalDate(int length, String sDate, String pattern) {
        int legalLen = length;
        if ((sDate == null) || (sDate.length() != legalLen)) {
            return false;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try {
            Date date = formatter.parse(sDate);
            // SimpleDateFormat is lenient by default, so a month field of 13 parses into the next
            // year; formatting that back gives different text, the equality fails and false is
            // returned.
            return sDate.equals(formatter.format(date));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks only the GPS provider; a device with network location on but GPS off returns false.
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            return true;

        }

        return false;

    }

    /**
     * Handles a request in a fixed order: permission, fresh cached fix, GPS gate, optional hint,
     * map picker, then a live single fix. Each early exit sends exactly one callback, so moving a
     * step changes which answer the page gets first.
     */
    private void startLocating(JsonObject args) {
        boolean hasPermission = hasLocationPermission();

        if (!hasPermission) {
            JsonObject data = new JsonObject();
            data.addProperty("code", CODE_NO_PERMISSION);
            this.callbackContext.error(data);
            return;
        }
        Activity activity = webView.getMundoActivity();
        requestType = JsonUtil.jsonElementToInteger(args.get("type"));
        reverseGeocoding = JsonUtil.jsonElementToBoolean(args.get("reverseGeocoding"));
        final boolean highAccuracy = JsonUtil.jsonElementToBoolean(args.get("enableHighAccuracy"));
        boolean isLocationMap = JsonUtil.jsonElementToBoolean(args.get("isLocationMap"));
        List<String> searchKeyWord = JsonUtil.jsonElemenToListString(JsonUtil.jsonElementToArray(args.get("searchKeyWord")));
        List<String> searchCategory = JsonUtil.jsonElemenToListString(JsonUtil.jsonElementToArray(args.get("searchCategory")));
        int searchRadius = JsonUtil.jsonElementToInteger(args.get("searchRadius"));
        int timeout = JsonUtil.jsonElementToInteger(args.get("timeout"));
        int locationType = JsonUtil.jsonElementToInteger(args.get("locationType"));
        int reverseGeocodingType = JsonUtil.jsonElementToInteger(args.get("reverseGeocodingType"));
        long maximumAge = JsonUtil.jsonElementToLong(args.get("maximumAge"));
        // An empty string means no cached response yet, which skips the cache branch below.
        String cachedMessage = PreferenceManager.getDefaultSharedPreferences(activity).getString(CACHED_LOCATION_KEY, "");

        // A maximumAge of 0 disables the cache. Example: maximumAge 60000 and a cached timestamp
        // 30000 ms ago gives 30000 <= 60000, so the cached object is returned without locating. A
        // cached timestamp of 0 from a failed GPS-time parse looks very old and is reused only for
        // a huge maximumAge.
        if (maximumAge != 0 && StringUtils.isNotEmpty(cachedMessage)) {
            JsonObject cached = (new JsonParser()).parse(cachedMessage).getAsJsonObject();
            long timestamp = JsonUtil.jsonElementToLong(cached.get("timestamp"));
            long curTimestamp = System.currentTimeMillis();
            if (curTimestamp - timestamp <= maximumAge) {
                this.callbackContext.success(cached);
                return;
            }
        }

        // Type 0 requests fail fast with GPS off; other types carry on and may use network-based
        // providers.
        if (!this.checkGpsStatus() && requestType==0) {
            JsonObject data = new JsonObject();
            data.addProperty("code", CODE_GPS_OFF);
            this.callbackContext.error(data);
            return;
        }
        // isOPen repeats the GPS test, so this hint toast can only appear for requests with a type
        // other than 0, and only on the China edition.
        if (!isOPen(activity) && SystemService.getInstance().isChinaEdition()) {
            Toast.makeText(this.activity, "打开GPS定位更精准哦!", Toast.LENGTH_LONG).show();
        }
        // The map picker replaces live locating entirely; its answer arrives in onActivityResult,
        // not through the subscription below.
        if (isLocationMap) {
            Intent intent = new Intent(this.activity, SelectLocationActivity.class);
            if (searchKeyWord.size() > 0) {
                // Only the first keyword or category is forwarded; without any keyword a fixed
                // default keyword is sent.
                intent.putExtra("searchKeyWord", "" + searchKeyWord.get(0));
            } else {
                String s[] = {"商场"};
                intent.putExtra("searchKeyWord", "" + s[0]);
            }
            if (searchCategory.size() > 0) {
                intent.putExtra("searchCategory", "" + searchCategory.get(0));
            }
            // Non-positive or missing radii fall back to 250.
            intent.putExtra("searchRadius", searchRadius > 0 ? searchRadius : 250);
            // Request code 1 is the value onActivityResult matches to recognise this picker.
            this.activity.startActivityForResult(this, intent, 1);

            return;
        }


        // One update with no interval, so the stream is used for a single fix bounded by the
        // request's timeout.
        final LocationParams.Builder builder = new LocationParams.Builder()
                .setGecodingType(reverseGeocodingType)
                .setDistance(100.0F)
                .setInterval(0L)
                .setTimeout(timeout)
                .setGetCityCode(false)
                .setNumUpdate(1);
        // 0 selects AMAP and 1 selects BAIDU; 2 and every other value, including a missing
        // argument read as 0 only if the helper returns 0, fall through to GPS.
        if (locationType==0){
            builder.setLocationType(LocationParams.LocationType.AMAP);
        }else if (locationType==1){
            builder.setLocationType(LocationParams.LocationType.BAIDU);
        }else if (locationType==2){
            builder.setLocationType(LocationParams.LocationType.GPS);
        }else {
            builder.setLocationType(LocationParams.LocationType.GPS);
        }
        if (highAccuracy) {
            builder.setAccuracy(LocationAccuracy.HIGH);
        } else {
            builder.setAccuracy(LocationAccuracy.MEDIUM);
        }
        // Cancels any previous request first so its late result cannot answer this one's callback.
        this.disposeLocationSubscription();
        LocationParams params = builder.build();
        // The location stream is subscribed on an IO thread and results are delivered on the main
        // thread, where the callback and preference writes happen.
        Disposable locationDisposable = this.locationDisposable = LocationService.getInstance()
                .getLocationUpdates(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    throwable.printStackTrace();
                })
                .subscribe(new BaseLocationService.DefaultLocationDisposable() {
                               @Override
                               public void error(Throwable throwable) {
                                   if (throwable instanceof TimeoutException) {
                                       JsonObject data = new JsonObject();
                                       data.addProperty("code", CODE_TIMEOUT);
                                       LocationController.this.callbackContext.error(data);
                                   } else {
                                       JsonObject data = new JsonObject();
                                       data.addProperty("code", CODE_LOCATION_ERROR);
                                       LocationController.this.callbackContext.error(data);
                                   }
                                   LocationController.finishLocating(LocationController.this);
                               }

                               @Override
                               public void accept(BaseLocationService.LocationInfo locationInfo) {
                                   LocationController.notifyLocation(LocationController.this, locationInfo);
                                   LocationController.finishLocating(LocationController.this);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   if (throwable instanceof TimeoutException) {
                                       JsonObject data = new JsonObject();
                                       data.addProperty("code", CODE_TIMEOUT);
                                       LocationController.this.callbackContext.error(data);
                                   } else {
                                       JsonObject data = new JsonObject();
                                       data.addProperty("code", CODE_LOCATION_ERROR);
                                       LocationController.this.callbackContext.error(data);
                                   }
                                   LocationController.finishLocating(LocationController.this);
                               }
                           },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                            }
                        });
        this.disposables.add(locationDisposable);
    }

    /**
     * Turns a provider fix into the page's response, rejecting invalid fixes with
     * CODE_INVALID_LOCATION, and on success both caches and returns the response.
     */
    private void handleLocationResult(BaseLocationService.LocationInfo locationInfo) {
        int err = locationInfo.getType();
        // A type of -1 marks a failed fix from the provider; no coordinates are read in that case.
        if (err == -1) {
            JsonObject data = new JsonObject();
            data.addProperty("code", CODE_INVALID_LOCATION);
            this.callbackContext.error(data);
        } else {
            String locateSuccess = getString(R.string.locate_success);
            JsonObject response=new JsonObject();
            response.addProperty("message", locateSuccess);
            // The success payload's code carries the coordinate type, not one of the numeric codes
            // above.
            response.addProperty("code", locationInfo.getCoorType());
            JsonObject coords = new JsonObject();
            double latitude = locationInfo.getLatitude();
            double longitude = locationInfo.getLongitude();
            double altitude = locationInfo.getAltitude();
            float accuracy = locationInfo.getRadius();
            double heading =locationInfo. getDirection();
            double speed = locationInfo.getSpeed();
            long timestamp;
            //判断是否为合法（"yyyy-MM-dd HH:mm:ss"）的时间格式
            if (isLegalDate(locationInfo.getGpsTime().length(), locationInfo.getGpsTime(), "yyyy-MM-dd HH:mm:ss")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    timestamp = locationInfo.getGpsTime().isEmpty() ? System.currentTimeMillis() : sdf.parse(locationInfo.getGpsTime()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    // On a parse failure the timestamp becomes 0, which a later maximumAge check
                    // treats as very old.
                    timestamp = 0;
                }
            } else {
                // Non-date text is read as epoch milliseconds, and an empty GPS time falls back to
                // the current clock.
                timestamp = locationInfo.getGpsTime().isEmpty() ? System.currentTimeMillis() : Long.parseLong(locationInfo.getGpsTime()) ;
            }
            // Equal coordinates, such as 0.0 and 0.0 from an empty fix, are rejected.
            // String.valueOf switches to E notation for magnitudes below 0.001, so a latitude of
            // 0.0005 prints as 5.0E-4 and is rejected too.
            if (latitude == longitude || String.valueOf(latitude).indexOf("E")>0) {
                JsonObject data = new JsonObject();
                data.addProperty("code", CODE_INVALID_LOCATION);
                this.callbackContext.error(data);
            } else {
                coords.addProperty("latitude", latitude);
                coords.addProperty("longitude", longitude);
                coords.addProperty("altitude", altitude);
                coords.addProperty("accuracy", accuracy);
                // No vertical accuracy is available, so it is always reported as 0.
                coords.addProperty("altitudeAccuracy", 0d);
                coords.addProperty("heading", heading);
                coords.addProperty("speed", speed);
                response.add("coords", coords);
                response.addProperty("timestamp", timestamp);
                Activity activity = this.webView.getMundoActivity();
                JsonObject addressDetail = new JsonObject();
                String address = "";
                // The address string stays empty unless reverse geocoding was requested, while
                // addressDetail below is filled in either case.
                if (reverseGeocoding && locationInfo.getAddrStr() != null) {
                    address = locationInfo.getAddrStr();
                }
                // defaultString turns null parts into empty strings so every addressDetail key is
                // present.
                String city = StringUtils.defaultString(locationInfo.getCity());
                String district = StringUtils.defaultString(locationInfo.getDistrict());
                String province = StringUtils.defaultString(locationInfo.getProvince());
                String street = StringUtils.defaultString(locationInfo.getStreet());
                String streetNumber = StringUtils.defaultString(locationInfo.getStreetNumber());
                addressDetail.addProperty("city", city);
                addressDetail.addProperty("district", district);
                addressDetail.addProperty("province", province);
                addressDetail.addProperty("street", street);
                addressDetail.addProperty("streetNumber", streetNumber);
                response.addProperty("address", address);
                response.add("addressDetail", addressDetail);
                // The response is cached before the text clean-up below; commit writes
                // synchronously so an immediate next request already sees it.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putString("cachedLocation", response.toString());
                editor.commit();
                // Every occurrence of the text null is removed from the serialized JSON, including
                // inside string values, before JsonUtils parses it back for the callback.
                JsonObject jsonObject = JsonUtils.parseToJsonObject(response.toString().replace("null",""));
                this.callbackContext.success(jsonObject);
            }
        }
    }

    /**
     * Same GPS-provider test as isOPen, but using the web view's activity instead of a passed
     * context.
     */
    public boolean checkGpsStatus() {
        Activity activity = webView.getMundoActivity();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Reports success without stopping anything.
     */
    public void clearWatch(JsonObject clear){
        this.callbackContext.success();
    }

    public void getCurrentPosition(JsonObject getCurrentPosition){
        // Privacy consent for the Baidu client is set before each request so a Baidu-backed
        // provider can start.
        LocationClient.setAgreePrivacy(true);
        this.watching = false;
        this.startLocating(getCurrentPosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the map picker
        // started in startLocating.
        if (resultCode == Activity.RESULT_OK) {
            // Builds the same shape as a live fix, plus optional* fields for the picker's second
            // location; both timestamps are the current time.
            if (requestCode == 1) {
                String locateSuccess = getString(R.string.locate_success);
                JsonObject response=new JsonObject();
                response.addProperty("message", locateSuccess);
                // An empty code marks a picker result, unlike live fixes, which carry the
                // coordinate type.
                response.addProperty("code", "");

                JsonObject coords = new JsonObject();
                double latitude =data.getDoubleExtra("latitude",0);
                double longitude=data.getDoubleExtra("longitude",0);
                long timestamp = System.currentTimeMillis();
                // Same validity rule as live fixes; missing extras default to 0 for both
                // coordinates and are therefore rejected.
                if (latitude==longitude|| String.valueOf(latitude).indexOf("E")>0) {
                    JsonObject error = new JsonObject();
                    error.addProperty("code", CODE_INVALID_LOCATION);
                    this.callbackContext.error(error);
                    return;
                }else{
                    coords.addProperty("latitude", latitude);
                    coords.addProperty("longitude", longitude);
                }

                JsonObject optionalCoords = new JsonObject();
                double optionalLatitude =data.getDoubleExtra("optionalLatitude",0);
                double optionalLongitude=data.getDoubleExtra("optionalLongitude",0);
                // An invalid optional point, for example both extras missing and read as 0, falls
                // back to the primary coordinates instead of failing the request.
                if (optionalLatitude==optionalLongitude || String.valueOf(optionalLatitude).indexOf("E")>0) {
                    optionalLatitude =latitude;
                    optionalLongitude=longitude;
                }
                optionalCoords.addProperty("latitude", optionalLatitude);
                optionalCoords.addProperty("longitude", optionalLongitude);
                response.add("optionalCoords", optionalCoords);
                response.add("coords", coords);
                response.addProperty("optionalTimestamp", timestamp);
                response.addProperty("timestamp", timestamp);
                JsonObject addressDetail = new JsonObject();

                String city= data.getStringExtra("city");
                String province= data.getStringExtra("province");
                String streetNumber= data.getStringExtra("streetNumber");
                String address= data.getStringExtra("address");
                addressDetail.addProperty("city", city);
                addressDetail.addProperty("province", province);
                // district and street are always sent empty for picker results; null extras are
                // added as they come.
                addressDetail.addProperty("streetNumber", streetNumber);
                addressDetail.addProperty("district", "");
                addressDetail.addProperty("street", "");
                JsonObject optionalAddressDetail = new JsonObject();

                String optionalCity= data.getStringExtra("optionalCity");
                String optionalProvince= data.getStringExtra("optionalProvince");
                String optionalStreetNumber= data.getStringExtra("optionalStreetNumber");
                String optionalAddress= data.getStringExtra("optionalAddress");
                optionalAddressDetail.addProperty("city", optionalCity);
                optionalAddressDetail.addProperty("province", optionalProvince);
                optionalAddressDetail.addProperty("streetNumber", optionalStreetNumber);
                optionalAddressDetail.addProperty("district", "");
                optionalAddressDetail.addProperty("street", "");
                response.addProperty("optionalAddress", optionalAddress);
                response.add("optionalAddressDetail", optionalAddressDetail);
                response.addProperty("address", address);
                response.add("addressDetail", addressDetail);
                JsonObject jsonObject = JsonUtils.parseToJsonObject(response.toString().replace("null",""));
                this.callbackContext.success(jsonObject);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 1) {
                JsonObject error = new JsonObject();
                error.addProperty("code", CODE_CANCELLED);
                this.callbackContext.error(error);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.reverseGeocoding = false;
        this.handler = null;
        this.watching = false;
        this.requestType = 0;
        if (locationDisposable != null && !locationDisposable.isDisposed()){
            this.locationDisposable.dispose();
        }
        for (Disposable dis : this.disposables){
            if (!dis.isDisposed()){
                dis.dispose();
            }
        }
    }

    /**
     * Only sets the flag; no locating starts and no callback is sent.
     */
    public void watchPosition(JsonObject watchPosition){
        this.watching = true;
        return ;
    }
}
