/*
 * Reports device facts to the web layer. getDeviceInfo collects the ANDROID_ID, OS release,
 * platform name and model into one JSON object and sends it through the callback context. Other
 * public methods return single device properties. Two static helpers work from any Context: one
 * derives an identifier from telephony and settings values, and one reads the Wi-Fi MAC address.
 */
package com.valbetia.mundo.controller;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

import java.util.TimeZone;
import java.util.UUID;

public class DeviceController extends MundoController {

	// The Android platform
    private static final String ANDROID_PLATFORM = "Android";
    // The Amazon Fire OS platform
    private static final String AMAZON_FIREOS_PLATFORM = "amazon-fireos";
    // The Amazon device manufacturer
    private static final String AMAZON_DEVICE = "Amazon";
    
	protected static final String logTag = "DeviceController";
	
	public static String deviceId;//设备号
	public static String deviceName;//设备名称
	
	public void getDeviceInfo(JsonObject params)
	{
		JsonObject deviceInfo=new JsonObject();
		deviceInfo.addProperty("uuid", getUuid(webView.getMundoActivity()));
		deviceInfo.addProperty("version", this.getOSVersion());
		deviceInfo.addProperty("platform", this.getPlatform());
		deviceInfo.addProperty("model", this.getModel());
		callbackContext.success(deviceInfo);
	}

	/**
	 * Builds a UUID whose upper 64 bits are the ANDROID_ID string's hash and whose lower 64 bits
	 * combine the device id hash, shifted left 32, with the SIM serial hash. For example, hashes 1
	 * and 2 give 0x0000000100000002.
	 */
	public static String getAndriodDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Prepending "" turns a null result into the string "null", so the hashCode calls below
		// still get a non-null string.
		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();

		String androidId = "" + android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();

	}

	public static String getMacAddress(Context context) {
		WifiManager wimanager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wimanager.getConnectionInfo().getMacAddress();

	}

	/**
	 * Returns "amazon-fireos" only when the manufacturer matches exactly, and "Android" for every
	 * other device.
	 */
	public String getPlatform() {
		String platform;
		if (isAmazonDevice()) {
			platform = DeviceController.AMAZON_FIREOS_PLATFORM;
		} else {
			platform = DeviceController.ANDROID_PLATFORM;
		}
		return platform;
	}
    
	/**
	 * Returns the unique identifier of the device
	 */
	public String getUuid(Activity activity) {
	    return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public String getModel() {
	    return android.os.Build.MODEL;
	}
	    	
	public String getProductName() {
	    return android.os.Build.PRODUCT;
	}
	    	
	public String getOSVersion() {
	    return android.os.Build.VERSION.RELEASE;
	}
	    	
	/**
	 * Returns the API level as a string.
	 */
	public String getSDKVersion() {
	    @SuppressWarnings("deprecation")
	    String sdkversion = android.os.Build.VERSION.SDK;
	    return sdkversion;
	}
	    	
	public String getTimeZoneID() {
	    TimeZone tz = TimeZone.getDefault();
	    return (tz.getID());
	}
	
	/**
	 * Function to check if the device is manufactured by Amazon
	 */
	public boolean isAmazonDevice() {
	    // The comparison is case-sensitive, so a manufacturer string of "amazon" returns false.
	    if (Build.MANUFACTURER.equals(AMAZON_DEVICE)) {
	        return true;
	    }
	    return false;
	}

}
