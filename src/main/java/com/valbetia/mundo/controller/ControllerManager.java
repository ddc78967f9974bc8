/*
 * Resolves controller names sent from JavaScript to MundoController instances and runs actions on
 * them. getController first checks a cache keyed by the requested name. Otherwise it tries each
 * registered package in order, building a class name and instantiating it by reflection, and
 * caches the first match. exec binds the resolved controller to the web view and a fresh
 * CallbackContext, then maps each failure to a ControllerResult status. It returns whatever the
 * native-to-JS queue holds, encoded as a string. One shared instance, with its cache and package
 * list, is held in a nested holder class.
 */
package com.valbetia.mundo.controller;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

import com.github.syvilia.android.util.Log;
import com.valbetia.mundo.core.CallbackContext;
import com.brarara.mundo.core.ControllerResult;
import com.valbetia.mundo.core.MundoWebView;
import com.brarara.mundo.core.NativeToJsMessageQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class ControllerManager {
	private static String logTag = "ControllerManager";

	/**
	 * Keyed by the raw name passed to getController, so "code" and "Code" get separate cached
	 * instances although both build the same class name.
	 */
	private final HashMap<String, MundoController> controllerCache = new HashMap<String, MundoController>();
	/**
	 * Searched in insertion order and starts with this class's own package, so a registered
	 * package only supplies a controller name that this package cannot load.
	 */
	private List<String> packageNames = new ArrayList<String>();

	private ControllerManager() {
		Package pack = this.getClass().getPackage();
		String packageName = pack.getName();
		packageNames.add(packageName);
	}

	public static ControllerManager getInstance() {
		return ControllerManagerHolder.instance;
	}

	/**
	 * Clears only the cached instances, so later lookups create new ones; registered packages stay
	 * in place.
	 */
	public void init() {
		controllerCache.clear();
	}

	/**
	 * Only the first letter is capitalized, e.g. "code" in this package gives
	 * "com.valbetia.mundo.controller.CodeController".
	 */
	private String buildClassName(String pkg, String controller) {
		String fullClassName = pkg + "."
				+ StringUtils.capitalize(controller)
				+ "Controller";
		return fullClassName;
	}

	/**
	 * Returns null when no package yields a loadable MundoController subclass; misses are not
	 * cached, so every later call retries the reflection lookup.
	 */
	public MundoController getController(String actionName) {
		MundoController ret = controllerCache.get(actionName);
		if (ret == null) {
			for (String pkg : packageNames) {
				String className = buildClassName(pkg, actionName);
				ret = loadController(className);
				if (ret != null) {
					controllerCache.put(actionName, ret);
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * A missing class, a class without an accessible no-argument constructor, or any other
	 * reflection failure is swallowed here and yields null.
	 */
	private MundoController loadController(String className) {

		MundoController ret = null;

		Class<?> controllerClass = null;
		try {
			if (className != null && !"".equals(className)) {
				controllerClass = Class.forName(className);
			}
			if (controllerClass != null & MundoController.class.isAssignableFrom(controllerClass)) {
				ret = (MundoController) controllerClass.newInstance();
			}
		} catch (Exception e) {
		}
		return ret;
	}

	@SuppressLint("DefaultLocale")
	public String exec(final String controller, final String action,
			final String callbackId, final String arguments,
			MundoWebView webView) throws JSONException,
			IllegalAccessException {
		String output = null;
		// Null arguments return a literal error string without creating a callback context or
		// touching the queue.
		if (arguments == null) {
			output = "@Null arguments.";
		} else {
			CallbackContext callbackContext = new CallbackContext(
					webView, callbackId);
			NativeToJsMessageQueue jsMessageQueue = webView.messageQueue;
			// The queue stays paused from here until the finally block, which resumes it on every
			// path, including thrown errors.
			jsMessageQueue.setPaused(true);
			try {
				ControllerManager controllerManager = ControllerManager
						.getInstance();
				MundoController baseController;
				// "context" in any letter case selects the web view's own context controller
				// instead of the reflective lookup.
				if (controller != null
						&& "context"
								.equals(controller.toLowerCase())) {
					baseController = webView.getContextController();
				} else {
					baseController = controllerManager
							.getController(controller);
				}
				// In this branch output stays null, because the queue is only drained in the else
				// branch.
				if (baseController == null) {
					Log.d(logTag, "exec() call to unknown plugin: "
							+ controller);
					ControllerResult cr = new ControllerResult(
							ControllerResult.Status.CLASS_NOT_FOUND_EXCEPTION);
					callbackContext.sendControllerResult(cr);
				} else {
					// Cached controllers are reused across calls, so each call rebinds them to
					// this web view and this call's callback id before execute runs.
					baseController.setMundoWebView(webView);
					baseController.setCallbackContext(callbackContext);
					webView.registerController(baseController);

					try {
						// A false return means the controller does not recognise the action name.
						boolean wasValidAction = baseController
								.execute(action, arguments);
						if (!wasValidAction) {
							ControllerResult cr = new ControllerResult(
									ControllerResult.Status.INVALID_ACTION);
							callbackContext.sendControllerResult(cr);
						}
					} catch (JSONException e) {
						ControllerResult cr = new ControllerResult(
								ControllerResult.Status.JSON_EXCEPTION);
						callbackContext.sendControllerResult(cr);
					} catch (Exception e) {
						ControllerResult cr = new ControllerResult(
								ControllerResult.Status.ERROR, e.getMessage());
						callbackContext.sendControllerResult(cr);
					}

					output = jsMessageQueue.popAndEncode();
				}

			} catch (Throwable e) {
				e.printStackTrace();
				output = "";
			} finally {
				jsMessageQueue.setPaused(false);
			}
		}
		return output;
	}


	/**
	 * Exposed to page scripts and returns whatever the given queue currently holds, encoded.
	 */
	@JavascriptInterface
	public String retrieveJsMessages(final NativeToJsMessageQueue jsMessageQueue) throws IllegalAccessException {
		return jsMessageQueue.popAndEncode();
	}

	public void registerControllerPackage(String fullPackagePath) {
		packageNames.add(fullPackagePath);
	}

	public void removeControllerPackage(String fullPackagePath) {
		packageNames.remove(fullPackagePath);
	}

	/**
	 * The instance is created when this holder class is first initialised, which happens on the
	 * first getInstance call.
	 */
	static class ControllerManagerHolder {
		static ControllerManager instance = new ControllerManager();
	}
}
