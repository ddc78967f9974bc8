/*
 * Carries the id of one assignment as a mutable value holder.
 */
package com.brarara.service.task.event;

public class CancelEvent {
    private long assignmentId;

    public CancelEvent(long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(long assignmentId) {
        this.assignmentId = assignmentId;
    }
}
