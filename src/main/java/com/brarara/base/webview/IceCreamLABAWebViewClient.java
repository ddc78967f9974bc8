package com.brarara.base.webview;

import android.annotation.TargetApi;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * This class extends the default WebViewClient and overrides the functionality for API 11 - 17
 */
@TargetApi(11)
public class IceCreamLABAWebViewClient extends LabaWebViewClient {
    private static final String TAG = "IceCreamLABAWebViewClient";

    /**
     * Constructor
     *
     * @param webView: the webview that provided the client for this class
     */
    public IceCreamLABAWebViewClient(LabaWebView webView) {
        super(webView);
    }

    /**
     * This is an overridable method inherited from the Android WebViewClient.
     * No request is intercepted here.
     *
     * @param view: the webview that is providing the context
     * @param url:  the url that is in question
     * @return null so the WebView loads the resource itself
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        return null;
    }
}
