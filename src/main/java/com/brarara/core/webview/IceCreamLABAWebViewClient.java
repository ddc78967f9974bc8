/*
 * WebView client used on API 11 to 17 that returns null from shouldInterceptRequest for every URL,
 * so WebView loads each request itself.
 */
package com.brarara.core.webview;

import android.annotation.TargetApi;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

@TargetApi(11)
public class IceCreamLABAWebViewClient extends LabaWebViewClient {

	private static final String TAG = "IceCreamLABAWebViewClient";
	
	public IceCreamLABAWebViewClient(LabaWebView view) {
		super(view);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return null;
	}

}
