package com.brarara.base.webview;

/**
 * Receives messages posted by a {@link LabaWebView}.
 */
public interface LabaWebViewListener {

    Object onMessage(String id, Object data);

}
