package com.brarara.core.webview;

import android.webkit.WebViewClient;

/**
 * The WebViewClient of a {@link LabaWebView}: pages load inside the view itself.
 */
public class LabaWebViewClient extends WebViewClient {

    protected final LabaWebView webView;

    public LabaWebViewClient(LabaWebView webView) {
        this.webView = webView;
    }
}
