/*
 * Wraps an Android WebView as the host for a hybrid page: `init` applies the WebView settings,
 * installs the chrome and page clients, creates the native-to-JS message queue and exposes
 * `ExposedJsApi` to page script. Hardware keys, pause, resume and back are forwarded to page
 * script as document events through `javascript:` URLs passed to the overridden `loadUrl`. That
 * same `loadUrl` sends URLs ending in offline.json to `DownloadQuestionAsyncTask` and records the
 * last real page in `currentUrl`. `MundoWebViewClient` reads `envVars` to inject `window.mundo` on
 * every page start and finish, and reports back through `setCurrentlyLoading` and
 * `setLodingError`. `init` must run exactly once before pages are loaded or controllers are
 * registered, because `controllers`, `messageQueue` and `activity` stay null until then.
 */
package com.valbetia.mundo.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarara.mundo.core.ControllerResult;
import com.brarara.mundo.core.NativeToJsMessageQueue;
import com.github.syvilia.android.util.Log;
import com.valbetia.mundo.MundoActivity;
import com.valbetia.mundo.asynctask.DownloadQuestionAsyncTask;
import com.valbetia.mundo.controller.MundoController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Mundo引擎Webview的封装类
 * 
 */
@SuppressLint("NewApi")
public class MundoWebView extends WebView {
    public static final String TAG = "MundoWebView";
    /**
     * Applied in configureSettings; LOAD_NO_CACHE makes the WebView load from the network instead
     * of its cache.
     */
    public static final int CACHE_MODE = WebSettings.LOAD_NO_CACHE;
    
    private MundoController contextController;
    
    /**
     * Created only in init, so registerController and handleDestroy throw NullPointerException if
     * called before init.
     */
    private List<MundoController> controllers;

    private BroadcastReceiver configReceiver;

    /** Indicates if the WebView is paused. */
    private boolean paused;
    /**
     * MundoWebViewClient loads this page on a load error (unless debugger is set) and sets
     * loadingError when it finishes; setCurrentUrl ignores it so a retry reloads the failed page,
     * not this one.
     */
    public static final String ERROR_PAGE_URL ="file:///android_asset/error.html";

    /**
     * Assigned only by init; its being non-null is what marks the view as already initialised.
     */
    private MundoActivity activity;

    /** Key codes whose handling is plumbed to JavaScript. */
    private HashSet<Integer> keyDownCodes = new HashSet<Integer>();
    /**
     * Values are serialised by MundoWebViewClient into the page's window.mundo object; only
     * String, Boolean, Double, Float, Integer, Long, Short and JsonElement values reach the page,
     * while null and other types are dropped.
     */
    private Map<String, Object> envVars;
    
    // When false, the back key is passed to JavaScript as a 'back' event
    private boolean detectBackEvent = true;
    
    /**
     * True only while the error page is the last finished page; it enables touch-to-retry and
     * makes the back key use history instead of page script.
     */
    private boolean loadingError = false;
    
    public MundoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created here rather than in init so addEnvVar works even before init.
        envVars = new HashMap<String, Object>();
    }

    public MundoWebView(Context context) {
        this(context, null);
    }

    @TargetApi(11)
	public void init(MundoActivity cordova) {
        // A second init call throws, because activity is first assigned just below.
        if (this.activity != null) {
            throw new IllegalStateException();
        }
        controllers = new ArrayList<MundoController>();
        this.activity = cordova;

        // Clients are installed before any page is loaded, so the first page already gets env
        // injection and loading-state tracking from MundoWebViewClient.
        configureSettings();
        super.setWebChromeClient(makeWebChromeClient());
        super.setWebViewClient((MundoWebViewClient) makeWebViewClient());
        messageQueue = new NativeToJsMessageQueue(this);
        initJsBridge();
    }
    
    @SuppressLint("NewApi")
	public void init(MundoActivity cordova, MundoChromeClient mundoChromeClient, MundoWebViewClient mundoWebViewClient) {
        if (this.activity != null) {
            throw new IllegalStateException();
        }
        controllers = new ArrayList<MundoController>();
        this.activity = cordova;


        configureSettings();
        super.setWebChromeClient(mundoChromeClient);
        super.setWebViewClient((MundoWebViewClient) mundoWebViewClient);
        messageQueue = new NativeToJsMessageQueue(this);
        initJsBridge();
    }
    //初始化JS和java的接口
    private static final String _JS_OBJECT_NAME = "_mundoNative";
    public NativeToJsMessageQueue messageQueue;
    public ExposedJsApi exposedJsApi;
    private void initJsBridge() {
        // Below API 17 no interface is added and exposedJsApi stays null, so getAnswer then throws
        // NullPointerException.
        if(Build.VERSION.SDK_INT < 17) {
        	Log.i(TAG, "Disabled addJavascriptInterface() bridge since Android version is old.");
        } else {
	        exposedJsApi = new ExposedJsApi(this);
	        // Page script reaches exposedJsApi as window._mundoNative.
	        addJavascriptInterface(exposedJsApi, _JS_OBJECT_NAME);
        }
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void configureSettings() {
        setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false from onWebViewTouch lets the WebView still handle every touch
				// normally.
				return MundoWebView.this.onWebViewTouch(v, event);
			}
        });

        setInitialScale(0);
        setVerticalScrollBarEnabled(false);
        setDownloadListener(new WebViewDownLoadListener());
        // Enable JavaScript
        final WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setAllowFileAccess(true);
        if(Build.VERSION.SDK_INT >= 17) {
        	settings.setAllowUniversalAccessFromFileURLs(true);
        }
        // The later setAppCacheMaxSize(5 * 1048576) call overrides this, so the effective limit is
        // 5 MiB.
        settings.setAppCacheMaxSize(1);

        settings.setLoadsImagesAutomatically(true);
        settings.setAllowContentAccess(true);
        settings.setCacheMode(CACHE_MODE);
        
        //js支持自动在新窗口打开新的链接
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        
      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
      settings.setPluginState(WebSettings.PluginState.ON) ;
      // Built-in zoom is switched on, its on-screen buttons are hidden from API 11, and
      // setSupportZoom(false) then turns zooming off.
      settings.setBuiltInZoomControls(true);
      if (hasHoneycomb()) {
      //隐藏安卓3.0以上缩放按钮
        settings.setDisplayZoomControls(false);
      }
      //禁用缩放功能
      settings.setSupportZoom(false);       
      settings.setLoadWithOverviewMode(true);
      settings.setUseWideViewPort(false);
      // setNavDump is looked up by reflection and invoked only on pre-Honeycomb HTC devices; each
      // of the four caught exceptions is only logged at debug level, and configuration continues.
      try {
          Method gingerbread_getMethod =  WebSettings.class.getMethod("setNavDump", boolean.class);

          String manufacturer = android.os.Build.MANUFACTURER;
          Log.d(TAG, "WebView is running on device made by: " + manufacturer);
          if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB &&
                  android.os.Build.MANUFACTURER.contains("HTC")) {
            gingerbread_getMethod.invoke(settings, true);
          }
        } catch (NoSuchMethodException e) {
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
      if(Build.VERSION.SDK_INT >15 ){
    	  Level16Apis.allowUniversalAccess(settings);  
      }
      // One private app directory named database backs the Web SQL database, the geolocation
      // database and the app cache.
      String databasePath = this.getContext().getApplicationContext().getDir("database", android.content.Context.MODE_PRIVATE).getPath();
      settings.setDatabaseEnabled(true);
      settings.setDatabasePath(databasePath);
      settings.setGeolocationDatabasePath(databasePath);
      settings.setDomStorageEnabled(true);
      settings.setGeolocationEnabled(true);
      settings.setAppCacheMaxSize(5 * 1048576);
      settings.setAppCachePath(databasePath);
      settings.setAppCacheEnabled(true);
      settings.getUserAgentString();
    }

    @TargetApi(16)
    private static class Level16Apis {
      static void allowUniversalAccess(WebSettings settings) {
        settings.setAllowUniversalAccessFromFileURLs(true);  
      }
    }
    
    // Reloads the current page on touch after a loading error
    final boolean onWebViewTouch(View v, MotionEvent event)
    {
        // On finger lift while the error page is showing and no load is running, currentUrl is
        // reloaded; for example, a failed page leads to error.html finishing, loadingError becomes
        // true, and a tap loads the failed page again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP :
                if(loadingError && !isCurrentlyLoading()) {
                   loadUrl(currentUrl);
                }
                break;
             default:
                 break;
        }
        return false;
    }
    
    public static boolean hasHoneycomb()
    {
      return android.os.Build.VERSION.SDK_INT >= 11;
    }
    
    public MundoWebViewClient makeWebViewClient()
    {
        return new MundoWebViewClient(this);
    }
    
    public MundoChromeClient makeWebChromeClient()
    {
        return new MundoChromeClient(this);
    }
    /**
     * Called when the system receives a key event.
     */
    public boolean onMundoWebViewKeyDown(int keyCode, KeyEvent event) {
            // Only the volume keys fire events, as volumedownbutton and volumeupbutton; true is
            // returned for every key code, and keyDownCodes is not consulted.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                loadUrl("javascript:require('mundo/event').fireDocumentEvent('volumedownbutton');");
            }else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                loadUrl("javascript:require('mundo/event').fireDocumentEvent('volumeupbutton');");
            }
        return true;
    }
    public boolean onMundoWebKeyUp(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back goes to page script as a back event only when detectBackEvent is false and
                // the error page is not showing; otherwise it steps back in history and finishes
                // the activity when there is none.
                if(!detectBackEvent && !isLodingError()) {
                    performBackEvent();
                } else {
                    if(!backHistory()) {
                        //没有history直接关闭应用
                        getMundoActivity().finish();
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                loadUrl("javascript:require('mundo/event').fireDocumentEvent('menubutton');");
             } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                 loadUrl("javascript:require('mundo/event').fireDocumentEvent('searchbutton');");
             }
        return true;
    }
    
    // Goes back one step in the WebView history if possible
    public boolean backHistory() {
    	// Returns true only when a history step was actually taken.
    	boolean handled=false;
    	if(super.canGoBack()){
    		super.goBack();
    		handled = true;
    	}
    	return handled;
    }
    
    /**
     * Called when the view is paused
     */
    public void handlePause(boolean keepRunning) {
    	// The try/catch makes a failing mundo/event module log to the page console instead of
    	// throwing in page script.
    	this.loadUrl("javascript:try{require('mundo/event').fireDocumentEvent('pause');}catch(e){console.log('exception firing pause event from native');};");
    	
    }

    /**
     * Called when the view is resumed
     */
    public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
    	this.loadUrl("javascript:try{require('mundo/event').fireDocumentEvent('resume');}catch(e){console.log('exception firing resume event from native');};");
    }
    
    public void performBackEvent() {
        this.fireDocumentEvent("back");
    }
    
    public void fireDocumentEvent(String eventName) {
        // eventName is spliced unescaped into a single-quoted JS string, so it must not contain a
        // quote or backslash.
        this.loadUrl("javascript:try{require('mundo/event').fireDocumentEvent('" + eventName + "');}catch(e){console.log('exception firing "+eventName+" event from native');console.log(e);};");
    }

    /**
     * Destroy all resources in WebView.
     */
    public void handleDestroy() {
    	// A blank page is loaded first, then each registered controller gets onDestroy in
    	// registration order; a failure to unregister the receiver is only logged.
    	this.loadUrl("about:blank");
    	
    	int constrollerTotal = controllers.size();
    	for(int i=0;i<constrollerTotal;i++){
    		MundoController controller = controllers.get(i);
    		controller.onDestroy();
    	}
    	
        if (this.configReceiver != null) {
            try {
                getContext().unregisterReceiver(this.configReceiver);
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering configuration receiver: " + e.getMessage(), e);
            }
        }

    }

    public void registerController(MundoController controller) {
    	// contains uses equals, so a controller is kept once, in the order it was first
    	// registered.
    	if(!controllers.contains(controller))
    		controllers.add(controller);
    }

    public boolean isPaused() {
        return paused;
    }

    private class WebViewDownLoadListener implements DownloadListener {  
        @Override  
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype,  
                long contentLength) {  
            // The WebView downloads nothing itself; the URL is handed to whatever app handles
            // ACTION_VIEW, and when none exists this is only logged.
            Uri uri = Uri.parse(url); 
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            try {
                MundoWebView.this.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "No activity found to handle download: " + url);
            }
        }  
  
    }  
    
    /**
     * Sets whether or not a button's handling is plumbed to JavaScript.
     * This affects the volume and back buttons.
     */
    public void setButtonPlumbedToJs(int keyCode, boolean override) {
        // Only volume down, volume up and back are accepted; any other key code throws
        // IllegalArgumentException.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_BACK:
                if (override) {
                    keyDownCodes.add(keyCode);
                } else {
                    keyDownCodes.remove(keyCode);
                }
                return;
            default:
                throw new IllegalArgumentException("Unsupported keycode: " + keyCode);
        }
    }
    
    /**
     * Returns the state of the default button handling for the various keyboard button codes.
     */
    public boolean isButtonPlumbedToJs(int keyCode) {
        return keyDownCodes.contains(keyCode);
    }
    
    private String currentUrl;
    private boolean currentlyLoading;
    private boolean debugger;
    @Override
	public void loadUrl(String url) {
    	// Every call, including the javascript: event calls and MundoWebViewClient's env
    	// injection, passes through here before setCurrentUrl filters what is recorded.
    	if(this.isOfflineJsonUrl(url)) {
	    	new DownloadQuestionAsyncTask(this.getContext(),this,url).execute();
    	} else {
    		super.loadUrl(url);
    	}
    	setCurrentUrl(url);
    }
    
    public void setCurrentUrl( String url){
		// Empty, about:, javascript: and error-page URLs leave currentUrl unchanged; for example,
		// after loading a page URL and then firing back, currentUrl still holds the page URL.
		if(!StringUtils.isEmpty(url) && !url.startsWith("about:") && !url.startsWith("javascript:")&& !url.equals(ERROR_PAGE_URL)){
			currentUrl = url;
		}
	}
	
    public String getAnswer() {
        return exposedJsApi.getAnswer();
    }
    
    private boolean isOfflineJsonUrl(String url) {
    	boolean flag = false;
    	if(StringUtils.isNotEmpty(url)) {
    		// A plain suffix test: "data/offline.json" matches, but "offline.json?v=2" does not
    		// and loads normally in the WebView.
    		if(url.endsWith("offline.json")) {
    			flag = true;
    		}
    	}
    	return flag;
    }

    public void sendControllerResult(ControllerResult result,String callbackId)
    {
        // Results are queued on the messageQueue created in init, so this must follow init.
        messageQueue.addControllerResult(result,callbackId);
    }

	public Activity getMundoActivity() {
		// Returns null before init, so callers such as onMundoWebKeyUp and MundoWebViewClient need
		// init to have run.
		Activity theActivity = null;
		if (activity != null) {
			theActivity = activity;
		}
		return theActivity;
	}

	public boolean isNeedWebPageTitle() {
		// False before init; MundoWebViewClient uses a true value to copy the page title onto an
		// activity whose title is empty.
		boolean needWebPageTitle = false;

		if (activity != null) {
			needWebPageTitle = activity.isNeedWebPageTitle();
		}

		return needWebPageTitle;
	}
    
    public ExposedJsApi getExposedJsApi(){
    	return exposedJsApi;
    }
    /**
     * 获取js全区变量
     */
    public Map<String, Object> getEnvVar(){
    	// Returns the live map, so changes made through it reach the page at the next page start
    	// or finish injection.
    	return envVars;
    }
    
    public void addEnvVar(String key, Object value) {
    	this.envVars.put(key, value);
    }
    public void removeEnvVar(String key){
    	this.envVars.remove(key);
    }

    public MundoController getContextController() {
        return contextController;
    }

    public void setContextController(MundoController mContextController) {
        contextController = mContextController;
    }

	public void setNeedDetectBackEvent(boolean bNeeddetect ){
		// Defaults to true, which keeps the back key on WebView history; false hands it to page
		// script as a back event.
		detectBackEvent = bNeeddetect;
	}
	public boolean isLodingError() {
		return loadingError;
	}

	public void setLodingError(boolean isLodingError) {
		loadingError = isLodingError;
	}
	public boolean isDebugger() {
		return debugger;
	}

	public void setDebugger(boolean debugger) {
		this.debugger = debugger;
	}
	
	public boolean isCurrentlyLoading() {
		// Set true by MundoWebViewClient in onPageStarted and false in onPageFinished.
		return currentlyLoading;
	}

	public void setCurrentlyLoading(boolean currentlyLoading) {
		this.currentlyLoading = currentlyLoading;
	}

}
