/*
 * Exposes native functions to page JavaScript. exec and retrieveJsMessages forward to the
 * ControllerManager singleton, and openUrl and closeActivity act on the hosting activity.
 * performBackEvent, getJSValue and getAnswer run a script through loadUrl that calls back into
 * setValue, then block the calling thread up to one second on a CountDownLatch. These three share
 * the result and answerLatch fields, and each resets both before loading its script, so only one
 * such query can be outstanding at a time.
 */
package com.brarara.mundo.core;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.brarara.mundo.controller.ControllerManager;
import com.brarara.service.utils.JsonUtils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class ExposedJsApi
{
    private MundoWebView webView;

    private NativeToJsMessageQueue messageQueue;

    /**
     * Set through setEnv and serialized to JSON by getEnv.
     */
    private Map<String, Object> env;

    //等待回调,同步机制，确保功能性,基于CountdownLatch
    private CountDownLatch answerLatch = null;

    //js与原生交互返回结果
    private String result;

    public ExposedJsApi(MundoWebView webView)
    {
        this.webView = webView;
        // The queue is captured once from the web view at construction.
        this.messageQueue = webView.messageQueue;
    }

    /**
     * Retrieve the JavaScript environment used for the plugins.
     *
     * @return the environment as JSON
     */
    @JavascriptInterface
    public String getEnv()
    {
        return JsonUtils.toJson(env);
    }

    /**
     * Arbitrary exec interface that client JS can use to call into the application.
     *
     * @param service
     * @param action
     * @param payload
     * @param callbackId
     * @return the result of the call
     */
    
    @JavascriptInterface
    public String exec (String service, String action, String payload, String callbackId)
            throws JSONException,
            IllegalAccessException
    {
        // The prompt path in MundoChromeClient dispatches through the same ControllerManager.exec.
        return ControllerManager.getInstance().exec(service, action, payload, callbackId, webView);
    }

    /**
     * Lets the webview retrieve the queued native-to-JS messages.
     * 
     * @return
     * @throws IllegalAccessException
     */
    @JavascriptInterface
    public String retrieveJsMessages() throws IllegalAccessException
    {
        return ControllerManager.getInstance().retrieveJsMessages(messageQueue);
    }

    @JavascriptInterface
    public void openUrl(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        webView.getMundoActivity().startActivity(intent);
    }

    /**
     * Signals that the back button was pressed.
     * 
     * @return the value returned by the page's back event handler, or null on timeout or interruption
     */
    public String performBackEvent()
    {
        // Cleared before the script runs, so a value from an earlier query cannot be returned.
        result = null;

        answerLatch = new CountDownLatch(1);
        // The back handler's return value is stringified before being sent; if firing the event
        // throws, the string 'true' is sent instead.
        webView.loadUrl("javascript:try{var result = require('mundo/event').fireDocumentEvent('back', null, true);window._mundoNative.setValue(result + '');}catch(e){console.log('exception firing back event from native');window._mundoNative.setValue('true');};");

        try
        {
            // The boolean from await is not checked: after a one-second timeout, result is
            // returned as it stands, normally still null.
            answerLatch.await(1L, TimeUnit.SECONDS);
            return result;
        } catch(InterruptedException e)
        {
            Log.e("BaseWebAppInterface", "Interrupted", e);
        }

        return null;
    }

    @JavascriptInterface
    public void setValue (String value)
    {
        // The string "undefined" becomes null, so callers see null for an undefined JavaScript
        // value.
        result = "undefined".equals(value) ? null : value;

        try
        {
            answerLatch.countDown();
        }catch(Exception e)
        {}
    }

    public String getJSValue(String objName, String propName)
    {
        result = null;

        answerLatch = new CountDownLatch(1);

        // Both names are concatenated verbatim into the script; for example, "window" and "name"
        // evaluate window.name. An evaluation error sends '', so callers get "" rather than null.
        String js = objName + "." + propName;

        String loadUrl = "javascript:try{ var result = " + js + ";window._mundoNative.setValue(result);}catch(js_eval_err){window._mundoNative.setValue('');}";
        webView.loadUrl(loadUrl);

        try
        {
            answerLatch.await(1L, TimeUnit.SECONDS);
            return result;
        } catch(InterruptedException e)
        {
            Log.e("BaseWebAppInterface", "Interrupted", e);
        }

        return null;
    }


    public String getAnswer()
    {
        result = null;

        answerLatch = new CountDownLatch(1);

        // Fixed expression; its value is also logged to the browser console before being returned.
        String js = "window.kayle.answers";

        String loadUrl = "javascript:try{var result = "+js+";console.log(result);window._mundoNative.setValue(result);"
                +"}catch(e){console.log('exception get answer');window._mundoNative.setValue('');};";

        webView.loadUrl(loadUrl);

        try
        {
            answerLatch.await(1L, TimeUnit.SECONDS);
            return result;
        } catch(InterruptedException e)
        {
            Log.e("BaseWebAppInterface", "Interrupted", e);
        }

        return null;
    }

    @JavascriptInterface
    public void closeActivity() {
        if (webView.getMundoActivity() != null) {
            webView.getMundoActivity().finish();
        }
    }

    public void setEnv(Map<String, Object> env)
    {
        this.env = env;
    }
}
