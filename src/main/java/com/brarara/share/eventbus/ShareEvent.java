/*
 * Carries a set of integers given at construction; getResult returns the stored reference.
 */
package com.brarara.share.eventbus;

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
