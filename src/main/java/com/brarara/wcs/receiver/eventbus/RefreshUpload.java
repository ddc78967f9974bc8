package com.brarara.wcs.receiver.eventbus;

/**
 * Position of the upload row to remove, or -1.
 */
public class RefreshUpload {
    private int refresh;

    public RefreshUpload(int refresh) {
        this.refresh = refresh;
    }

    public int getRefresh() {
        return refresh;
    }
}
