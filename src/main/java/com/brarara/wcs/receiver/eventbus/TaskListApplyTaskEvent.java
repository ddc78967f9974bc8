package com.brarara.wcs.receiver.eventbus;

import com.google.gson.JsonObject;

/**
 * A task of a list was applied for: its id and the task as the server returned it.
 */
public class TaskListApplyTaskEvent {
    public long taskId;
    public JsonObject response;

    public TaskListApplyTaskEvent(long taskId, JsonObject response) {
        this.taskId = taskId;
        this.response = response;
    }
}
