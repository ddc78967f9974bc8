package com.brarara.wcs.receiver.eventbus;

public class AssignmentComplainEvent {
    public String a;

    public AssignmentComplainEvent(String reason) {
        this.a = reason;
    }
}
