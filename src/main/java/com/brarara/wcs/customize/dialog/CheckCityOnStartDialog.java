/*
 * Shows a non-cancelable prompt asking whether to switch to the city found by location lookup.
 * Choosing to switch looks the city up by name in the local city table. It then writes the city's
 * id and name to default shared preferences under both the current and the selected keys, and
 * posts the new city id to the server when the user is logged in. After that it refreshes the home
 * project list and the left menu's city info. Declining stores false under the "seitchCityAlert"
 * preference.
 */
package com.brarara.wcs.customize.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brarara.wcs.HomeActivity;
import com.brarara.wcs.entity.City;
import com.brarara.wcs.entity.LabawcsApp;
import com.brarara.wcs.http.AsyncHttpResponseHandlerNoDialogWrapper;
import com.brarara.wcs.http.HttpUtil;
import com.brarara.wcs.sqlite.CityDataSource;
import com.brarara.wcs.util.AndroidUtil;
import com.brarara.common.SharedPrefsUtils;
import com.loopj.android.http.RequestParams;

public class CheckCityOnStartDialog extends AlertDialog.Builder {
	private HomeActivity homeActivity;
	private String locatedCityName;

	public CheckCityOnStartDialog(HomeActivity activity, String baiduCityName) {
		super(activity);
		this.homeActivity = activity;
		this.locatedCityName = baiduCityName;
		initDialog();
	}

	private void initDialog() {
		// Back press cannot close a non-cancelable dialog, so the user has to pick one of the two
		// buttons.
		this.setCancelable(false);
		this.setMessage("您当前GPS定位城市为\"" + locatedCityName + "\",是否切换到定位城市?");
		this.setPositiveButton("切换", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				switchToLocatedCity();
				// The left menu fragment may not exist yet, so its city info is refreshed only
				// when it is present.
				if (homeActivity.getLeftMenuFragment() != null) {
					homeActivity.getLeftMenuFragment().refreshCityInfo();
				}
			}
		});

		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				SharedPrefsUtils.setBooleanPreference(homeActivity,
						"seitchCityAlert", false);
			}
		});
	}

	/**
	 * 切换到定位城市
	 */
	private void switchToLocatedCity() {
		CityDataSource datasource = new CityDataSource(homeActivity);
		datasource.open();
		// The lookup is by exact name. If the located name is not in the table, city is null and
		// no preference or server update happens, but the project list is still refreshed below.
		City city = datasource.getCityByCityName(locatedCityName);
		datasource.close();

		if (city != null) {
			// The current and selected keys get the same id and name, so they agree after the
			// switch.
			SharedPreferences appSharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(homeActivity);
			SharedPreferences.Editor editor = appSharedPrefs.edit();
			editor.putLong("cityId", city.getCityId());
			editor.putLong("selectCityId", city.getCityId());
			editor.putString("cityName", locatedCityName);
			editor.putString("selectCityName", locatedCityName);
			editor.commit();

			boolean isLogin = AndroidUtil.isLogin(homeActivity);

			// The server's city for the customer is updated only for a logged-in user, and a
			// successful response is ignored.
			if (isLogin) {
				String url = ((LabawcsApp) homeActivity.getApplication()).getHttpUrl("1/customers/updateCityId");
				RequestParams requestParams = new RequestParams();
				requestParams.put("cityId", city.getCityId());
				HttpUtil.postWithHeaders(url, requestParams, homeActivity.getApplication(),
						new AsyncHttpResponseHandlerNoDialogWrapper(homeActivity) {
							@Override
							public void onSuccessHandledException(String content) {

							}
						});
			}
		}
		// This runs whether or not a matching city was found.
		homeActivity.getHomeFragment().refreshProject();
	}
}
