/*
 * An immutable holder for whether a location task is present, read through isHasLocationTask.
 */
package com.brarara.wcs.receiver.eventbus;

public class NotificationTaskEvent {
    private boolean hasLocationTask;

    public NotificationTaskEvent(boolean hasLocationTask) {
        this.hasLocationTask = hasLocationTask;
    }

    public boolean isHasLocationTask() {
        return hasLocationTask;
    }
}
