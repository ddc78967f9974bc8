/*
 * Loads the "url" extra in a JavaScript-enabled web view with a transparent background, and closes
 * at once when that extra is empty. Links that LabaURLUtil recognises are handed to
 * ActivityUtility as intents instead of loading in the page. The title follows each finished page.
 * Back closes the screen rather than stepping through web history. On resume, China-edition builds
 * report a non-empty "adId" extra as an analytics event.
 */
package com.brarara.wcs.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarara.common.LabaURLUtil;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

public class AdWebActivity extends BaseWebViewActivity {

	private int action = 0;

	/**
	 * No-op; initialisation runs explicitly in onCreateHandledException after the URL check.
	 */
	@Override
	public void initWebView() {
		//不需要初始化
	}

    @Override
    public void initEnvVar() {
        super.initEnvVar();
    }

    @Override
    public void onResume() {
        super.onResume();
        String adId = getStringExtra("adId", "");
        if(SystemService.getInstance().isChinaEdition() && StringUtils.isNotEmpty(adId)){
            MobclickAgent.onEvent(this,adId);
        }
    }
	
	@Override
	public void onCreateHandledException(Bundle savedInstanceState) {
		String title = getStringExtra("title", "");
		setTitle(title);
		showProgressView();
		targetUrl = getStringExtra("url", "");
		action = getIntegerExtra("action", 0);
		// Finishes before any web view exists when there is nothing to load.
		if(StringUtils.isEmpty(targetUrl)){
			finish();
			return;
		}
		//初始环境变量
		super.initWebView();
		// Must follow super.initWebView, because it configures the webView that call prepares.
		settingWebView();
		//把WebView加入到界面中，并在其中加载数据
		setContentView(webView);
		webView.loadUrl(targetUrl);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void settingWebView() {
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		//设置背景色为透明色
		webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		WebViewClient webViewClient = new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgressView();
				setTitle(view.getTitle());
				super.onPageFinished(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the web view from loading the link; the app screen opened
				// for that URI handles it instead.
				if (LabaURLUtil.isWCSUrl(url) || LabaURLUtil.isWeiChaiShiUrl(url)) {
					Intent intent = new Intent();
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					ActivityUtility.switchTo(view.getContext(), intent);
					return true;
				} else {
					hideProgressView();
					// Any other URL loads normally in the page.
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		};
		webView.setWebViewClient(webViewClient);
	}

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Build.VERSION.SDK is a numeric string, parsed here. The repeat-count check makes a held
		// back key act only once.
		if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);  
	}

}
