/*
 * Maps gson objects to Task and HotNotice entities field by field, reading each JSON key through
 * JsonUtil's element converters. The two methods share no state and can be called in any order.
 */
package com.brarara.wcs.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.entity.HotNotice;
import com.brarara.wcs.entity.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds entities from the server's JSON.
 */
public class JsonObjToEntityUtils {

    /**
     * Copies four keys into a new Task: "id" becomes the task id, while "assignmentId" and
     * "assignmentStatus" fill the assignment fields, so one task object carries its assignment as
     * well.
     */
    public static Task getTask(JsonObject jsonObject) {
        Task task = new Task();
        task.setTaskId(JsonUtil.jsonElementToLong(jsonObject.get("id")));
        task.setAssignmentId(JsonUtil.jsonElementToLong(jsonObject.get("assignmentId")));
        task.setStatus(JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus")));
        task.setTaskTitle(JsonUtil.jsonElementToString(jsonObject.get("title")));
        return task;
    }

    public static List<HotNotice> getHotNoticesByJsonArray(JsonArray jsonArray) {
        List<HotNotice> notices = new ArrayList<>();
        // A null array gives an empty, modifiable list rather than null, so callers can iterate
        // the result directly.
        if (jsonArray == null) {
            return notices;
        }
        for (JsonElement element : jsonArray) {
            // Entries that are not objects (numbers, strings, nested arrays, JSON null) are
            // skipped, so the result can be shorter than the array; for example [{...}, 5, {...}]
            // gives two notices.
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject obj = element.getAsJsonObject();
            HotNotice notice = new HotNotice();
            notice.setId(JsonUtil.jsonElementToInteger(obj.get("id")));
            notice.setTitle(JsonUtil.jsonElementToString(obj.get("title")));
            notice.setDesc(JsonUtil.jsonElementToString(obj.get("desc")));
            notice.setIcon(JsonUtil.jsonElementToString(obj.get("icon")));
            notice.setUrl(JsonUtil.jsonElementToString(obj.get("url")));
            notice.setInterval(JsonUtil.jsonElementToInteger(obj.get("interval")));
            notices.add(notice);
        }
        return notices;
    }
}
