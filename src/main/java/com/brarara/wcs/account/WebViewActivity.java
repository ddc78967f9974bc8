/*
 * Shows a web page in a WebView that fills the screen, using the URL and title passed as the
 * "webViewUrl" and "actionBarTitle" extras. The loader wheel is shown before loading starts and
 * hidden when the page finishes.
 */
package com.brarara.wcs.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseViewActivity;

public class WebViewActivity extends BaseViewActivity {
	
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		// Runs the base class setup before setContentView makes the WebView the whole content.
		super.onCreateHandledException(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		
		showLoaderWheel();
		
		Intent i = getIntent();
		String title = i.getStringExtra("actionBarTitle");
		String url = i.getStringExtra("webViewUrl");
		setTitle(title);
		
		webView.setBackgroundColor(getResources().getColor(R.color.darkgray));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(createWebViewClient());
	}
	
	

	private WebViewClient createWebViewClient() {
		 return new WebViewClient() {
			 @Override
			 public void onPageFinished(WebView view, String url) {
				 hideLoaderWheel();
			 }
		 };
	}

}
