/*
 * An immutable holder for one flag that says whether an expand view needs refreshing.
 */
package com.brarara.wcs.receiver.eventbus;

public class RefreshExpandEvent {
    private boolean needRefreshExpand;

    public RefreshExpandEvent(boolean needRefreshExpand) {
        this.needRefreshExpand = needRefreshExpand;
    }

    public boolean isNeedRefreshExpand() {
        return needRefreshExpand;
    }
}
