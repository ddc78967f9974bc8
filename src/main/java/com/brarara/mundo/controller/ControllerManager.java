/*
 * Routes calls from the web layer to native controllers by service name and returns the messages
 * they queue for JavaScript. exec resolves a controller, gives it the web view and a new callback
 * context, runs the action, and then pops and encodes the message queue as its return value.
 * Controllers are found by building a class name from the service in each registered package and
 * creating it by reflection. Each one is cached per service string, so a single instance serves
 * every call and its callback context is replaced on each exec. The manager is a process-wide
 * singleton reached through getInstance.
 */
package com.brarara.mundo.controller;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.brarara.mundo.core.CallbackContext;
import com.brarara.mundo.core.ControllerResult;
import com.brarara.mundo.core.MundoWebView;
import com.brarara.mundo.core.NativeToJsMessageQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class ControllerManager {

    private static String TAG = "ControllerManager";

    /**
     * The key is the service string exactly as passed, so "dialogs" and "Dialogs" create two
     * instances of the same class.
     */
    private final HashMap<String, MundoController> controllers;

    /**
     * Searched in insertion order, and the first package that yields a controller wins.
     */
    private List<String> controllerPackages;

    //-----------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------

    private ControllerManager() {
        controllers = new HashMap<>();
        controllerPackages = new ArrayList<>();

        // Add the current package by default.
        this.controllerPackages.add(getClass().getPackage().getName());
    }

    private String buildControllerClassName(String package_, String service) {
        // Example: package "com.brarara.mundo.controller" with service "dialogs" gives
        // "com.brarara.mundo.controller.DialogsController".
        return package_ + "." + StringUtils.capitalize(service) + "Controller";
    }

    /**
     * The instance is created when the holder class is first initialized, on the first call here.
     */
    public static ControllerManager getInstance() {
        return ControllerManagerHolder.instance;
    }

    @SuppressLint("DefaultLocale")
    public String exec(
            String service, String action, String rawArgs,
            String callbackId, MundoWebView webView) throws JSONException, IllegalAccessException {
        // Null arguments return this marker before the queue is touched.
        if (rawArgs == null) {
            return "@Null arguments.";
        }

        CallbackContext ctx = new CallbackContext(webView, callbackId);
        NativeToJsMessageQueue messageQueue = webView.messageQueue;
        // The queue stays paused for the whole call; the finally block always unpauses it, even
        // when something escapes.
        messageQueue.setPaused(true);
        try {
            ControllerManager control = ControllerManager.getInstance();
            MundoController contextController;
            // The service "context", in any case, uses the web view's own controller and bypasses
            // the cache; the lint suppression covers this default-locale toLowerCase.
            if (service != null && "context".equals(service.toLowerCase())) {
                contextController = webView.getContextController();
            } else {
                contextController = control.getController(service);
            }

            String ret = null;
            if (contextController == null) {
                Log.d(TAG, "exec() call to unknown plugin: " + service);
                // An unknown service reports CLASS_NOT_FOUND_EXCEPTION to the callback, and exec
                // returns null because ret is never set.
                ControllerResult cr = new ControllerResult(ControllerResult.Status.CLASS_NOT_FOUND_EXCEPTION);
                ctx.sendControllerResult(cr);
            } else {
                // These setters overwrite fields on a shared cached instance, so the latest exec
                // decides where that controller's later results go.
                contextController.setMundoWebView(webView);
                contextController.setCallbackContext(ctx);
                webView.registerController(contextController);
                try {
                    // A false return from execute means the action name was not recognized.
                    if (!contextController.execute(action, rawArgs)) {
                        ctx.sendControllerResult(new ControllerResult(ControllerResult.Status.INVALID_ACTION));
                    }
                } catch (JSONException e) {
                    ctx.sendControllerResult(new ControllerResult(ControllerResult.Status.JSON_EXCEPTION));
                } catch (Exception e) {
                    ctx.sendControllerResult(new ControllerResult(ControllerResult.Status.ERROR, e.getMessage()));
                }
                // Collects what the controller sent during execute, including the error results
                // above, as the string handed back to the caller.
                ret = messageQueue.popAndEncode();
            }
            return ret;
        } catch (Throwable t) {
            t.printStackTrace();
        }finally {
            messageQueue.setPaused(false);
        }
        return "";
    }



    /**
     * For example, "code" with the default package gives the class
     * com.brarara.mundo.controller.CodeController.
     */
    public MundoController getController(String service) {
        MundoController contextController = controllers.get(service);

        if (contextController != null) {
            return contextController;
        }

        for (String package_ : this.controllerPackages) {
            String className = this.buildControllerClassName(package_, service);
            contextController = this.instantiateController(className);

            // Failed lookups are not cached, so an unknown service searches every package again on
            // each call.
            if (contextController != null) {
                controllers.put(service, contextController);
                break;
            }
        }

        return contextController;
    }

    /**
     * Clears only the cache, so later calls create fresh instances; registered packages are kept.
     */
    public void init() {
        controllers.clear();
    }

    public void registerControllerPackage(String package_) {
        this.controllerPackages.add(package_);
    }

    public void removeControllerPackage(String package_) {
        this.controllerPackages.remove(package_);
    }

    @JavascriptInterface
    public String retrieveJsMessages(NativeToJsMessageQueue queue) throws IllegalAccessException
    {
        return queue.popAndEncode();
    }

    private MundoController instantiateController(String className) {
        MundoController controller = null;

        try {
            // A null or empty name skips lookup. Any failure, such as a missing class or no public
            // no-argument constructor, is swallowed and leaves the result null.
            Class ctrlClass = className != null && !"".equals(className) ? Class.forName(className) : null;

            // A class with a matching name that is not a MundoController is skipped, so the search
            // moves on to the next package.
            if (ctrlClass != null & MundoController.class.isAssignableFrom(ctrlClass))
                controller = (MundoController) ctrlClass.newInstance();
        } catch (Exception e) {

        }

        return controller;
    }
    //-----------------------------------------------------------------------------
    // Inner Class
    //-----------------------------------------------------------------------------
    public static class ControllerManagerHolder {
        public static ControllerManager instance = new ControllerManager();
    }
}
