/*
 * Exposes native calls to the page's JavaScript and lets native code read values back from the
 * page. exec and retrieveJsMessages hand work to the ControllerManager singleton. The three value
 * readers each reset shared state, inject a javascript: URL whose script reports back through
 * window._mundoNative.setValue, then wait up to one second on a latch that setValue releases.
 * Because jsValue and latch are shared fields, concurrent readers would overwrite each other's
 * state.
 */
package com.valbetia.mundo.core;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.brarara.mundo.core.NativeToJsMessageQueue;
import com.valbetia.mundo.controller.ControllerManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class ExposedJsApi {
	private MundoWebView webView;
	private NativeToJsMessageQueue messageQueue;

	public ExposedJsApi(MundoWebView webView) {
		this.webView = webView;
		// The queue is taken from the web view once, at construction.
		this.messageQueue = webView.messageQueue;
	}

	@JavascriptInterface
	public String exec(String controller, String action, String callbackId, String arguments) throws JSONException,
			IllegalAccessException {
		ControllerManager controllerManager = ControllerManager.getInstance();
		return controllerManager.exec(controller, action, callbackId, arguments, webView);
	}

	@JavascriptInterface
	public String retrieveJsMessages() throws IllegalAccessException {
		ControllerManager controllerManager = ControllerManager.getInstance();
		return controllerManager.retrieveJsMessages(messageQueue);
	}

	/**
	 * Written by setValue and read by whichever reader is waiting; it is reset to null before each
	 * query.
	 */
	private String jsValue;
	/**
	 * Replaced with a new one-count latch for every query, and null until the first query.
	 */
	private CountDownLatch latch = null;

	public String getJSValue(String objectMethod, String method) {
		jsValue = null;
		latch = new CountDownLatch(1);

		// For example, objectMethod "app" and method "version()" give the expression
		// "app.version()".
		String expression = objectMethod + "." + method;

		String code = "javascript:try{ var result = " + expression
				+ ";window._mundoNative.setValue(result);}catch(js_eval_err){window._mundoNative.setValue('');}";

		webView.loadUrl(code);
		String value = null;
		try {
			// The boolean from await is ignored, so after a timeout the method returns whatever
			// jsValue holds, usually null.
			latch.await(1, TimeUnit.SECONDS);
			value = jsValue;
		} catch (InterruptedException e) {
			Log.e("BaseWebAppInterface", "Interrupted", e);
		}
		return value;

	}

	public String performBackEvent() {
		jsValue = null;
		latch = new CountDownLatch(1);

		// A JS exception is reported as 'true', and result + '' turns a normal result into its
		// string form.
		String js = "javascript:try{var result = require('mundo/event')."
				+ "fireDocumentEvent('back', null, true);window._mundoNative."
				+ "setValue(result + '');" + "}catch(e){console.log('exception firing back event from native');"
				+ "window._mundoNative.setValue('true');" + "};";

		webView.loadUrl(js);
		String value = null;
		try {
			latch.await(1, TimeUnit.SECONDS);
			value = jsValue;
		} catch (InterruptedException e) {
			Log.e("BaseWebAppInterface", "Interrupted", e);
		}
		return value;
	}

	public String getAnswer() {
		jsValue = null;
		latch = new CountDownLatch(1);
		String js = "javascript:try{var result = window.kayle.answers;console.log(result)"
				+ ";window._mundoNative.setValue(result);}catch(e){console.log('exception get answer');"
				+ "window._mundoNative.setValue('');};";
		webView.loadUrl(js);
		String value = null;
		try {
			latch.await(1, TimeUnit.SECONDS);
			value = jsValue;
		} catch (InterruptedException e) {
			Log.e("BaseWebAppInterface", "Interrupted", e);
		}
		return value;

	}

	@JavascriptInterface
	public void setValue(String value) {
		// The string "undefined" is mapped to null so callers see no value.
		this.jsValue = "undefined".equals(value) ? null : value;
		try {
			// When no query has started, latch is null, and the resulting exception is caught and
			// ignored.
			latch.countDown();
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openUrl(String urlString) {
		Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
		browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		// Clearing component and selector leaves the system to pick the activity from the VIEW
		// action, BROWSABLE category and URI alone.
		browserIntent.setComponent(null);
		browserIntent.setSelector(null);
		webView.getMundoActivity().startActivity(browserIntent);
	}
}
