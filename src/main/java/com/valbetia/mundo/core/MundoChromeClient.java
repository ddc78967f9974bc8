package com.valbetia.mundo.core;

import android.webkit.WebChromeClient;

/**
 * The page reaches the controllers through ExposedJsApi (addJavascriptInterface), so dialogs and
 * prompts keep WebChromeClient's handling.
 */
public class MundoChromeClient extends WebChromeClient {

    public MundoWebView webView;

    public MundoChromeClient(MundoWebView webView) {
        this.webView = webView;
    }
}
