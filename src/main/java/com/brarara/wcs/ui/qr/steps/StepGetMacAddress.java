/*
 * A form step that needs no user input: as soon as its view is built it reads the Wi-Fi MAC
 * address and makes that the answer. When no address is available, a fixed message is stored
 * instead. Restoring and disabling do nothing, so each build reads the address again.
 */
package com.brarara.wcs.ui.qr.steps;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.OldTaskWorkingActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;

public class StepGetMacAddress extends TaskStepBase {
	
	public StepGetMacAddress(OldTaskWorkingActivity taskWorkingActivity, JsonObject jsonObject,
			SuperTaskWorkingActivity.AQType aqType, JsonObject historyAnswer, int sequenceNumber, int taskType) {
		super(taskWorkingActivity, jsonObject, R.layout.taskstep_get_mac_address_template, aqType, historyAnswer, sequenceNumber,
				taskType);
	}

	@Override
	protected void initView() {
		
		activity.getListViews().add(stepView);
		createPageFinishedClient();
	}
	
	private void createPageFinishedClient() {

		WifiManager manager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		// getMacAddress can return null, and the following check turns that case into a readable
		// answer, so the answer is never null.
		String macAddress = info.getMacAddress();
		if (macAddress == null)
			macAddress = "Device don't have mac address or wi-fi is disabled";
		setValue(macAddress);
	}
	

	@Override
	protected void loadSavedAnswer() {

	}

	@Override
	protected void disableInput() {

	}

}
