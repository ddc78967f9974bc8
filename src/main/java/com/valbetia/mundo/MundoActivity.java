/*
 * Base activity that hosts a MundoWebView. onCreate builds the view, stores a "device" JSON object
 * of device identifiers as an environment variable, and then initialises the view. Pause, resume
 * and destroy are forwarded to the web view with back-event detection flags, and activity results
 * go to the current MundoController. startActivityForResult saves needDetectBackEvent and turns it
 * off while a controller waits, and onResume restores it. Several accessors delegate straight to
 * webView, so they throw NullPointerException before initWebView has run.
 */
package com.valbetia.mundo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.brarara.core.LabaActivity;
import com.brarara.common.DeviceUtil;
import com.valbetia.mundo.controller.MundoController;
import com.valbetia.mundo.core.MundoWebView;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * actlet基类
 */
public class MundoActivity extends LabaActivity {
    /**
     * Created in initWebView and null until then, which is why the lifecycle methods check it.
     */
    protected MundoWebView webView;
    /**
     * 当前ACTLET控制器
     */
    protected MundoController resultController = null;

    /**
     * Passed to the web view on pause and resume; cleared while a controller waits for an activity
     * result.
     */
    protected boolean needDetectBackEvent = true;

    /**
     * Snapshot of needDetectBackEvent taken in startActivityForResult; onResume puts it back and
     * resets this to false.
     */
    protected boolean savedNeedDetectBackEvent;

    private boolean paused = false;

    private boolean needWebPageTitle = false;

    /**
     * Cached pool handed out through getThreadPool for background work.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebView();
    }

    /**
     * Collects OS, model, network and SIM identifiers from DeviceUtil into one JSON object under
     * fixed keys such as "imei" and "serial".
     */
    private JsonObject buildDeviceInfo() {
        String version = DeviceUtil.getOSVersion();
        String platform = DeviceUtil.getPlatform();
        String model = DeviceUtil.getModel();
        String mac = DeviceUtil.getMacAddress(this);
        String productName = DeviceUtil.getProductName();
        String imei = DeviceUtil.getDeviceId(this);
        String imsi = DeviceUtil.getSubscriberId(this);
        String simsn = DeviceUtil.getSimSerialNumber(this);
        String serial = DeviceUtil.getHardwareSerialNumbe(this);

        JsonObject deviceJsonObject = new JsonObject();
        deviceJsonObject.addProperty("model", model);
        deviceJsonObject.addProperty("platform", platform);
        deviceJsonObject.addProperty("version", version);
        deviceJsonObject.addProperty("mac", mac);
        deviceJsonObject.addProperty("product", productName);
        deviceJsonObject.addProperty("imei", imei);
        deviceJsonObject.addProperty("imsi", imsi);
        deviceJsonObject.addProperty("simsn", simsn);
        deviceJsonObject.addProperty("serial", serial);

        return deviceJsonObject;
    }

    protected void initWebView() {
        webView = new MundoWebView(this);
        // Must follow construction because addEnvVar delegates to webView, and precedes init so
        // the variable is already set when init runs.
        registerDeviceInfo();
        webView.init(this);
    }

    protected void registerDeviceInfo() {
        // 设备信息
        addEnvVar("device", buildDeviceInfo());
    }

    public static void toggleFullScreen(Activity activity, boolean isFull) {
        // requestWindowFeature only works before setContentView, so toggleFullScreen must also be
        // called before content is set.
        hideTitleBar(activity);
        Window window = activity.getWindow();
        // 取得窗体属性
        WindowManager.LayoutParams params = window.getAttributes();
        if (isFull) {
            // Sets or clears only the FLAG_FULLSCREEN bit and writes the params back;
            // FLAG_LAYOUT_NO_LIMITS is added or cleared in step.
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
            // 允许窗口超出屏幕边界
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(params);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public static void hideTitleBar(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // resultController is not cleared after delivery, so later results also reach it.
        if (resultController != null) {
            resultController.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.handleDestroy();
        }
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
        if (webView != null) {
            // 在手机锁屏的情况下，如果我们的Activity需要检测返回事件，那么此时也不应该去检测
            webView.handleResume(needDetectBackEvent, savedNeedDetectBackEvent);
            // 如果我们的needDetectBackEvent=true,就不应该在此处做该逻辑， 如果我们的needDetectBackEvent=false，同时
            // savedNeedDetectBackEvent=false，就更不应该在此处做该逻辑
            if (!needDetectBackEvent || savedNeedDetectBackEvent) {
                // Trace: needDetectBackEvent true, then startActivityForResult with a controller
                // sets saved=true and need=false; on resume handleResume(false, true) runs, then
                // need becomes true and saved false. If saved is false, nothing changes.
                if (savedNeedDetectBackEvent) {
                    needDetectBackEvent = savedNeedDetectBackEvent;
                    savedNeedDetectBackEvent = false;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
        if (webView != null) {
            // Passes the current flag, which is false while a controller waits for a result.
            webView.handlePause(needDetectBackEvent);
        }
    }

    /**
     * 启动Activity 传入result 监听器
     * 
     * @param command
     * @param intent
     * @param requestCode
     */
    public void startActivityForResult(MundoController command, Intent intent, int requestCode) {
        resultController = command;
        // Saved even when command is null, in which case detection stays on.
        savedNeedDetectBackEvent = needDetectBackEvent;
        if (command != null) {
            needDetectBackEvent = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 设置结果回调注册器
     * 
     * @param controller
     */
    public void setActivityResultCallback(MundoController controller) {
        resultController = controller;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    protected void addEnvVar(String propName, Object value) {
        // Needs webView to exist, so it is only usable from initWebView onward.
        webView.addEnvVar(propName, value);
    }

    protected void removeEnvVar(String propName) {
        webView.removeEnvVar(propName);
    }

    /**
     * @return the env vars
     */
    public Map<String, Object> getEnvVar() {
        return webView.getEnvVar();
    }

    public void setNeedDetectBackEvent(boolean needDetectBackEvent) {
        // Only forwards to the web view; the needDetectBackEvent field of this activity is left
        // unchanged.
        webView.setNeedDetectBackEvent(needDetectBackEvent);
    }

    public boolean isLodingError() {
        return webView.isLodingError();
    }

    /**
     * @return the answer
     */
    public String getAnswer() {
        return webView.getAnswer();
    }

    /**
     * 处理后退事件
     */
    public void performBackEvent() {
        webView.performBackEvent();
    }

    /**
     * @return the needWebPageTitle
     */
    public boolean isNeedWebPageTitle() {
        return needWebPageTitle;
    }

    /**
     * @param needWebPageTitle
     *            the needWebPageTitle to set
     */
    public void setNeedWebPageTitle(boolean needWebPageTitle) {
        this.needWebPageTitle = needWebPageTitle;
    }

}
