/*
 * Reads values by key from the application's manifest meta-data bundle. The typed accessors cast
 * or convert the raw object that getMetaData returns.
 */
package com.brarara.wcs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestMetaDataUtils {

	private static Object getMetaData(Context context, String keyName) {
		Object value = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// Bundle.get yields null for a missing key, and a swallowed NameNotFoundException for
			// the app's own package also leaves null.
			value = bundle.get(keyName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return value;
	}

	public static int getInt(Context context, String keyName) {
		// The key must hold an integer, because the result is cast to Integer and then unboxed.
		return (Integer) getMetaData(context, keyName);
	}

	public static String getString(Context context, String keyName) {
		// String.valueOf turns a missing value into the text "null" rather than null, and a number
		// into its decimal text.
		return String.valueOf(getMetaData(context, keyName));
	}

	public static Boolean getBoolean(Context context, String keyName) {
		return (Boolean) getMetaData(context, keyName);
	}

	public static Object get(Context context, String keyName) {
		return getMetaData(context, keyName);
	}
}
