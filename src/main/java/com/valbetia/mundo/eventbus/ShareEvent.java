/*
 * Event holding the integer set given to its constructor; getResult returns that same instance.
 */
package com.valbetia.mundo.eventbus;

import java.util.Set;

public class ShareEvent {
    private Set<Integer> result;

    public ShareEvent(Set<Integer> result) {
        this.result = result;
    }

    public Set<Integer> getResult() {
        return result;
    }
}
