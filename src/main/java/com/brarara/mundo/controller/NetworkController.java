/*
 * Answers the page's isWifiEnabled call with {"isWifiEnabled": true or false}, read through
 * Connectivity using the web view's activity.
 */
package com.brarara.mundo.controller;

import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;

public class NetworkController extends MundoController {
    public static final String TAG = "NetworkController";

    public void isWifiEnabled(JsonObject object) {
        boolean wifi = Connectivity.isWifiEnabled(webView.getMundoActivity());
        JsonObject result = new JsonObject();
        result.addProperty("isWifiEnabled", wifi);
        callbackContext.success(result);

    }

}
