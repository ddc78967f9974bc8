package com.brarara.mundo.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.mundo.util.OfflineUrl;
import com.brarara.wcs.scan.common.BarcodeUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * web 관련 이벤트
 *
 */
public class MundoWebViewClient extends WebViewClient {

    private static final String TAG = "MundoWebViewClient";

    /**
     * The owning view, whose flags this client updates; page operations use the WebView passed to
     * each callback.
     */
    private MundoWebView webView;


    /**
     * urls handed to external apps
     */
    private ArrayList<String> externalSchemeUrls = null;

    /**
     * whether a page load is in progress
     */
    public boolean pageLoading;


    public MundoWebViewClient(MundoWebView webView){
        this.webView = webView;
        this.externalSchemeUrls = new ArrayList<String>();
    }

    /**
     * Null values and unsupported types are skipped, so they are absent from window.mundo rather
     * than null. Numbers and booleans are re-parsed from their string form; for example, Integer 5
     * stays 5 and Boolean TRUE becomes true.
     */
    private void addJsonProperty(String name, Object value, JsonObject jsonObject) {
        if (value == null)
            return;
        if (value instanceof String) {
            jsonObject.addProperty(name, value.toString());
        } else if (value instanceof Boolean) {
            jsonObject.addProperty(name, Boolean.valueOf(value.toString()));
        } else if (value instanceof Double) {
            jsonObject.addProperty(name, Double.valueOf(value.toString()));
        } else if (value instanceof Float) {
            jsonObject.addProperty(name, Float.valueOf(value.toString()));
        } else if (value instanceof Integer) {
            jsonObject.addProperty(name, Integer.valueOf(value.toString()));
        } else if (value instanceof Long) {
            jsonObject.addProperty(name, Long.valueOf(value.toString()));
        } else if (value instanceof Short) {
            jsonObject.addProperty(name, Short.valueOf(value.toString()));
        } else if (value instanceof JsonElement) {
            jsonObject.add(name, (JsonElement) value);
        }
    }

    private void showErrorPage(WebView webView) {
        // In debugger mode the failed page is left in place, though the caller has already set the
        // error flag.
        if (!this.webView.isDebugger()) {
            webView.loadUrl(MundoWebView.ERROR_PAGE_URL);
        }
    }

    private void injectEnvVars(WebView webView) {
        JsonObject jsonObject = new JsonObject();
        Map<String, Object> envVar = this.webView.getEnvVar();
        for (String name : envVar.keySet()) {
            addJsonProperty(name, envVar.get(name), jsonObject);
        }
        // For example, an env map holding only ready=true yields a function that sets var mundo =
        // {"ready":true} and assigns it to window.mundo, and the script then calls it.
        String functionRegister = "function jsSetEnvVariableFunc(){ " +
                "var mundo = " + jsonObject.toString() + "; " +
                "window.mundo = mundo; " +
                "};";
        String jsLoad = "javascript:" + (functionRegister + "; jsSetEnvVariableFunc();");
        // API 19 and later use evaluateJavascript. Older versions use a javascript: URL, which
        // goes through MundoWebView.loadUrl, where setCurrentUrl ignores it.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(functionRegister + "; jsSetEnvVariableFunc();", null);
        } else {
            webView.loadUrl(jsLoad);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only the first finish after a start is handled; further calls return early until the
        // next onPageStarted.
        if (!pageLoading) {
            return;
        }
        webView.setCurrentlyLoading(false);
        pageLoading = false;
        // The cache, including disk files, is cleared after every handled load.
        view.clearCache(true);
        // Landing on the error page keeps the error flag set; any other page clears it, which
        // turns tap-to-retry off.
        if (MundoWebView.ERROR_PAGE_URL.equals(url)) {
            webView.setLoadingError(true);
        } else {
            webView.setLoadingError(false);
        }

        // Injected again once the document has finished loading.
        injectEnvVars(view);

        String documentTitle = view.getTitle();
        Activity mundoActivity = webView.getMundoActivity();
        // The page title is copied only if the activity wants it, has no title yet and the page
        // has a non-empty title.
        if (webView.isNeedWebPageTitle() && StringUtils.isEmpty(mundoActivity.getTitle()) && StringUtils.isNotEmpty(documentTitle)) {
            mundoActivity.setTitle(documentTitle);
        }
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A URL already handed to another app is stopped rather than loaded, and the loading flags
        // are left unchanged.
        if (externalSchemeUrls.contains(url)) {
            webView.stopLoading();
            return;
        }
        super.onPageStarted(view, url, favicon);
        injectEnvVars(view);
        webView.setCurrentlyLoading(true);
        pageLoading = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Load errors show the error page, except for mailto: and tel: urls
        if(failingUrl.startsWith("mailto:")){

        }else if(failingUrl.startsWith("tel:")){

        }else{
            webView.setLoadingError(true);
            showErrorPage(view);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Debuggable builds cancel the request; other builds and failed package lookups fall
        // through to the WebViewClient default.
        Activity mundoActivity = webView.getMundoActivity();
        String packageName = mundoActivity.getPackageName();
        PackageManager pm = mundoActivity.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                handler.cancel();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        } catch (PackageManager.NameNotFoundException e) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request.getUrl().toString().startsWith("wcs://barcode")) {
            return new WebResourceResponse("image/png", "UTF-8", BarcodeUtil.injectIsParams(request.getUrl().toString()));
        } else if (!Connectivity.isConnected(view.getContext()) && request.getUrl().toString().endsWith(".json") && request.getUrl().toString().contains(OfflineUrl.getKayleV2Url().substring(0, OfflineUrl.getKayleV2Url().length() - 13))) {
            return new WebResourceResponse("json", "UTF-8", OfflineUrl.injectIsParams(request.getUrl().toString()));
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // http, https and file URLs load in this view and are reported as handled.
        if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url) || URLUtil.isFileUrl(url)) {
            view.loadUrl(url);
        } else {
            // Recorded before launch, so onPageStarted stops this URL if the WebView starts it
            // anyway.
            externalSchemeUrls.add(url);
            Activity mundoActivity = webView.getMundoActivity();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mundoActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // If starting the activity throws, returning false lets the WebView handle the URL
                // itself.
                return false;
            }
            // After the hand-off the current page is reloaded, and true marks the URL as handled.
            view.reload();
        }
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Same routing as the WebResourceRequest overload, for the older string-based callback.
        if (url.startsWith("wcs://barcode")) {
            return new WebResourceResponse("image/png", "UTF-8", BarcodeUtil.injectIsParams(url));
        } else if (!Connectivity.isConnected(view.getContext()) && url.endsWith(".json") && url.contains(OfflineUrl.getKayleV2Url().substring(0, OfflineUrl.getKayleV2Url().length() - 13))) {
            return new WebResourceResponse("json", "UTF-8", OfflineUrl.injectIsParams(url));
        }
        return super.shouldInterceptRequest(view, url);
    }
}
