package com.brarara.wcs.base;

import android.content.Context;
import android.util.AttributeSet;

import com.brarara.mundo.core.MundoWebView;

/**
 * The web view of the app's screens: a MundoWebView, set up by BaseWebViewActivity.initWebView.
 */
public class BaseWebView extends MundoWebView {

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
