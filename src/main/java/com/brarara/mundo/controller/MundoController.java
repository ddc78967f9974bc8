/*
 * Base for controllers that the web view calls by name: execute parses the argument text as a JSON
 * array, wraps it in MundoArgs and uses reflection to invoke the subclass's public method whose
 * name equals the action with those arguments. setMundoWebView and setCallbackContext must be
 * called before dispatch, since subclasses reply through callbackContext and reach the activity
 * through those fields; onDestroy clears all three.
 */
package com.brarara.mundo.controller;

import android.content.Intent;

import androidx.annotation.StringRes;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.core.CallbackContext;
import com.brarara.mundo.core.MundoArgs;
import com.brarara.mundo.core.MundoWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.json.JSONException;

public class MundoController {

    private static final String TAG = "MundoController";
    public MundoWebView webView;

    public MundoActivity activity;

    public CallbackContext callbackContext;

    /**
     * Both getString overloads return an empty string once activity is null, such as after
     * onDestroy.
     */
    public String getString(@StringRes int resId, Object formatArgs) {
        if (activity != null) {
            return activity.getString(resId, formatArgs);
        }
        return "";
    }

    public String getString(@StringRes int resId) {
        if (activity != null) {
            return activity.getString(resId);
        }
        return "";
    }

    /**
     * 执行Mundo事件
     * 
     * 所有Mundo提供的JS方法均需要实现为public并无静态修饰
     */
    public boolean execute(String action, String argsString)
            throws JSONException {
        // argsString must be JSON array text; other JSON makes getAsJsonArray throw.
        return this.execute(action, new JsonParser().parse(argsString).getAsJsonArray());
    }

    public void onDestroy() {
        webView = null;
        activity = null;
        callbackContext = null;
    }

    public void onPause(boolean multitasking) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    public void onResume(boolean multitasking) {

    }

    public void onInit() {

    }

    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void setMundoWebView(MundoWebView webView) {
        this.webView = webView;
        // activity is derived from the web view here, so it only changes through this setter.
        this.activity = (MundoActivity) webView.getMundoActivity();
    }

    public boolean execute(String action, JsonArray argsArray)
            throws JSONException {
        return this.execute(action, new MundoArgs(argsArray));
    }

    public boolean execute(String action, MundoArgs args)
            throws JSONException {
        return this.invokeAction(action, args);
    }

    private boolean invokeAction(String action, MundoArgs args)
            throws JSONException {
        // Any name among MundoController's public methods, including those inherited from Object
        // and the lifecycle hooks, is refused, so the page can only reach methods that subclasses
        // add.
        if (isBaseMethod(action)) {
            return false;
        }
        int len = args.length();
        Object[] objArr = new Object[len];

        for (int i = 0; i < len; i++) {
            objArr[i] = args.get(i);
        }
        try {

            // MethodUtils looks for a public method whose parameters accept these argument values,
            // so count and types must match; a missing method or an exception thrown inside it
            // both end in false.
            MethodUtils.invokeMethod(this, action, objArr);
            return true;
        } catch (NoSuchMethodException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isBaseMethod(String action) {
        // The method list is rebuilt through reflection on every dispatch.
        for (Method m : MundoController.class.getMethods()) {
            if (m.getName().equals(action)) {
                return true;
            }
        }
        return false;
    }

}
