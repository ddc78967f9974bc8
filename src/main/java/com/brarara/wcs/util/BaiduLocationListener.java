/*
 * Saves each non-null location fix from the Baidu map SDK into the default shared preferences,
 * overwriting the previous values so that only the latest position is kept.
 */
package com.brarara.wcs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.baidu.mapapi.LocationListener;

public class BaiduLocationListener implements LocationListener {
	
	private Context context;
	
	public BaiduLocationListener(Context context) {
		this.context = context;
	}

	@Override
	public void onLocationChanged(Location location) {
		
		if (location != null) {
			this.saveLocation(location);
		} 
	}
	
	
	private void saveLocation(Location location){
		double longitude = location.getLongitude();
		double latitude = location.getLatitude();
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);  
		SharedPreferences.Editor editor = preferences.edit();  
		// Both coordinates are stored as decimal strings under fixed keys, with latitude under
		// lastLocationLan, so readers must parse them back into doubles.
		editor.putString("lastLocationLan", String.valueOf(latitude));
		editor.putString("lastLocationLong", String.valueOf(longitude));
		// commit() writes synchronously on the calling thread, so the values are on disk before
		// the callback returns.
		editor.commit();
	}

}
