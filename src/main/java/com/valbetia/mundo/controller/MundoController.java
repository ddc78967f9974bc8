/*
 * Base class for bridge controllers. An action name and a JSON argument list arrive through
 * execute, which parses a raw string into a JsonArray, wraps it in MundoArgs and calls the public
 * method of the same name by reflection. webView and callbackContext are set through the setters
 * before actions run; subclasses reply through callbackContext, and onDestroy drops both
 * references.
 */
package com.valbetia.mundo.controller;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.valbetia.mundo.core.CallbackContext;
import com.valbetia.mundo.core.MundoArgs;
import com.valbetia.mundo.core.MundoWebView;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.json.JSONException;

public class MundoController {
	private static final String			TAG			= "MundoController";
	protected MundoWebView		webView;
	protected CallbackContext	callbackContext;

	protected void onInit() {
	}

	public boolean execute(String action, String rawArgs) throws JSONException {
		JsonArray args = new JsonParser().parse(rawArgs).getAsJsonArray();
		return execute(action, args);
	}

	public boolean execute(String action, JsonArray args) throws JSONException {
		MundoArgs cordovaArgs = new MundoArgs(args);
		return execute(action, cordovaArgs);
	}

	public boolean execute(String action, MundoArgs args) throws JSONException {
		return invokeAction(action, args);
	}

	/**
	 * MethodUtils.invokeMethod picks an accessible method by name and by the runtime types of the
	 * arguments, so private methods cannot be reached. Missing methods, access failures and
	 * exceptions thrown inside the action are all printed and give false, so the result does not
	 * tell them apart.
	 */
	private boolean invokeAction(String action, MundoArgs args) throws JSONException {
		boolean success = false;
		int size = args.length();
		Object[] objectArgs = new Object[size];
		for (int i = 0; i < size; i++) {
			objectArgs[i] = args.get(i);
		}
		try {
			MethodUtils.invokeMethod(this, action, objectArgs);
			success = true;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return success;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		return;
	}

	public void onPause(boolean multitasking) {
		return;
	}

	public void onResume(boolean multitasking) {
		return;
	}

	public void onDestroy() {
		webView = null;
		callbackContext = null;
	}

	public void setMundoWebView(MundoWebView webView) {
		this.webView = webView;
	}

	public void setCallbackContext(CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
	}
}
