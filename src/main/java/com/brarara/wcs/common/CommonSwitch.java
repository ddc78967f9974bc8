/*
 * Opens app screens from task and project JSON by filling a Params bundle and passing it, with a
 * target Activity class or an Intent, to ActivityUtility.switchTo. The answer-screen overloads
 * funnel into two builders that fill the same keys (assignmentId, id, taskTitle, historyAnswer,
 * status, taskDetail) for TaskWorkingActivity. Project items branch on their numeric type and
 * recommendType to open a link, a web page, a task list or a project. Callers must pass non-null
 * JSON wherever a method reads from it without a check.
 */
package com.brarara.wcs.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.wcs.entity.Task;
import com.brarara.wcs.ui.ProjectActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import org.apache.commons.lang3.StringUtils;

public class CommonSwitch {
    /**
     * Values of the item's "type" field that switchByJsonItem treats as an external link and as an
     * in-app web page; any other type opens a task or project screen.
     */
    private static final int TYPE_LINK = 2;
    private static final int TYPE_WEB = 8;

    public static void switchToAQActivity(Context context, long assignmentId, long taskId, String taskTitle, JsonObject taskDetail) {
        // Status comes from assignmentStatus when the key exists and is -1 when it does not;
        // answer history is passed as null.
        switchToAQActivity(context, assignmentId, taskId, taskTitle, taskDetail, null, taskDetail.get("assignmentStatus") != null ?
                JsonUtil.jsonElementToInteger(taskDetail.get("assignmentStatus")) : -1);
    }

    public static void switchToAQActivity(Context context, long assignmentId, long taskId, String taskTitle, JsonObject taskDetail, int status) {
        switchToAQActivity(context, assignmentId, taskId, taskTitle, taskDetail, null, status);
    }

    /**
     * Full builder that several overloads delegate to; a null taskDetail leaves the taskDetail key
     * out, otherwise the whole object travels as its JSON text, so the receiving screen gets a
     * string, not a JsonObject.
     */
    public static void switchToAQActivity(Context context, long assignmentId, long taskId, String taskTitle, JsonObject taskDetail, String answerHistory, int status) {
        Params params = new Params();
        params.put("assignmentId", assignmentId);
        params.put("id", taskId);
        params.put("taskTitle", taskTitle);
        params.put("historyAnswer", answerHistory);
        params.put("status", status);
        if (taskDetail != null) {
            if (StringUtils.isNotEmpty(JsonUtil.jsonElementToString(taskDetail.get("dataSource")))) {
                params.put("taskDetail", taskDetail.toString());
            } else {
                params.put("taskDetail", taskDetail.toString());
            }
        }

        ActivityUtility.switchTo(context, TaskWorkingActivity.class, params);
    }

    /**
     * Reads id, assignmentId and title from the message and passes the same message on as the
     * detail, so its assignmentStatus also decides the status.
     */
    public static void switchToAQActivity(Context context, JsonObject taskMsg) {
        long taskId = JsonUtil.jsonElementToLong(taskMsg.get("id"));
        long assignmentId = JsonUtil.jsonElementToLong(taskMsg.get("assignmentId"));
        String title = JsonUtil.jsonElementToString(taskMsg.get("title"));

        switchToAQActivity(context, assignmentId, taskId, title, taskMsg);
    }

    /**
     * Fills the same keys as the builder above, but takes the ids, title and status from the Task
     * entity instead of separate arguments.
     */
    public static void switchToAQActivity(Context context, Task task, JsonObject taskDetail, String answerHistory) {
        Params params = new Params();
        params.put("assignmentId", task.getAssignmentId());
        params.put("id", task.getTaskId());
        params.put("taskTitle", task.getTaskTitle());
        params.put("historyAnswer", answerHistory);
        params.put("status", task.getStatus());
        if (taskDetail != null) {
            if (StringUtils.isNotEmpty(JsonUtil.jsonElementToString(taskDetail.get("dataSource")))) {
                params.put("taskDetail", taskDetail.toString());
            } else {
                params.put("taskDetail", taskDetail.toString());
            }
        }

        ActivityUtility.switchTo(context, TaskWorkingActivity.class, params);
    }

    public static void switchToAQActivity(Context context, Task task, JsonObject taskDetail) {
        switchToAQActivity(context, task.getAssignmentId(), task.getTaskId(), task.getTaskTitle(), taskDetail, null, task.getStatus());
    }

    @Deprecated
    public static void switchToProjectByProjectId(Context context, JsonObject projectMsg) {
        JsonUtil.jsonElementToLong(projectMsg.get("projectId"));
    }

    /**
     * 根据 ID 跳转到项目
     *
     * @param context    {@linkplain Context}
     * @param projectMsg 项目的JSON数据
     */
    public static void switchToProject(Context context, JsonObject projectMsg) {
        // -1 means no tag, so switchByJsonItem adds no tagId parameter.
        switchToProject(context, projectMsg, -1);
    }

    /**
     * The URL is set both as the Intent's data and as the url parameter, with the item's name as
     * the title.
     */
    public static void switchToWebViewActivity(Activity context, JsonObject projectMsg) {
        final String url = JsonUtil.jsonElementToString(projectMsg.get("url"));
        String title = JsonUtil.jsonElementToString(projectMsg.get("name"));

        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        Params param = new Params();
        param.put("url", url);
        param.put("title", title);
        ActivityUtility.switchTo(context, intent, param);
    }


    /**
     * Picks the target from the item's fields: type 2 opens the URL held in projectCategory
     * through an Intent, type 8 opens webUrl in WebActivity, and both return early. Any other type
     * passes id and name on, to TaskActivity when recommendType is 2 and to ProjectActivity
     * otherwise. For example {type: 1, recommendType: 2, id: 5} opens TaskActivity with id 5.
     */
    private static void switchByJsonItem(Context context, JsonObject jNode, int tagId) {
        long id = JsonUtil.jsonElementToLong(jNode.get("id"));
        String name = JsonUtil.jsonElementToString(jNode.get("name"));
        int recommendType = JsonUtil.jsonElementToInteger(jNode.get("recommendType"));

        long type = JsonUtil.jsonElementToLong(jNode.get("type"));
        if (TYPE_LINK == type) {
            // link
            final String url = JsonUtil.jsonElementToString(jNode.get("projectCategory"));
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            Params param = new Params();
            param.put("title", name);
            param.put("url", url);
            ActivityUtility.switchTo(context, intent, param);
            return;
        } else if (TYPE_WEB == JsonUtil.jsonElementToInteger(jNode.get("type")))// web
        {
            final String url = JsonUtil.jsonElementToString(jNode.get("webUrl"));
            Params param = new Params();
            param.put("url", url);
            ActivityUtility.switchTo(context, WebActivity.class, param);
            return;
        }

        Params param = new Params();
        param.put("id", id);
        param.put("name", name);

        // The -1 sentinel from the two-argument switchToProject is dropped here, so only a real
        // tag reaches the next screen.
        if (-1 != tagId) {
            param.put("tagId", tagId);
        }

        if (2 == recommendType) {
            ActivityUtility.switchTo(context, TaskActivity.class, param);
        } else {
            ActivityUtility.switchTo(context, ProjectActivity.class, param);
        }
    }

    public static void switchToProject(Context context, JsonObject projectMsg, int tagId) {
        switchByJsonItem(context, projectMsg, tagId);
    }

    /**
     * Builds TaskActivity parameters from the message; taskStatus is read from assignmentStatus,
     * while the answer screens above use the key status.
     */
    public static void switchToTaskDetail(Context context, JsonObject taskMsg) {
        long taskId = JsonUtil.jsonElementToLong(taskMsg.get("id"));
        String title = JsonUtil.jsonElementToString(taskMsg.get("title"));
        int position = JsonUtil.jsonElementToInteger(taskMsg.get("position"));
        int clickPage = JsonUtil.jsonElementToInteger(taskMsg.get("clickPage"));

        Params params = new Params();
        params.put("id", taskId);
        params.put("taskTitle", title);
        params.put("position", position);
        params.put("clickPage", clickPage);
        params.put("taskStatus", JsonUtil.jsonElementToInteger(taskMsg.get("assignmentStatus")));

//        如果是分组任务
        if (CommonJsonCheckTools.isGroupTask(taskMsg)) {
            params.put("isGroupTask", true);
        } else {
            params.put("isGroupTask", false);
        }

//        如果不是分组任务，则进入任务详情
        if (!taskMsg.has("customerGroupId")) {
            ActivityUtility.switchTo(context, TaskActivity.class, params);
        }
    }
}
