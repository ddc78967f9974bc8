/*
 * Immutable event carrying a single task id that is set at construction.
 */
package com.brarara.wcs.receiver.eventbus;

public class AbortAssignmentEvent {
    private long taskId;

    public AbortAssignmentEvent(long taskId) {
        this.taskId = taskId;
    }

    public long getTaskId() {
        return taskId;
    }
}
