package com.brarara.wcs.receiver.eventbus;

/**
 * The list page and position of the item last opened; justSetValue: only record them.
 */
public class PagePositionEvent {
    private int clickPage;
    private int position;
    private boolean justSetValue;

    public PagePositionEvent(int clickPage, int position, boolean justSetValue) {
        this.clickPage = clickPage;
        this.position = position;
        this.justSetValue = justSetValue;
    }

    public int getClickPage() {
        return clickPage;
    }

    public int getPosition() {
        return position;
    }

    public boolean isJustSetValue() {
        return justSetValue;
    }
}
