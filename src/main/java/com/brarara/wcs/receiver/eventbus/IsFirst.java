/*
 * Holds one boolean set at construction and read back through getFirst; nothing changes it
 * afterward.
 */
package com.brarara.wcs.receiver.eventbus;

public class IsFirst {
    private boolean first;

    public IsFirst(boolean first) {
        this.first = first;
    }

    public boolean getFirst() {
        return first;
    }
}
