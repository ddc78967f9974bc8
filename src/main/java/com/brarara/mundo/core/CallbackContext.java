/*
 * Binds one page callback id to a MundoWebView. Controllers answer through success or error, which
 * wrap the message in a ControllerResult with status OK or ERROR and pass it to the web view with
 * the id.
 */
package com.brarara.mundo.core;

import com.google.gson.JsonElement;

/**
 * Sends a controller's answer to the page's callback with this id.
 */
public class CallbackContext {

    private final MundoWebView webView;
    private final String callbackId;

    public CallbackContext(MundoWebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void sendControllerResult(ControllerResult result) {
        // Every overload below ends here, so the result always goes to the id given at
        // construction.
        webView.sendControllerResult(result, callbackId);
    }

    public void success() {
        // The cast picks the JsonElement constructor, so the success carries no message.
        sendControllerResult(new ControllerResult(ControllerResult.Status.OK, (JsonElement) null));
    }

    public void success(JsonElement message) {
        sendControllerResult(new ControllerResult(ControllerResult.Status.OK, message));
    }

    public void success(String message) {
        sendControllerResult(new ControllerResult(ControllerResult.Status.OK, message));
    }

    public void error(JsonElement message) {
        sendControllerResult(new ControllerResult(ControllerResult.Status.ERROR, message));
    }

    public void error(String message) {
        sendControllerResult(new ControllerResult(ControllerResult.Status.ERROR, message));
    }
}
