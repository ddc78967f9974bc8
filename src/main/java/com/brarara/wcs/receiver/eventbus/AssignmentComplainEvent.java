/*
 * A plain value object that carries one complaint reason string in a public, mutable field.
 */
package com.brarara.wcs.receiver.eventbus;

public class AssignmentComplainEvent {
    public String reason;

    public AssignmentComplainEvent(String reason) {
        this.reason = reason;
    }
}
