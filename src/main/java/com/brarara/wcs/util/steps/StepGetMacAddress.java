/*
 * Records the device's Wi-Fi MAC address as the step's answer as soon as the step is initialised,
 * with no user input. When the reported address is null, a fixed explanatory sentence is stored
 * instead. Nothing is restored from history, and nothing is disabled, because the step has no
 * controls.
 */
package com.brarara.wcs.util.steps;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonObject;
import com.brarara.wcs.AnswerQuestionActivity;
import com.brarara.wcs.R;

public class StepGetMacAddress extends TaskStepBase {

	public StepGetMacAddress(AnswerQuestionActivity activity,
			JsonObject question, int taskType, JsonObject historyAnswer,
			int stepSequence, int orderIndex) {
		super(activity, question, R.layout.taskstep_get_mac_address_template, taskType, historyAnswer, stepSequence,
				orderIndex);
	}

	@Override
	protected void initStep() {
		activity.getListViews().add(stepView);
		
		// This runs during initStep, so the answer is set before any history restore could happen.
		createWebViewClient();
	}

	private void createWebViewClient() {
		//获取wifi服务
		WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);		
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();
		if (macAddress == null) {
			macAddress = "Device don't have mac address or wi-fi is disabled";
		}
		setValue(macAddress);
	}
	
	@Override
	protected void restoreHistoryAnswer() {
	}

	@Override
	protected void bindStepEvents() {
	}
}
