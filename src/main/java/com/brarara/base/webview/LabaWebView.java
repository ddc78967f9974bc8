package com.brarara.base.webview;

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
 * This is our WebView class inherits the Android WebView class and is used to define custom
 * functionality in the WebView.  The primary areas are setting up custom WebViewClient and
 * WebChromeClient classes, http://developer.android.com/reference/android/webkit/WebViewClient.html
 * and binding a JavaScript interface to the embedded WebView.  A listener is also used here to bubble
 * WebView events to the hosting page/control.
 */
public class LabaWebView extends WebView {
    // LOG_TAG is used only for tagging the log messages.
    public static final String LOG_TAG = "LABAWebView";
    private LabaWebViewListener webViewListener;

    private BaseJavascriptInterface javascriptInterface;

    public LabaWebView(Context context) {
        super(context);
        setupWebViewClient();
        initSettings();
    }

    public LabaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebChromeClient(new LabaChromeClient(this));
        setupWebViewClient();
        initSettings();
    }

    public LabaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setWebChromeClient(new LabaChromeClient(this));
        setupWebViewClient();
        initSettings();
    }

    @TargetApi(11)
    public LabaWebView(Context activity, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(activity, attrs, defStyle, privateBrowsing);
        super.setWebChromeClient(new LabaChromeClient(this));
        setupWebViewClient();
        initSettings();
    }

    /**
     * Sets the LABAWebViewClient or the LABAWebViewIceCreamClient depending on Android Version
     */
    private void setupWebViewClient() {
        // API 11 - 17 use the IceCream client
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 17) {
            setWebViewClient(new IceCreamLABAWebViewClient(this));
        } else {
            setWebViewClient(new LabaWebViewClient(this));
        }
    }

    @SuppressLint("NewApi")
    private void initSettings() {

        setInitialScale(0);
        setVerticalScrollBarEnabled(false);
        if (shouldFocusOnTouch()) {
            requestFocusFromTouch();
        }

        // Enable JavaScript onLoad
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Invoke setNavDump() through reflection, since it is not available on every version
        try {
            Method m = WebSettings.class.getMethod("setNavDump", new Class[] { boolean.class });
            String manufacturerName = Build.MANUFACTURER;
            Log.d(LOG_TAG, "LABAWebView is running on device made by: " + manufacturerName);
            // Set NavDump for HTC 2.3.x Devices
            if (Build.VERSION.SDK_INT < 11 && Build.MANUFACTURER.contains("HTC")) {
                m.invoke(getSettings(), true);
            }
        } catch (NoSuchMethodException e) {
            Log.d(LOG_TAG, "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
        } catch (IllegalArgumentException e) {
            Log.d(LOG_TAG, "Doing the NavDump failed with bad arguments");
        } catch (IllegalAccessException e) {
            Log.d(LOG_TAG, "This should never happen: IllegalAccessException means this isn't Android anymore");
        } catch (InvocationTargetException e) {
            Log.d(LOG_TAG, "This should never happen: InvocationTargetException means this isn't Android anymore.");
        }

        getSettings().setSaveFormData(false);
        getSettings().setSavePassword(false);

        // JS interface-related settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Level16Apis.allowUniversalAccess(getSettings());
        }

        // Turn on DOM storage
        getSettings().setDomStorageEnabled(true);

        // Enable geolocation
        getSettings().setGeolocationEnabled(true);

        // Read our user agent
        logUserAgent();

        // Filter for configuration changes; it is not registered
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Register our interface methods
        javascriptInterface = new BaseJavascriptInterface(getContext(), this);
        registerJavascriptInterface();

        setDownloadListener(new WebViewDownLoadListener());
    }

    protected boolean shouldFocusOnTouch() {
        return true;
    }

    /**
     * Reads the user agent string of this WebView
     */
    private void logUserAgent() {
        getSettings().getUserAgentString();
    }

    /**
     * Exposes the JavaScript interface to the page as "wcs"
     */
    private void registerJavascriptInterface() {
        addInterface(javascriptInterface);
    }

    private void addInterface(Object obj) {
        addJavascriptInterface(obj, "wcs");
    }

    /**
     * @param client sets the client for this WebView
     */
    public void setWebViewClient(LabaWebViewClient client) {
        super.setWebViewClient(client);
    }

    /**
     * <p/>
     * This is where we override the onScrollChanged event for the WebView which bubbles the event to the listener.
     *
     * @param newX the new x-position
     * @param newY the new y-position
     * @param oldX the old x-position
     * @param oldY the old-y position
     */
    @Override
    public void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        super.onScrollChanged(newX, newY, oldX, oldY);
        ScrollEvent myEvent = new ScrollEvent(newX, newY, oldX, oldY, this);
        postMessage("onScrollChanged", myEvent);
    }

    public Object postMessage(String id, Object data) {
        if (webViewListener != null) {
            Object result = webViewListener.onMessage(id, data);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Goes back in history if the WebView can go back
     *
     * @return True if backwards navigation was possible, false otherwise
     */
    public boolean backHistory() {
        boolean success = false;
        if (super.canGoBack()) {
            printBackForwardList();
            super.goBack();
            success = true;
        }
        return success;
    }

    /**
     * Prints out the contents of the back-forward list for debugging purposes
     */
    public void printBackForwardList() {
        WebBackForwardList currentList = copyBackForwardList();
        int currentSize = currentList.getSize();

        for (int i = 0; i < currentSize; ++i) {
            WebHistoryItem item = currentList.getItemAtIndex(i);
            String url = item.getUrl();
            Log.d(LOG_TAG, "The URL at index: " + Integer.toString(i) + " is " + url);
        }
    }

    /**
     * Checks to see if our WebView is at the start of history or not
     *
     * @return True if the current URL is the first history entry, false otherwise
     */
    public boolean startOfHistory() {
        boolean startOfHistory = false;
        WebBackForwardList currentList = copyBackForwardList();
        WebHistoryItem currentItem = currentList.getItemAtIndex(0);
        if (currentItem != null) {
            String firstEntry = currentItem.getUrl();
            String currentUrl = LabaWebView.this.getUrl();
            Log.d(LOG_TAG, "The current URL is: " + currentUrl);
            Log.d(LOG_TAG, "The URL at item 0 is: " + firstEntry);
            startOfHistory = currentUrl.equals(firstEntry);
        }
        return startOfHistory;
    }

    public void setWebViewListener(LabaWebViewListener listener) {
        this.webViewListener = listener;
    }

    public LabaWebViewListener getWebViewListener() {
        return webViewListener;
    }

    @TargetApi(16)
    private static class Level16Apis {
        static void allowUniversalAccess(WebSettings settings) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
    }

    private class WebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                LabaWebView.this.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d(LOG_TAG, "No activity found to handle download: " + url);
            }
        }
    }
}
