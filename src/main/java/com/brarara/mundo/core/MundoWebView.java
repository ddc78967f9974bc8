/*
 * Wraps an Android WebView as the host for a page-based app. init attaches the owning
 * MundoActivity, applies WebSettings, installs the chrome and view clients, builds the
 * native-to-JS message queue and registers the JS bridge as _mundoNative. Native events such as
 * pause, resume, back, menu, search, volume keys and audio status reach the page as javascript:
 * URLs that call require('mundo/event').fireDocumentEvent. Each loadUrl call is routed by
 * connectivity. Online, an offline.json URL triggers a package update with a progress dialog, and
 * the URL that update returns is loaded. Offline, the Kayle V2 URL is swapped for a local one. The
 * loading and error flags that MundoWebViewClient sets drive tap-to-retry and back-key handling,
 * and currentUrl remembers the last real page.
 */
package com.brarara.mundo.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.R;
import com.brarara.mundo.controller.MundoController;
import com.brarara.mundo.service.MundoService;
import com.brarara.mundo.util.OfflineUrl;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 自定义WebView
 *
 */
@SuppressLint("NewApi")
public class MundoWebView extends WebView {

    public static final String TAG = "MundoWebView";

    /**
     * 缓存模式，可参考Android API
     */
    public static final int CACHE_MODE = WebSettings.LOAD_NO_CACHE;

    /**
     * Key codes the page has claimed through setButtonPlumbedToJs; only back and volume up/down
     * can ever be added, and isButtonPlumbedToJs reads it.
     */
    private HashSet<Integer> plumbedButtons = new HashSet<Integer>();

    private boolean paused;

    /**
     * True between the client's onPageStarted and onPageFinished; handleTouch checks it so a tap
     * does not start a retry while a load is running.
     */
    private boolean currentlyLoading;

    /**
     * mundo action receiver
     */
    private BroadcastReceiver configurationReceiver;

    /**
     * environment variables exposed to js
     */
    private Map<String, Object> envVars = new HashMap<String, Object>();

    /**
     * Last URL worth reloading; setCurrentUrl filters out empty, about:, javascript: and
     * error-page URLs, so a retry after an error targets the page that failed.
     */
    private String currentUrl;

    /**
     * mundo activity context
     */
    private MundoActivity activity;

    /**
     * Created in init, so registerController and handleDestroy throw NullPointerException if init
     * has not run.
     */
    private List<MundoController> controllers;

    /**
     * Built in init; sendControllerResult pushes controller results to the page through it.
     */
    public NativeToJsMessageQueue messageQueue;

    /**
     * js api
     */
    public ExposedJsApi exposedJsApi;


    /**
     * When true (the default), the back key walks WebView history or finishes the activity; when
     * false, the back event is handed to the page through performBackEvent.
     */
    private boolean needDetectBackEvent = true;

    /**
     * Set while the error page is showing or after an offline update fails; it enables
     * tap-to-retry in handleTouch and forces native back handling.
     */
    private boolean loadingError = false;

    /**
     * Bundled asset shown on load failures; setCurrentUrl never records it, so it is never the
     * retry target.
     */
    public static final String ERROR_PAGE_URL = "file:///android_asset/error.html";

    /**
     * webview debugger
     */
    private boolean debugger = false;

    private MundoController contextController;

    /**
     * Delegates with a null attribute set; no settings or clients are applied until init is
     * called.
     */
    public MundoWebView(Context context){
        this(context, null);
    }

    public MundoWebView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    /**
     * Returns the activity of the given view.
     *
     * @return
     */
    public static MundoActivity getActivity(MundoWebView mundoWebView) {
        // Reads the private field directly, so it returns null before init.
        return mundoWebView.activity;
    }


    /**
     * addJsBridge
     */
    private void addJsBridge() {
        // Below API 17 no bridge is added, and exposedJsApi stays null on such devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.i(TAG, "Disabled addJavascriptInterface() bridge since Android version is old.");
            return;
        }
        exposedJsApi = new ExposedJsApi(this);
        // MundoWebViewClient also builds window.mundo from this same env map on each page start
        // and finish.
        exposedJsApi.setEnv(getEnvVar());
        // Page scripts reach the bridge as window._mundoNative, as the closeActivity call in
        // performBackEvent does.
        addJavascriptInterface(exposedJsApi, "_mundoNative");
    }

    /**
     * configureSettings
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void configureSettings() {
        int sdk = Build.VERSION.SDK_INT;
        // Every touch goes to handleTouch first; it returns false, so normal WebView touch
        // handling still happens.
        setOnTouchListener((v, event) -> handleTouch(v, event));
        // A scale of 0 leaves the initial zoom to the WebView default.
        setInitialScale(0);
        setVerticalScrollBarEnabled(false);
        // Downloads are not handled in-app; they are passed to an external ACTION_VIEW handler.
        setDownloadListener(new WebViewDownLoadListener());
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowContentAccess(true);
        // CACHE_MODE is LOAD_NO_CACHE, so pages ignore the cache and load from the network.
        settings.setCacheMode(CACHE_MODE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
        settings.setPluginState(android.webkit.WebSettings.PluginState.ON);
        // Enable built-in zooms
        settings.setBuiltInZoomControls(true);
        if (hasHoneycomb()) {
            // Hide the zoom controls for HONEYCOMB+
            settings.setDisplayZoomControls(false);
        }
        settings.setSupportZoom(false);
        // Page自适应屏幕大小
        settings.setLoadWithOverviewMode(true);
        // 自适应部分手机
        settings.setUseWideViewPort(false);
        // Turn on NavDump for old HTC devices, where the method exists
        try {
            // Looked up by reflection because setNavDump is not present on every platform version;
            // it is only invoked on pre-Honeycomb devices whose manufacturer string contains HTC.
            Method gpsEnabled = WebSettings.class.getMethod("setNavDump", new Class[]{boolean.class});
            String manufacturer = android.os.Build.MANUFACTURER;
            Log.d(TAG, "WebView is running on device made by: " + manufacturer);
            if (sdk < Build.VERSION_CODES.HONEYCOMB && manufacturer.contains("HTC")) {
                gpsEnabled.invoke(settings, true);
            }
        } catch (NoSuchMethodException e) {
            // Expected on newer platforms, where the method lookup fails before the device check
            // runs.
            Log.d(TAG, "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Doing the NavDump failed with bad arguments");
        } catch (IllegalAccessException e) {
            Log.d(TAG, "This should never happen: IllegalAccessException means this isn't Android anymore");
        } catch (InvocationTargetException e) {
            Log.d(TAG, "This should never happen: InvocationTargetException means this isn't Android anymore.");
        }
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        if (sdk > 15) {
            // sdk > 15 means API 16 and up.
            Level16Apis.allowUniversalAccess(settings);
        }

        // Enable database, geolocation and DOM storage
        String databasePath = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // Database and geolocation storage share the app-private "database" directory.
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(databasePath);
        settings.setGeolocationDatabasePath(databasePath);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        String userAgent = settings.getUserAgentString();
    }

    private boolean isOfflineJsonUrl(String url) {
        // Only URLs ending exactly in offline.json trigger the package update in loadUrl; a query
        // string after it would not match.
        return StringUtils.isNotEmpty(url) && (url.endsWith("offline.json"));
    }

    private boolean handleTouch(View v, MotionEvent event) {
        // Tap-to-retry: on finger up, while an error is flagged and no load is running, the last
        // recorded URL is shown in a toast and reloaded.
        if (event.getAction() == MotionEvent.ACTION_UP && isLoadingError() && !isCurrentlyLoading()) {
            Toast.makeText(getContext(), currentUrl, Toast.LENGTH_SHORT).show();
            loadUrl(currentUrl);
        }
        return false;
    }


    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * set one env
     *
     * @param name
     * @param object
     */
    public void addEnvVar(String name, Object object) {
        // MundoWebViewClient rebuilds window.mundo from this map on each page start and finish, so
        // a change reaches the page on its next load.
        this.envVars.put(name, object);
    }

    /**
     * Go to previous history item.
     *
     * @return false if it isn't possible to go back in history
     */
    public boolean backHistory() {
        // Returns true only when a history step was taken; onMundoWebKeyUp finishes the activity
        // otherwise.
        if (super.canGoBack()) {
            super.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    /**
     * Calls the JavaScript event listeners associated with the given event.
     * <p>
     * This can be used to raise JavaScript events from native code.
     *
     * @param eventName The name of the event to raise.
     */
    public void fireDocumentEvent(final String eventName) {
        // eventName is placed inside single quotes without escaping, so it must not contain a
        // quote; errors thrown by listeners are logged to the page console.
        loadUrl("javascript:try{" +
                "require('mundo/event').fireDocumentEvent('" + eventName + "');" +
                "}catch(e){" +
                "console.log('exception firing " + eventName + " event from native');" +
                "console.log(e);" +
                "};");
    }

    /**
     * Calls the JavaScript event listeners of the given event, passing a tag.
     *
     * @param eventName The name of the event to raise.
     * @param tag       value passed as the event's tag
     */
    public void fireDocumentEvent(final String eventName, int tag) {
        // The tag becomes the event object's tag field; for example, eventName "x" with tag 3 runs
        // fireDocumentEvent('x', {tag:3}).
        loadUrl("javascript:try{" +
                "require('mundo/event').fireDocumentEvent('" + eventName + "', {tag:" + tag + "});" +
                "}catch(e){" +
                "console.log('exception firing " + eventName + " event from native');" +
                "console.log(e);" +
                "};");
    }

    public String getAnswer() {
        // Delegates to the bridge, which exists only after init has run on API 17 or later.
        return exposedJsApi.getAnswer();
    }

    public MundoController getContextController() {
        return contextController;
    }

    public Map<String, Object> getEnvVar() {
        return envVars;
    }

    public ExposedJsApi getExposedJsApi() {
        return exposedJsApi;
    }

    public Activity getMundoActivity() {
        if (activity != null) {
            return activity;
        }
        return null;
    }

    /**
     * handleDestroy
     */
    public void handleDestroy() {
        // about:blank goes through the overridden loadUrl, and setCurrentUrl ignores it, so
        // currentUrl keeps the last page.
        this.loadUrl("about:blank");
        // Each registered controller gets onDestroy in registration order.
        int size = controllers.size();
        for (int i = 0; i < size; i++) {
            MundoController mundoController = controllers.get(i);
            mundoController.onDestroy();
        }
        if (configurationReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered; the error is logged so
            // the rest of destroy still completes.
            try {
                getContext().unregisterReceiver(configurationReceiver);
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering configuration receiver: " + e.getMessage(), e);
            }
        }
    }

    public void handlePause(boolean keepRunning) {
        // Fires "pause" in the same way fireDocumentEvent does, but on failure it logs only the
        // message and not the exception object.
        String eventName = "pause";
        this.loadUrl("javascript:try{" +
                "require('mundo/event').fireDocumentEvent('" + eventName + "');" +
                "}catch(e){" +
                "console.log('exception firing " + eventName + " event from native');" +
                "};");
    }

    /**
     * resume
     *
     * @param keepRunning
     */
    public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
        // Fires "resume" using the same script shape as handlePause.
        String eventName = "resume";
        this.loadUrl("javascript:try{" +
                "require('mundo/event').fireDocumentEvent('" + eventName + "');" +
                "}catch(e){" +
                "console.log('exception firing " + eventName + " event from native');" +
                "};");
    }

    /**
     * init WebView
     *
     * @param mundoActivity
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void init(MundoActivity mundoActivity) {
        // A second init call fails with IllegalStateException, so settings and clients are applied
        // only once.
        if (activity != null) {
            throw new IllegalStateException();
        }
        controllers = new ArrayList<MundoController>();
        activity = mundoActivity;
        configureSettings();
        // Clients come from the overridable factory methods, so a subclass can supply its own.
        super.setWebChromeClient(makeWebChromeClient());
        super.setWebViewClient(makeWebViewClient());
        messageQueue = new NativeToJsMessageQueue(this);
        addJsBridge();
    }

    /**
     * init WebView with the given clients
     *
     * @param mundoActivity
     * @param chromeClient
     * @param webViewClient
     */
    @SuppressLint("NewApi")
    public void init(MundoActivity mundoActivity, MundoChromeClient chromeClient, MundoWebViewClient webViewClient) {
        // Same steps as init(MundoActivity) with caller-supplied clients, and guarded against a
        // second call in the same way.
        if (activity != null) {
            throw new IllegalStateException();
        }
        controllers = new ArrayList<MundoController>();
        activity = mundoActivity;
        configureSettings();
        super.setWebChromeClient(chromeClient);
        super.setWebViewClient(webViewClient);
        messageQueue = new NativeToJsMessageQueue(this);
        addJsBridge();
    }

    /**
     * 判断是否支持某个特殊的物理按键
     *
     * @param keyCode
     * @return
     */
    public boolean isButtonPlumbedToJs(int keyCode) {
        // False for any key not added through setButtonPlumbedToJs.
        return plumbedButtons.contains(keyCode);
    }

    public boolean isCurrentlyLoading() {
        return currentlyLoading;
    }

    public boolean isDebugger() {
        return debugger;
    }

    public boolean isLoadingError() {
        return loadingError;
    }

    public boolean isNeedWebPageTitle() {
        // Before init there is no activity, and no page title is wanted.
        return activity != null ? activity.isNeedWebPageTitle() : false;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void loadUrl(String url) {
        // Connectivity is checked on every call, including javascript: URLs. Each branch ends by
        // recording url through setCurrentUrl, even when the actual load is redirected or
        // deferred.
        if (Connectivity.isConnected(activity)) {
            if (isOfflineJsonUrl(url)) {
                // The dialog is built here but is only shown when the first usable progress value
                // arrives.
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(getContext().getResources().getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(false);
                // Progress values arrive on this subject as "done/total" strings; distinct() drops
                // a value equal to one already seen.
                PublishSubject<String> progress = PublishSubject.create();
                progress.distinct()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(e -> {
                        })
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                d.dispose();
                            }

                            @Override
                            public void onNext(String s) {
                                // Parses "done/total". For example, "3/12" gives done 3, total 12
                                // and per (int)(0.25f * 100) = 25, with "3 /12 " as the number
                                // text.
                                int done = Integer.parseInt(s.split("/")[0]);
                                int total = Integer.parseInt(s.split("/")[1]);
                                int per = (int) (((float) done / total) * 100);
                                // A total of zero skips the update entirely, so the dialog is
                                // neither shown nor changed.
                                if (total == 0) {
                                    return;
                                }
                                // Dialog calls are posted to the UI thread, and the first value
                                // shows the dialog.
                                getActivity(MundoWebView.this).runOnUiThread(() -> {
                                    if (progressDialog != null && !progressDialog.isShowing()) {
                                        progressDialog.show();
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.setProgressNumberFormat(String.format("%1d /%2d ", done, total));
                                        progressDialog.setProgress(per);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                // Each string the update emits is treated as a URL to load in place of the
                // offline.json URL.
                MundoService.getInstance()
                        .updateKayle(url, progress, () -> false)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(e -> {
                        })
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String s) {
                                getActivity(MundoWebView.this).runOnUiThread(() -> {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                });
                                // The emitted URL is routed through this method again, so an
                                // offline.json result would start another update.
                                loadUrl(s);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the error flag is set before the error page loads.
                                // currentUrl still holds the offline.json URL, so a tap retries
                                // the update.
                                Log.e(TAG, "Offline package update failed: " + e.getMessage(), e);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                setLoadingError(true);
                                loadUrl(ERROR_PAGE_URL);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                super.loadUrl(url);
            }
        } else {
            // Offline, only the exact Kayle V2 URL is swapped for the service's local URL, and
            // that result is routed through loadUrl again.
            if (OfflineUrl.getKayleV2Url().equals(url)) {
                loadUrl(MundoService.getInstance().getOfflineUrl(url));
            } else {
                super.loadUrl(url);
            }
        }
        // Runs for every branch, so currentUrl holds the requested URL rather than the one finally
        // loaded.
        setCurrentUrl(url);
    }

    /**
     * 创建WebChromeClient,可通过重写简化重复工作
     *
     * @return
     */
    public MundoChromeClient makeWebChromeClient() {
        return new MundoChromeClient(this);
    }

    /**
     * 创建WebViewClient,可通过重写简化重复工作
     *
     * @return
     */
    public MundoWebViewClient makeWebViewClient() {
        return new MundoWebViewClient(this);
    }

    public void onAudioKeyDown(int keyCode, int whichKeyPressed) {
        // whichKeyPressed becomes arrayStatus; for example, 2 yields
        // JSON.parse('{"arrayStatus":2}') in the page.
        JsonObject audioEvent = new JsonObject();
        audioEvent.addProperty("arrayStatus", whichKeyPressed);
        this.loadUrl("javascript:require('mundo/event').fireDocumentEvent('audioarraystatus'," +
                "JSON.parse('" + audioEvent.toString() + "'));");
    }

    /**
     * Always returns true, so the key is consumed even when it is not back, menu or search.
     */
    public boolean onMundoWebKeyUp(int keyCode, KeyEvent keyEvent) {
        // Back key: let the page handle it unless back detection is on or the error page is shown
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Go to previous page in webview if it is possible to go back
            if (needDetectBackEvent || isLoadingError()) {
                if (backHistory()) {
                    return true;
                }
                // If not, then close the activity
                else {
                    getMundoActivity().finish();
                }
            } else {
                // With back detection off and no error, the page decides; if its listener throws,
                // the script closes the activity through the bridge.
                performBackEvent();
            }
        }
        // If menu key
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.loadUrl("javascript:require('mundo/event').fireDocumentEvent('menubutton');");
        }
        // If search key
        else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            this.loadUrl("javascript:require('mundo/event').fireDocumentEvent('searchbutton');");
        }
        return true;
    }

    /**
     * Volume keys are forwarded as page events; every key code returns true, so other keys are
     * consumed as well.
     */
    public boolean onMundoWebViewKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            this.loadUrl("javascript:require('mundo/event').fireDocumentEvent('volumedownbutton');");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            this.loadUrl("javascript:require('mundo/event').fireDocumentEvent('volumeupbutton');");
            return true;
        }
        return true;
    }

    public void performBackEvent() {
        loadUrl("javascript:try{" +
                "require('mundo/event').fireDocumentEvent('back');" +
                "}catch(e){" +
                "console.log('exception firing back event from native');" +
                "console.log(e);" +
                "_mundoNative.closeActivity();" +
                "};");
    }

    public void registerController(MundoController mundoController) {
        // Duplicates (by equals) are ignored, so each controller gets onDestroy once in
        // handleDestroy.
        if (!controllers.contains(mundoController)) {
            controllers.add(mundoController);
        }
    }

    public void removeEnvVar(String name) {
        envVars.remove(name);
    }

    public void sendControllerResult(final ControllerResult controllerResult, String json) {
        // Null or empty json is dropped, and nothing is queued for the page.
        if (StringUtils.isNotEmpty(json)) {
            messageQueue.addControllerResult(controllerResult, json);
        }
    }

    /**
     * 设置返回键和音量键是否交由js处理
     *
     * @param keyCode
     * @param override
     */
    public void setButtonPlumbedToJs(int keyCode, boolean override) {
        // Only the back and volume keys are accepted; any other code throws
        // IllegalArgumentException. Removing a key that is not present does nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (override) {
                    plumbedButtons.add(keyCode);
                } else {
                    plumbedButtons.remove(keyCode);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported keycode: " + keyCode);
        }
    }

    public void setContextController(MundoController contextController) {
        this.contextController = contextController;
    }

    /**
     * set currentUrl
     *
     * @param currentUrl
     */
    public void setCurrentUrl(String currentUrl) {
        // For example, about:blank from handleDestroy and the error page from a failed load leave
        // currentUrl unchanged, so tap-to-retry reloads the page that failed.
        if (StringUtils.isEmpty(currentUrl)
                || currentUrl.startsWith("about:")
                || currentUrl.startsWith("javascript:")
                || currentUrl.equals(ERROR_PAGE_URL)) {
            return;
        }
        this.currentUrl = currentUrl;
    }

    public void setCurrentlyLoading(boolean currentlyLoading) {
        this.currentlyLoading = currentlyLoading;
    }

    public void setDebugger(boolean debugger) {
        this.debugger = debugger;
    }

    public void setLoadingError(boolean loadingError) {
        this.loadingError = loadingError;
    }

    public void setNeedDetectBackEvent(boolean needDetectBackEvent) {
        this.needDetectBackEvent = needDetectBackEvent;
    }

    /**
     * Web Download Listener Implementation.
     */
    public class WebViewDownLoadListener implements DownloadListener {

        /**
         * Private constructor; configureSettings creates the instance through the enclosing view.
         */
        private WebViewDownLoadListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {

            // The URL is handed to whichever app handles ACTION_VIEW for it; if none exists, the
            // download is dropped with a debug log.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "No activity found to handle download: " + url);
            }
        }
    }

    /**
     * Groups calls that need API 16; configureSettings only calls into it when sdk > 15.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static class Level16Apis {
        private Level16Apis() {
        }

        public static void allowUniversalAccess(WebSettings settings) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
    }
}
