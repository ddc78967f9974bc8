/*
 * Reports to the web page, through the callback, whether Wi-Fi is enabled.
 */
package com.valbetia.mundo.controller;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;

public class NetworkController extends MundoController {
	protected static final String	TAG			= "NetworkController";

	/**
	 * Replies with {"isWifiEnabled": true or false}, as reported by Connectivity for the activity
	 * context.
	 */
	public void isWifiEnabled(JsonObject params) {
		Activity activity = webView.getMundoActivity();
		boolean isOpen = Connectivity.isWifiEnabled(activity);
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("isWifiEnabled", isOpen);
		callbackContext.success(jsonObject);
	}
}
