/*
 * Asks the user whether to switch from the current city to a target city and saves the choice.
 * setupView builds the message from three resource fragments around the two display names,
 * swapping in localized names on the Cambodia edition in the "km" language. Confirming stores the
 * target city id as selected in LocationService, then either opens MainActivity on the first
 * setting or reports RESULT_OK, and finally finishes the host with a slide-out animation;
 * cancelling only closes the dialog.
 */
package com.brarara.wcs.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.NationalLocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.SpUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.util.system.ActivityUtility;

public class CheckCityOnStartDialog extends AlertDialog.Builder {
	private BaseWebViewActivity activity;
	private City targetCity;
	private City currentCity;
	private boolean dismissOnStart = true;

	public CheckCityOnStartDialog(BaseWebViewActivity activity,
			City targetCity, City currentCity, boolean dismissOnStart) {
		super(activity);
		this.activity = activity;
		this.targetCity = targetCity;
		this.currentCity = currentCity;
		this.dismissOnStart = dismissOnStart;
		setupView();
	}

	/**
	 * Static accessors used by the anonymous listener to read the target city and host activity.
	 */
	public static City getTargetCity(CheckCityOnStartDialog dialog) {
		return dialog.targetCity;
	}

	public static BaseWebViewActivity getActivity(CheckCityOnStartDialog dialog) {
		return dialog.activity;
	}

	private void setupView() {
		setCancelable(false);
		LocationService locationService = LocationService.getInstance();
		String targetCityName = locationService.getDisplayCityName(this.targetCity);
		String currentCityName = locationService.getDisplayCityName(this.currentCity);
		if ((SystemService.getInstance().isCambodiaEdition())
				&& (SystemService.getInstance().getLanguage().equals("km"))) {
			// Any lookup failure is printed and the names are left as they stand; if the second
			// lookup throws, the target name is already localized while the current one is not.
			try {
				targetCityName = NationalLocationService.getInstance()
						.getCityByCityName(targetCityName).getLocalizedName();
				currentCityName = NationalLocationService.getInstance()
						.getCityByCityName(currentCityName).getLocalizedName();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The message reads msg_loc1, current city, msg_loc2, target city, msg_loc3 in that order.
		StringBuffer msgSB = new StringBuffer(256);
		msgSB.append(getContext().getResources().getString(R.string.msg_loc1));
		msgSB.append(currentCityName);
		msgSB.append(getContext().getResources().getString(R.string.msg_loc2));
		msgSB.append(targetCityName);
		msgSB.append(getContext().getResources().getString(R.string.msg_loc3));
		setMessage(msgSB.toString());
		setPositiveButton(getContext().getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						LocationService.getInstance().setSelectedCity(
								CheckCityOnStartDialog.getTargetCity(
										CheckCityOnStartDialog.this)
										.getCityId());
						// On the first setting (the default is true), open MainActivity. Otherwise
						// report RESULT_OK to the caller.
						if (SpUtils.decodeBoolean(
								"firstSetting", true)) {
							ActivityUtility.switchTo(CheckCityOnStartDialog
									.getActivity(CheckCityOnStartDialog.this),
									MainActivity.class);
							// Written after switching so that later confirmations take the
							// RESULT_OK branch instead of opening MainActivity again.
							SpUtils.encode(
									"firstSetting", false);
						} else {
							CheckCityOnStartDialog.getActivity(
									CheckCityOnStartDialog.this).setResult(Activity.RESULT_OK);
						}
						CheckCityOnStartDialog.getActivity(
								CheckCityOnStartDialog.this).finish();
						// Called right after finish so the host leaves with the hide-from-bottom
						// animation instead of the default one.
						CheckCityOnStartDialog.getActivity(
								CheckCityOnStartDialog.this).overridePendingTransition(
								R.anim.anim_nothing,
								R.anim.anim_hide_from_bottom);
					}
				});
		setNegativeButton(getContext().getResources()
				.getString(R.string.menu_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
	}
}
