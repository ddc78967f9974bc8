/*
 * Shows a full-screen ad page whose URL and duration come from JSON stored in shared preferences,
 * then closes when the time runs out or the skip button is tapped. The timer and the skip button
 * start only after the page finishes loading. With no stored ad, the activity finishes at once.
 * URLs accepted by LabaURLUtil.isWCSUrl or isWeiChaiShiUrl go to ActivityUtility.switchTo instead
 * of loading in the WebView, and Back exits the whole app.
 */
package com.brarara.wcs.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.common.LabaURLUtil;
import com.brarara.common.SharedPrefsUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.persistence.common.WcsConstants;
import com.brarara.wcs.util.system.ActivityUtility;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

public class AdActivity extends BaseWebViewActivity {

    @InjectView(R.id.web_ad)
    WebView webView;

    @InjectView(R.id.ib_skip)
    ImageButton skipButton;

    Runnable hideSkipRunnable;

    /**
     * Seconds the ad stays up. It is overwritten by the JSON "duration" field and defaults to 1.
     */
    int duration = 1;

    Handler handler = new Handler();

    @Override
    public void onCreateHandledException(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ad);
        // The WebViewClient is installed before loadAd starts loading, so onPageFinished is
        // received for the ad page.
        setupListeners();
        loadAd();
    }

    private void loadAd() {
        String adJson = SharedPrefsUtils.getStringPreference(this, WcsConstants.AD_JSON_KEY);
        if (StringUtils.isNotEmpty(adJson)) {
            webView.setVisibility(View.VISIBLE);
            // The stored string must parse as a JSON object. Its "filePath" value is what loadUrl
            // is given.
            JsonElement element = new JsonParser().parse(adJson);
            JsonObject ad = element.getAsJsonObject();
            String filePath = JsonUtil.jsonElementToString(ad.get("filePath"));
            duration = JsonUtil.jsonElementToInteger(ad.get("duration"));
            webView.loadUrl(filePath);
        } else {
            webView.setVisibility(View.GONE);
            this.finish();
        }
    }

    private void setupListeners() {
        // This is the auto-close task. onSkipClick removes it from handler so it cannot fire after
        // a manual skip.
        hideSkipRunnable = () -> closeAd();
        skipButton.setOnClickListener(this::onSkipClick);
        setupWebView();
    }

    final void closeAd() {
        this.finish();
        // Passing 0 for both animations makes the ad vanish without a transition.
        overridePendingTransition(0, 0);
    }

    private void onSkipClick(View v) {
        handler.removeCallbacks(hideSkipRunnable);
        this.finish();
        overridePendingTransition(0, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                boolean result = false;
                // Matching URLs open through an intent carrying the URL as data, and returning
                // true keeps the WebView from loading them.
                if (LabaURLUtil.isWCSUrl(url) || LabaURLUtil.isWeiChaiShiUrl(url)) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    ActivityUtility.switchTo(webview.getContext(), intent);
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(webview, url);
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes half a second before the full duration. A duration of 3 gives 2500 ms,
                // and a duration of 0 gives -500, which runs as soon as possible.
                handler.postDelayed(hideSkipRunnable, duration * 1000 - 500);
                // The skip button becomes visible 20 ms after the page finishes.
                new Handler().postDelayed(() -> {
                    skipButton.setVisibility(View.VISIBLE);
                }, 20);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back exits the app instead of skipping to the next screen.
        mWcsApplication.exitApp(true);
    }
}
