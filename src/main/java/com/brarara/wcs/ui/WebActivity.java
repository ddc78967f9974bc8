package com.brarara.wcs.ui;

import com.brarara.mundo.core.MundoChromeClient;
import com.brarara.wcs.base.BaseWebView;

/**
 * In-app page for the "url" extra, titled by the "title" extra (help, terms, invite, notices).
 */
public class WebActivity extends AdWebActivity {

    /**
     * AdWebActivity builds its web view in its own onCreateHandledException; a subclass that
     * replaces that method (PunishmentRuleActivity) shows the one built here.
     */
    @Override
    public void initWebView() {
        if (getClass() != WebActivity.class) {
            webView = new BaseWebView(this);
            webView.init(this, new MundoChromeClient(webView), new WcsWebViewClient(webView));
        }
    }
}
