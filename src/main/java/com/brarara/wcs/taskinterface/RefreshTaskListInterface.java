/*
 * Lets an implementer refresh its task list for a task, status and assignment.
 */
package com.brarara.wcs.taskinterface;

public interface RefreshTaskListInterface {
    void refreshTaskList(long taskId, int status, long assignmentId);
}
