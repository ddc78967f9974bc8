/*
 * An immutable holder for one update flag, read through getUpdate.
 */
package com.brarara.wcs.receiver.eventbus;

public class UpDateMytips {
    private boolean update;

    public UpDateMytips(boolean update) {
        this.update = update;
    }

    public boolean getUpdate() {
        return update;
    }
}
