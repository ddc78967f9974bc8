package com.brarara.wcs.receiver.eventbus;

public class ConfinementEvent {
    public boolean a;

    public ConfinementEvent(boolean shouldRefresh) {
        this.a = shouldRefresh;
    }
}
