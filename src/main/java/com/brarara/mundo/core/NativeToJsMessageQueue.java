package com.brarara.mundo.core;

import android.webkit.WebView;

import com.google.gson.JsonArray;

/**
 * Controller results waiting for the page. The page takes them through exec's return value or
 * by polling (retrieveJsMessages, or a "mundo_poll:" prompt); popAndEncode hands over all of
 * them at once as a JSON array of ControllerResult.encode objects, or null when there are none.
 */
public class NativeToJsMessageQueue {

    private JsonArray messages = new JsonArray();
    private boolean paused;

    public NativeToJsMessageQueue(WebView webView) {
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public synchronized void addControllerResult(ControllerResult result, String callbackId) {
        messages.add(result.encode(callbackId));
    }

    public synchronized String popAndEncode() {
        if (messages.size() == 0) {
            return null;
        }
        String encoded = messages.toString();
        messages = new JsonArray();
        return encoded;
    }
}
