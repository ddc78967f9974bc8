package com.brarara.core.webview;

import android.webkit.WebChromeClient;

/**
 * The WebChromeClient of a {@link LabaWebView}.
 */
public class LabaChromeClient extends WebChromeClient {

    protected final LabaWebView webView;

    public LabaChromeClient(LabaWebView webView) {
        this.webView = webView;
    }
}
