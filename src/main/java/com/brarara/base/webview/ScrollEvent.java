package com.brarara.base.webview;

import android.view.View;

/**
 * This is a structure we use to pass the scroll event from the WebView over
 * to its listener.
 */
public class ScrollEvent {
    public int oldTop;
    public int oldLeft;
    public int left;
    public int top;
    private View targetView;

    ScrollEvent(int newLeft, int newTop, int oldLeft, int oldTop, View targetView) {
        this.oldLeft = oldLeft;
        this.oldTop = oldTop;
        this.left = newLeft;
        this.top = newTop;
        this.targetView = targetView;
    }

    public int dl() {
        return left - oldLeft;
    }

    public int dt() {
        return top - oldTop;
    }

    public View getTargetView() {
        return targetView;
    }
}
