// Stand-in for the yjf offer wall SDK's web ad screen: opens AppConstants.currentWallInfo's ad_url.
package com.lorririo.yjf.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.lorririo.yjf.sdk.AppConstants;

public class WebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConstants.currentWallInfo == null || AppConstants.currentWallInfo.ad_url == null) {
            setContentView(new PlaceholderView(this));
            return;
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(AppConstants.currentWallInfo.ad_url);
    }
}
