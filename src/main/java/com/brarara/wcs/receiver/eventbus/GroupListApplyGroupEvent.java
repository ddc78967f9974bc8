/*
 * Pairs a list position with a task group JSON object, both as public mutable fields.
 */
package com.brarara.wcs.receiver.eventbus;

import com.google.gson.JsonObject;

public class GroupListApplyGroupEvent {
    public int position;
    public JsonObject taskGroup;

    public GroupListApplyGroupEvent(int position, JsonObject taskGroup) {
        this.position = position;
        this.taskGroup = taskGroup;
    }
}
