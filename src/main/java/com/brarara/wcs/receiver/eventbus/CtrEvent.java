/*
 * An immutable holder for one URL string, which is set in the constructor.
 */
package com.brarara.wcs.receiver.eventbus;

public class CtrEvent {
    private String url;

    public CtrEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
