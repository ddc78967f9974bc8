/*
 * A plain value object that holds one public boolean refresh flag.
 */
package com.brarara.wcs.receiver.eventbus;

public class RefreshHomePageEvent {
    public boolean refresh;

    public RefreshHomePageEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
