/*
 * WebView subclass that applies a fixed set of settings, installs its own clients, exposes a
 * BaseJavascriptInterface to pages as wcs and forwards events to one optional listener. Every
 * constructor runs setupWebViewClient and then initSettings; all but the single-argument
 * constructor also install a LabaChromeClient. Scroll changes become ScrollEvent objects sent
 * through postMessage, which passes them to the LabaWebViewListener set by setWebViewListener. The
 * history helpers read copyBackForwardList to step back and to compare the current page with the
 * first entry.
 */
package com.brarara.core.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>基于原生 Android API 封装，集成对 <code>localStorage</code> 的支持，支持 话题(本地发送消息<code>postMessage</code>至监听者)</p>
 */
public class LabaWebView extends WebView {
	
	public static final String TAG = "LABAWebView";

   private BaseJavascriptInterface javascriptInterface;

	private LabaWebViewListener listener;
    
    private void bindJavascriptInterface() {
        exposeInterface(javascriptInterface);
    }
	
    /**
     * Exposes the given interface object to the javascript environment as <code>wcs</code>.
     *
     * @param interfaceObject
     */
    private void exposeInterface(Object interfaceObject) {
            // The script built by BaseJavascriptInterface.getJSValue calls window.wcs.setValue, so
            // this name and that script must change together.
            addJavascriptInterface(interfaceObject, "wcs");
    }

    private void setupWebViewClient() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        // API 11 to 17 inclusive, for example SDK 16, get IceCreamLABAWebViewClient. Lower levels
        // and 18 or later, for example SDK 19, get the plain LabaWebViewClient.
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB && sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setWebViewClient(new IceCreamLABAWebViewClient(this));
        } else {
            setWebViewClient(new LabaWebViewClient(this));
        }
    }
	
	public LabaWebView(Context context) {
		super(context);
		setupWebViewClient();
		initSettings(); 
		
	}
	
	public LabaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebChromeClient(new LabaChromeClient(this));
		setupWebViewClient();
		initSettings();
	}
	
	public LabaWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWebChromeClient(new LabaChromeClient(this));
		setupWebViewClient();
		initSettings();
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LabaWebView(Context context, AttributeSet attrs, int defStyle, boolean isPrivateBrowsing) {
        super(context, attrs, defStyle, isPrivateBrowsing);
        setWebChromeClient(new LabaChromeClient(this));
        setupWebViewClient();
        initSettings();
    }
	
	public boolean shouldRequestFocusFromTouch() {
		return true;
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		ScrollEvent scrollEvent = new ScrollEvent(l, t, oldl, oldt, this);
		// postMessage returns null when no listener is set, so scrolling works without one; the
		// listener's return value is ignored here.
		postMessage("onScrollChanged", scrollEvent);
	}
	
	@SuppressLint("NewApi")
	private void initSettings() {
		final int sdkVersion = Build.VERSION.SDK_INT;
		// A scale of 0 leaves the initial zoom to WebView's default.
		this.setInitialScale(0);
		this.setVerticalScrollBarEnabled(false);
		// shouldRequestFocusFromTouch is public and returns true here; a subclass that overrides
		// it to return false skips the focus request.
		if (shouldRequestFocusFromTouch()) {
			this.requestFocusFromTouch();
		}
				
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		// setNavDump is looked up by reflection since it only exists on old platforms
		try {
			// getMethod throws NoSuchMethodException where setNavDump is absent, and the first
			// catch only logs that. Where the method exists, it is invoked with true only below
			// Honeycomb and only when the manufacturer string contains HTC.
			Method m = WebSettings.class.getMethod("setNavDump", new Class[] { boolean.class });
			
			String manufacturerStr = android.os.Build.MANUFACTURER;
			Log.d(TAG, "LABAWebView is running on device made by: " + manufacturerStr);
            if(sdkVersion < Build.VERSION_CODES.HONEYCOMB && manufacturerStr.contains("HTC")) {
            	// Enable this by default on all pre Honeycomb HTC devices
            	m.invoke(settings, true);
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
		
		// The WebView saves no form data or passwords, while DOM storage (localStorage) and
		// geolocation are turned on.
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		
		settings.setDomStorageEnabled(true); // local storage
		settings.setGeolocationEnabled(true);
		
		logUserAgent();
		
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

		// Each constructed view gets its own interface object bound as wcs, plus a download
		// listener that hands downloads to another app.
		javascriptInterface = new BaseJavascriptInterface(this.getContext(), this);
		bindJavascriptInterface();
		this.setDownloadListener(new WebViewDownLoadListener());
		
	}
	
	// reads the user agent string; the value is not used
    private void logUserAgent() {
    	WebSettings settings = this.getSettings();
        String currentUserAgent = settings.getUserAgentString();
    }
    
    /**
	 * <p>Go back in the history of this WebView one step.</p>
	 * <code>true</code> if there was a back in history
	 */
    public boolean backHistory() {
    	// Logs the full history before going back, and returns false without navigating when there
    	// is no earlier entry.
    	if(super.canGoBack()) {
    		printBackForwardList();
    		super.goBack();
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public LabaWebViewListener getWebViewListener() {
    	return this.listener;
    }
    
	public boolean startOfHistory() {
		WebBackForwardList currentList = this.copyBackForwardList();
		// Index 0 is the oldest entry. The view is at the start when its current URL equals that
		// entry's URL, and an empty history gives false.
		WebHistoryItem item = currentList.getItemAtIndex(0);
		if (item != null) {
			String url = item.getUrl();
			String currentUrl = this.getUrl();
			
			// Debugging
			Log.d(TAG, "The current URL is: " + currentUrl);
			Log.d(TAG, "The URL at item 0 is: " + url);
			
			return currentUrl.equals(url);
		}
		return false;
	}

    public Object postMessage(String id, Object data) {
        if(this.listener != null) {
            // Returns whatever the listener returns, or null when there is no listener or the
            // listener returns null.
            Object obj = this.listener.onMessage(id, data);
            if(obj != null) {
            	return obj;
            }
        }
        return null;
    }
    
	public void printBackForwardList() {
		WebBackForwardList currentList = this.copyBackForwardList();
		int currentSize = currentList.getSize();
		for(int i = 0; i < currentSize; ++i) {
			WebHistoryItem item = currentList.getItemAtIndex(i);
			String url = item.getUrl();
			Log.d(TAG, "The URL at index: " + Integer.toString(i) + " is " + url);
		}
	}
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static class Level16Apis {
    	private Level16Apis() {}

    	/*
    	 * Added in Android JellyBean, Level 16
    	 */
    	public static void allowUniversalAccess(WebSettings settings) {
    		settings.setAllowUniversalAccessFromFileURLs(true);
    	}
    }
    
    /**
     * Overload for LabaWebViewClient that forwards to WebView.setWebViewClient; setupWebViewClient
     * resolves to this overload.
     */
    public void setWebViewClient(LabaWebViewClient client) {
		super.setWebViewClient(client);
	}

    public void setWebViewListener(LabaWebViewListener listener) {
        this.listener = listener;
    }

	public class WebViewDownLoadListener implements DownloadListener {
        private WebViewDownLoadListener() {}

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            // hand the download over to an external app
            Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// FLAG_ACTIVITY_NEW_TASK lets the view start the activity even when getContext() is
			// not an Activity. If no app handles the URL, the download is only logged.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				getContext().startActivity(it);
			} catch (ActivityNotFoundException e) {
				Log.d(TAG, "No activity found to handle download: " + url);
			}
        }
    }
}
