package com.brarara.wcs.receiver.eventbus;

/**
 * A task's assignment changed: the task id, its new assignment status and the assignment id.
 */
public class ApplyTaskEvent {
    public long taskId;
    public int status;
    public long assignmentId;

    public ApplyTaskEvent(long taskId, long assignmentId, int status) {
        this.taskId = taskId;
        this.status = status;
        this.assignmentId = assignmentId;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getStatus() {
        return status;
    }

    public long getAssignmentId() {
        return assignmentId;
    }
}
