package com.brarara.core.webview;

/**
 * Receives messages posted by a {@link LabaWebView}; the same contract as the base package's.
 */
public interface LabaWebViewListener extends com.brarara.base.webview.LabaWebViewListener {
}
