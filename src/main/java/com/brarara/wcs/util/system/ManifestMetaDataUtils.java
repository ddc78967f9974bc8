/*
 * Reads values declared as meta-data in the application's own manifest entry, looked up by name.
 * The typed getters cast the raw value, so getInt fails on a missing or non-integer value,
 * getBoolean returns null when the value is missing, and getString gives "null".
 */
package com.brarara.wcs.util.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestMetaDataUtils {

	private static Object getMetaDataValue(Context context, String name) {
		Object value = null;
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			// Without GET_META_DATA, metaData is not filled in.
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			value = applicationInfo.metaData.get(name);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name yields null rather than an exception.
			return null;
		}
		return value;
	}

	public static Object get(Context context, String name) {
		return getMetaDataValue(context, name);
	}

	public static Boolean getBoolean(Context context, String name) {
		return (Boolean) getMetaDataValue(context, name);
	}

	public static int getInt(Context context, String name) {
		return (Integer) getMetaDataValue(context, name);
	}

	public static String getString(Context context, String name) {
		return String.valueOf(getMetaDataValue(context, name));
	}
}
