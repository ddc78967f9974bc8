/*
 * Answers location requests from the web page through callbackContext, replying with a cached
 * result, an error object holding a numeric code, or a JSON object with coords, a timestamp and,
 * when one is found, an address. getCurrentPosition clears the watch flag and passes params to
 * requestLocation. requestLocation checks permission, tries the cached result, checks providers,
 * arms an optional timeout and subscribes to LocationService in a mode chosen from type and
 * enableHighAccuracy. Each subscriber ends in handleLocation, which either reverse-geocodes
 * through a GeoCoder created on demand or takes the address from the fix itself, then replies. The
 * requesting flag, the timeout handler and geoCoder are shared by the request, the timeout and the
 * geocoder listener, and finishRequest or onTimeout clears them when a reply goes out.
 */
package com.valbetia.mundo.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.persistence.service.LocationService;

import org.apache.commons.lang3.StringUtils;

public class LocationController extends MundoController {
	/**
	 * Compared with the params "type" value. Any other type passes the provider check and arms the
	 * timeout, but starts no location request.
	 */
	private static final int			MODE_HIGH_ACCURACY		= 1;
	private static final int			MODE_DEVICE_SENSORS		= 0;
	/**
	 * Sent as the "code" property of the error object passed to callbackContext.error.
	 */
	private static final int			CODE_UNAVAILABLE		= 1;
	private static final int			CODE_GEOCODE_FAILED		= 2;
	private static final int			CODE_TIMEOUT			= 3;
	/**
	 * Key in the default shared preferences where the last high-accuracy result is stored as a
	 * JSON string.
	 */
	private static final String			PREF_CACHED_LOCATION	= "cachedLocation";
	private static final String			TAG						= "LocationController";
	private Handler						timeoutHandler;
	private Runnable					timeoutRunnable;
	/**
	 * Taken from params on each request and only read in device-sensor mode.
	 */
	private boolean						reverseGeocoding;
	private GeoCoder					geoCoder;
	/**
	 * True from the start of a request until finishRequest or onTimeout. The geocoder listener
	 * reads it to tell whether the timeout has already answered.
	 */
	private boolean						requesting				= false;
	private boolean						watching				= false;
	private int							locationType			= MODE_DEVICE_SENSORS;

	public void getCurrentPosition(JsonObject params) {
		watching = false;
		requesting = true;
		requestLocation(params);
	}

	public void watchPosition(JsonObject params) {
		watching = true;
		requesting = true;
	}

	public void clearWatch(JsonObject params) {
		callbackContext.success();
	}

	/**
	 * Each early return sends exactly one reply: an error for missing permission or disabled
	 * providers, or the cached object.
	 */
	private void requestLocation(JsonObject params) {
		// 判断是否具有定位权限
		if (!hasLocationPermission()) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("code", CODE_UNAVAILABLE);
			callbackContext.error(jsonObject);
			return;
		}
		Activity activity = webView.getMundoActivity();
		locationType = JsonUtil.jsonElementToInteger(params.get("type"));
		reverseGeocoding = JsonUtil.jsonElementToBoolean(params.get("reverseGeocoding"));
		boolean enableHighAccuracy = JsonUtil.jsonElementToBoolean(params.get("enableHighAccuracy"));
		int timeout = JsonUtil.jsonElementToInteger(params.get("timeout"));
		long maximumAge = JsonUtil.jsonElementToLong(params.get("maximumAge"));
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// 读取Cache中缓存的地址数据
		String locationJson = preferences.getString(PREF_CACHED_LOCATION, StringUtils.EMPTY);
		// A maximumAge of 0 skips the cache. With maximumAge 30000 and a cached timestamp 10000 ms
		// old, the interval 10000 is within range, so the stored object is returned without arming
		// a timeout or touching LocationService. The cache is written only by the high-accuracy
		// path, but it is read for either type.
		if (maximumAge != 0 && StringUtils.isNotEmpty(locationJson)) {
			JsonObject locationJsonObject = new JsonParser().parse(locationJson).getAsJsonObject();
			long timestamp = JsonUtil.jsonElementToLong(locationJsonObject.get("timestamp"));
			long currentTimeMillis = System.currentTimeMillis();
			long interval = currentTimeMillis - timestamp;
			if (interval <= maximumAge) {
				callbackContext.success(locationJsonObject);
				return;
			}
		}
		// 判断当前位置获取类型时，先判断用户GPS访问是否开启，未开是则返回Error类型为CODE_UNAVAILABLE
		boolean isOpenGPS = isGpsEnabled(activity);
		// isGpsEnabled is true if either the GPS or the network provider is on. So this fails only
		// when both are off and device-sensor mode was asked for; high-accuracy mode goes ahead
		// either way.
		if (!isOpenGPS && locationType == MODE_DEVICE_SENSORS) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("code", CODE_UNAVAILABLE);
			callbackContext.error(jsonObject);
			return;
		} else {
			// A timeout of -1 disables the timer; any other value is a delay in milliseconds for
			// postDelayed. The no-argument Handler binds to the calling thread's looper.
			if (timeout != -1) {
				timeoutRunnable = () -> onTimeout();
				timeoutHandler = new Handler();
				timeoutHandler.postDelayed(timeoutRunnable, timeout);
			}
			if (locationType == MODE_DEVICE_SENSORS) {
				// All three subscribers route to handleLocation. Only the LocationMode passed to
				// the service differs.
				LocationService.getInstance().requestLocation(LocationClientOption.LocationMode.Device_Sensors).subscribe(location -> onCurrentLocation((BDLocation) location));
			} else if (MODE_HIGH_ACCURACY == locationType) {
				if (enableHighAccuracy) {
					LocationService.getInstance().requestLocation(LocationClientOption.LocationMode.Hight_Accuracy).subscribe(location -> onWatchedLocation((BDLocation) location));
				} else {
					LocationService.getInstance().requestLocation(LocationClientOption.LocationMode.Battery_Saving).subscribe(location -> onLocationResult((BDLocation) location));
				}
				if (watching) {
				}
			}
		}
	}

	/**
	 * Clearing requesting makes a geocode result that arrives later answer with CODE_TIMEOUT
	 * instead of an address. Destroying geoCoder makes the next geocode create a new instance.
	 */
	final void onTimeout() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("code", CODE_TIMEOUT);
		callbackContext.error(jsonObject);
		requesting = false;
		if (geoCoder != null) {
			geoCoder.destroy();
			geoCoder = null;
		}
	}

	/**
	 * Removes the pending timeout so it cannot fire after a successful reply.
	 */
	private void finishRequest() {
		if (timeoutHandler != null && timeoutRunnable != null) {
			timeoutHandler.removeCallbacks(timeoutRunnable);
		}
		requesting = false;
	}

	final void onCurrentLocation(BDLocation bdLocation) {
		handleLocation(bdLocation);
	}

	final void onWatchedLocation(BDLocation bdLocation) {
		handleLocation(bdLocation);
	}

	private void onLocationResult(BDLocation bdLocation) {
		handleLocation(bdLocation);
	}

	/**
	 * Converts the fix from GPS coordinates into the map SDK's coordinate system before querying.
	 * Expects geoCoder to be non-null, which handleLocation ensures, and installs a fresh listener
	 * that captures this request's result object.
	 */
	private void reverseGeocode(double latitude, double longitude, JsonObject locationJsonObject) {
		LatLng latLng = new LatLng(latitude, longitude);
		CoordinateConverter coordinateConverter = new CoordinateConverter();
		coordinateConverter.from(CoordinateConverter.CoordType.GPS);
		coordinateConverter.coord(latLng);
		LatLng targetLocation = coordinateConverter.convert();
		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		option.location(targetLocation);
		OnGetGeoCoderResultListener listener = createGeoCodeListener(locationJsonObject);
		geoCoder.setOnGetGeoCodeResultListener(listener);
		geoCoder.reverseGeoCode(option);
	}

	/**
	 * The timestamp is the time of handling, not the time of the fix. altitudeAccuracy is always
	 * 0, and "code" holds the coordinate-type string reported by the fix.
	 */
	private void handleLocation(BDLocation bdLocation) {
		JsonObject locationJsonObject = new JsonObject();
		locationJsonObject.addProperty("message", "定位成功");
		locationJsonObject.addProperty("code", bdLocation.getCoorType());
		JsonObject coords = new JsonObject();
		double latitude = bdLocation.getLatitude(); // 纬度
		double longitude = bdLocation.getLongitude(); // 经度
		double altitude = bdLocation.getAltitude(); // 海拔
		float accuracy = bdLocation.getRadius(); // 精度
		double altitudeAccuracy = 0; // 海拔精度未知
		double heading = bdLocation.getDirection();
		double speed = bdLocation.getSpeed();
		long timestamp = System.currentTimeMillis();
		coords.addProperty("latitude", latitude);
		coords.addProperty("longitude", longitude);
		coords.addProperty("altitude", altitude);
		coords.addProperty("accuracy", accuracy);
		coords.addProperty("altitudeAccuracy", altitudeAccuracy);
		coords.addProperty("heading", heading);
		coords.addProperty("speed", speed);
		locationJsonObject.add("coords", coords);
		locationJsonObject.addProperty("timestamp", timestamp);
		Activity activity = webView.getMundoActivity();
		// The device-sensor path with geocoding does not call finishRequest here. The listener
		// replies and cancels the timeout once the asynchronous geocode returns.
		if (locationType == MODE_DEVICE_SENSORS) {
			if (reverseGeocoding) {
				if (geoCoder == null) {
					geoCoder = GeoCoder.newInstance();
				}
				reverseGeocode(latitude, longitude, locationJsonObject);
			} else {
				finishRequest();
				callbackContext.success(locationJsonObject);
			}
		} else if (MODE_HIGH_ACCURACY == locationType) {
			// The high-accuracy path fills the address fields from the fix itself. It commits the
			// result synchronously to preferences before replying, so the next request with a
			// nonzero maximumAge can reuse it.
			String address = bdLocation.getAddrStr();
			JsonObject addressDetail = new JsonObject();
			String city = bdLocation.getCity();
			String district = bdLocation.getDistrict();
			String province = bdLocation.getProvince();
			String street = bdLocation.getStreet();
			String streetNumber = bdLocation.getStreetNumber();
			addressDetail.addProperty("city", city);
			addressDetail.addProperty("district", district);
			addressDetail.addProperty("province", province);
			addressDetail.addProperty("street", street);
			addressDetail.addProperty("streetNumber", streetNumber);
			locationJsonObject.addProperty("address", address);
			locationJsonObject.add("addressDetail", addressDetail);
			// 将返回结果存入Preference中的Cache中
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(PREF_CACHED_LOCATION, locationJsonObject.toString());
			editor.commit();
			finishRequest();
			callbackContext.success(locationJsonObject);
		}
	}

	/**
	 * 获取用户位置时的逆地址编码搜寻监听器
	 * 
	 * @param locationJsonObject
	 * @return
	 */
	private OnGetGeoCoderResultListener createGeoCodeListener(JsonObject locationJsonObject) {
		return new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
				}
				if (geoCoder != null) {
					geoCoder.destroy();
					geoCoder = null;
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// If requesting is false, onTimeout has already replied and destroyed geoCoder, so
				// this returns at once with another CODE_TIMEOUT error.
				if (!requesting) {
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("code", CODE_TIMEOUT);
					callbackContext.error(jsonObject);
					return;
				}
				// A null result or any error status replies CODE_GEOCODE_FAILED. In both outcomes
				// finishRequest then cancels the timeout and geoCoder is destroyed.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					// 详情检索失败
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("code", CODE_GEOCODE_FAILED);
					callbackContext.error(jsonObject);
				} else {
					JsonObject addressDetail = new JsonObject();
					ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
					String city = addressComponent.city;
					String district = addressComponent.district;
					String province = addressComponent.province;
					String street = addressComponent.street;
					String streetNumber = addressComponent.streetNumber;
					String address = result.getAddress();
					addressDetail.addProperty("city", city);
					addressDetail.addProperty("district", district);
					addressDetail.addProperty("province", province);
					addressDetail.addProperty("street", street);
					addressDetail.addProperty("streetNumber", streetNumber);
					locationJsonObject.addProperty("address", address);
					locationJsonObject.add("addressDetail", addressDetail);
					callbackContext.success(locationJsonObject);
				}
				finishRequest();
				if (geoCoder != null) {
					geoCoder.destroy();
					geoCoder = null;
				}
			}
		};
	}

	/**
	 * Returns true when either the GPS or the network provider is enabled.
	 */
	private boolean isGpsEnabled(Context context) {
		LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		boolean isOpenGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isOpenNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return isOpenGPS || isOpenNetwork;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy has dropped webView and callbackContext, and resets the
		// request state to its field defaults.
		reverseGeocoding = false;
		timeoutHandler = null;
		timeoutRunnable = null;
		requesting = false;
		watching = false;
		locationType = MODE_DEVICE_SENSORS;
	}

	/**
	 * Checks only ACCESS_FINE_LOCATION, so index 0 of the one-element result is the answer.
	 */
	private boolean hasLocationPermission() {
		Activity activity = webView.getMundoActivity();
		String[] requestPermission = { Manifest.permission.ACCESS_FINE_LOCATION };
		return getPermissionsGranted(activity, requestPermission)[0];
	}

	/**
	 * The result array is parallel to perms: each entry is true only when
	 * checkCallingOrSelfPermission reports PERMISSION_GRANTED. An empty perms gives an empty
	 * array.
	 */
	public boolean[] getPermissionsGranted(Context context, String[] perms) {
		boolean[] permissions = new boolean[perms.length];
		for (int x = 0; x < perms.length; x++) {
			int permission = context.checkCallingOrSelfPermission(perms[x]);
			permissions[x] = permission == PackageManager.PERMISSION_GRANTED;
		}
		return permissions;
	}
}
