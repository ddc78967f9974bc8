/*
 * Starts a QR/barcode scanning activity for a web-view request and reports its outcome back
 * through the controller's callback context. scanCode reads "type" and "loadFromAlbum" from the
 * JSON params and puts them on the intent as extras. It launches the scanner through MundoActivity
 * with request code 1001, passing itself so the result comes back to onActivityResult. That method
 * then answers with either a {code, type} object or an empty error object.
 */
package com.valbetia.mundo.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.valbetia.mundo.MundoActivity;

import net.sourceforge.zbar.QrcodeCameraActivity;

public class CodeController extends MundoController {
	protected static final String logTag = "ScanqrcodeController";

	/**
	 * Nothing is started and no callback is sent when the host activity is not a MundoActivity, or
	 * when the scanner is already the top activity.
	 */
	public void scanCode(JsonObject params) {
		int type = JsonUtil.jsonElementToInteger(params.get("type"));
		boolean loadFromAlbum = JsonUtil.jsonElementToBoolean(params
				.get("loadFromAlbum"));
		Activity mundoActivity = webView.getMundoActivity();
		Intent intent = new Intent(mundoActivity, QrcodeCameraActivity.class);
		intent.putExtra("scanType", type);
		intent.putExtra("loadFromAlbum", loadFromAlbum);
		if (mundoActivity instanceof MundoActivity) {
			ActivityManager am = (ActivityManager) mundoActivity
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Reads the class name of the top activity in the most recently running task, so the
			// check below matches any class whose name contains "QrcodeCamera".
			ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
			ComponentName cn = info.topActivity;
			// Do not start the scanner again if it is already on top
			if (!cn.getClassName().contains("QrcodeCamera")) {
				((MundoActivity) mundoActivity).startActivityForResult(this,
						intent, 1001);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any non-OK result, such as a user cancel, reports an empty JSON object as an error
		// whatever the request code; an OK result with another request code sends nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001:
				String result = intent.getStringExtra("scanQrCodeResult");
				// The type is -1 when the scanner did not put a "codeType" extra on the result.
				int type = intent.getIntExtra("codeType", -1);
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("code", result);
				jsonObject.addProperty("type", type);
				callbackContext.success(jsonObject);
				break;
			default:
				break;
			}
		} else {
			JsonObject jsonObject = new JsonObject();
			callbackContext.error(jsonObject);
		}
	}

}
