package com.brarara.mundo;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.brarara.common.DeviceUtil;
import com.brarara.core.LabaActivity;
import com.brarara.mundo.controller.MundoController;
import com.brarara.mundo.core.MundoWebView;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.utils.SpUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hosts a MundoWebView and forwards lifecycle events to it. It also routes activity results back
 * to the controller that started a child activity.
 */
public class MundoActivity extends LabaActivity
{
    //-----------------------------------------------------------------------------
    // Member Variable
    //-----------------------------------------------------------------------------
    public boolean activityResultKeepRunning; // 是否在startActivityForResult前保持后台运行
    /**
     * Passed to the web view on pause and resume. startActivityForResult clears it while a
     * controller waits for a result, and onResume sets it back.
     */
    public boolean keepRunning = true; // 是否保持为后台运行
    public MundoWebView webView;

    private boolean needWebPageTitle = false;

    /**
     * The callback that will be invoked when the activity receives a result.
     */
    public MundoController activityResultCallback = null;

    /**
     * Cached pool: idle threads are reused and new ones are created on demand, with no upper
     * limit. Handed out through getThreadPool.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    //-----------------------------------------------------------------------------
    // Override Method
    //-----------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so a recreated activity always builds a fresh web view.
        initWebView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (webView != null) {
            webView.handleDestroy();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (webView != null) {
            webView.handlePause(keepRunning);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (webView == null) {
            return;
        }
        // Runs with the flags as they stood before the restore below. The web view therefore still
        // sees keepRunning false on the resume that follows a result.
        webView.handleResume(keepRunning, activityResultKeepRunning);

        // Restore the running state saved before startActivityForResult
        if ((!keepRunning || activityResultKeepRunning) && activityResultKeepRunning) {
            // Only a launch that saved true is restored. If keepRunning was already false before
            // the launch, it stays false.
            this.keepRunning = true;
            activityResultKeepRunning = false;
        }
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with, the resultCode it
     * returned, and any additional data from it.
     *
     * @param requestCode The request code originally supplied to startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child activity through its setResult().
     * @param intent An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // The field is not cleared here, so the same controller keeps receiving results until
        // another startActivityForResult replaces it. With no callback the result is dropped after
        // super.
        MundoController callback = activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    //-----------------------------------------------------------------------------
    // Public Method
    //-----------------------------------------------------------------------------

    public void addEnvVar(String variableName, Object value) {
        // Like the other delegating methods, this needs initWebView to have run first; before that
        // webView is null.
        webView.addEnvVar(variableName, value);
    }

    public void onAudioKeyDown(int keyCode, int repeatCount) {
        webView.onAudioKeyDown(keyCode, repeatCount);
    }


    public boolean isNeedWebPageTitle() {
        return needWebPageTitle;
    }

    public void setNeedWebPageTitle(boolean needWebPageTitle) {
        this.needWebPageTitle = needWebPageTitle;
    }

    public void initWebView() {
        webView = new MundoWebView(this);
        // Env vars are added before webView.init, so the "device" entry already exists when init
        // runs.
        initEnvVar();
        webView.init(this);
    }

    public void initEnvVar() {
        addEnvVar("device", getDeviceEnv());
    }

    public boolean isLoadingError() {
        return webView.isLoadingError();
    }

    public void setNeedDetectBackEvent(boolean needDetectBackEvent) {
        webView.setNeedDetectBackEvent(needDetectBackEvent);
    }

    public void removeEnvVar(String variableName) {
        webView.removeEnvVar(variableName);
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public String getAnswer() {
        return webView.getAnswer();
    }

    public void performBackEvent() {
        webView.performBackEvent();
    }

    /**
     * Launch an activity for which you would like a result when it finished. When this activity exits, your
     * onActivityResult() method will be called.
     *
     * @param controller  The controller that will receive the result.
     * @param intent      The intent to start.
     * @param requestCode The request code that is passed to callback to identify the activity.
     */
    public void startActivityForResult(MundoController controller, Intent intent, int requestCode) {
        // Stored even when null, which drops any earlier callback.
        this.activityResultCallback = controller;

        // Remember the running state until onResume() restores it
        this.activityResultKeepRunning = this.keepRunning;

        if (controller != null) {
            // Only a controller that waits for the result turns off background running. With a
            // null controller keepRunning keeps its value.
            this.keepRunning = false;
        }

        // Start activity
        super.startActivityForResult(intent, requestCode);
    }

    public void fireDocumentEvent(String eventAlias, int code) {
        webView.fireDocumentEvent(eventAlias, code);
    }

    public void fireDocumentEvent(String eventAlias) {
        webView.fireDocumentEvent(eventAlias);
    }

    public Map<String, Object> getEnvVar() {
        return webView.getEnvVar();
    }

    //-----------------------------------------------------------------------------
    // Private Method
    //-----------------------------------------------------------------------------
    private JsonObject getDeviceEnv() {
        String imei="";
        String sim="";
        String serial = "";
        try {
            imei = SpUtils.decodeString(WcsConstants.ANDROID_DEVICE_ID_KEY);
            sim = DeviceUtil.getSimSerialNumber(this);
            serial = DeviceUtil.getHardwareSerialNumbe(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String osVersion = DeviceUtil.getOSVersion();
        String platform = DeviceUtil.getPlatform();
        String model = DeviceUtil.getModel();
        String product = DeviceUtil.getProductName();
        Locale locale = getResources().getConfiguration().locale;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("model",model);
        jsonObject.addProperty("platform",platform);
        jsonObject.addProperty("version",osVersion);
        jsonObject.addProperty("product",product);
        jsonObject.addProperty("imei",imei);
        jsonObject.addProperty("simsn",sim);
        jsonObject.addProperty("serial",serial);
        // Lowercased locale tag, for example "zh_CN" becomes "zh_cn".
        jsonObject.addProperty("language",locale.toString().toLowerCase());
        return jsonObject;
    }
}
