package com.valbetia.mundo.core;

import com.brarara.mundo.core.ControllerResult;

/**
 * The current CallbackContext, sending its answers to this version's web view.
 */
public class CallbackContext extends com.brarara.mundo.core.CallbackContext {

    private final MundoWebView webView;

    public CallbackContext(MundoWebView webView, String callbackId) {
        super(null, callbackId);
        this.webView = webView;
    }

    @Override
    public void sendControllerResult(ControllerResult result) {
        webView.sendControllerResult(result, getCallbackId());
    }
}
