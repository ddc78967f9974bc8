package com.brarara.wcs.receiver.eventbus;

/**
 * A task's assignment changed: a = task id, b = new assignment status, c = assignment id.
 */
public class ApplyTaskEvent {
    public long a;
    public int b;
    public long c;

    public ApplyTaskEvent(long taskId, long assignmentId, int status) {
        this.a = taskId;
        this.b = status;
        this.c = assignmentId;
    }

    public long getTaskId() {
        return a;
    }

    public int getStatus() {
        return b;
    }

    public long getAssignmentId() {
        return c;
    }
}
