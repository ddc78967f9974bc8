package com.brarara.wcs.receiver.eventbus;

public class RefreshHomePageEvent {
    public boolean a;

    public RefreshHomePageEvent(boolean refresh) {
        this.a = refresh;
    }
}
