/*
 * A plain value object that holds one public, mutable shouldRefresh flag.
 */
package com.brarara.wcs.receiver.eventbus;

public class ConfinementEvent {
    public boolean shouldRefresh;

    public ConfinementEvent(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }
}
