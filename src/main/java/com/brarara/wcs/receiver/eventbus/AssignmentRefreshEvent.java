/*
 * A plain value object that holds one public boolean refresh flag.
 */
package com.brarara.wcs.receiver.eventbus;

public class AssignmentRefreshEvent {
    public boolean refresh;

    public AssignmentRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
