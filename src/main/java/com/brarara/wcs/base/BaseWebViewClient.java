/*
 * Web view client that, for URLs with the wcs: or weichaishi: scheme, starts an activity from an
 * Intent holding the URL, while still returning the parent client's decision for every URL.
 */
package com.brarara.wcs.base;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.brarara.mundo.core.MundoWebView;
import com.brarara.mundo.core.MundoWebViewClient;
import com.brarara.wcs.util.system.ActivityUtility;

public class BaseWebViewClient extends MundoWebViewClient {

    public BaseWebViewClient(MundoWebView webView) {
        super(webView);
    }

    private void openUri(WebView view, String url) {
        // The Intent carries only the URI as data, with no action or component set.
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        ActivityUtility.switchTo(view.getContext(), intent);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("wcs:")) {
            openUri(view, url);
        } else if(url.startsWith("weichaishi:")){
            openUri(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

}
