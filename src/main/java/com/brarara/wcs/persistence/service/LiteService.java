/*
 * Singleton client for task-listing endpoints. Each call sends the given parameter map through the
 * inherited request method and returns an RxJava Observable of Response. getTasksByType adds a map
 * step for the offline task type. That step rewrites the response's task list so it keeps only
 * tasks whose assignment has a stored offline answer in AnswerService.
 */
package com.brarara.wcs.persistence.service;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.persistence.http.Response;
import com.brarara.wcs.persistence.utils.JsonUtils;

import java.util.Map;

import rx.Observable;

public class LiteService extends BaseService {
    /**
     * Task type whose list is cut down to tasks that have offline answers.
     */
    public static final int OFFLINE_TASK_TYPE = 2;

    private LiteService() {
    }

    public static synchronized LiteService getInstance() {
        return LiteServiceHolder.INSTANCE;
    }

    public Observable<Response> getTasksByType(Context context, Map<String, Object> map, int taskType) {
        // Fetched once when the call is built, then reused by the map step for each emitted
        // response.
        AnswerService answerService = AnswerService.getInstance();
        return this.request(context, "lite/tasks/getTasksByType", map)
                .map((Response response) -> LiteService.filterOfflineTasks(taskType, answerService, response));
    }

    // 离线任务只保留本地有离线答案的任务
    private static Response filterOfflineTasks(int taskType, AnswerService answerService, Response response) {
        // Non-200 responses and other task types pass through unchanged.
        if (response.getMeta().getCode() == 200) {
            if (taskType == OFFLINE_TASK_TYPE) {
                JsonObject jsonObj = response.getData();
                JsonArray tasks = JsonUtil.jsonElementToArray(jsonObj.get("tasks"));
                JsonArray newTasks = new JsonArray();
                // For example, tasks with assignmentId 5 and 9, where only 9 has an offline
                // answer, leave a list holding just task 9; the original order is kept.
                for (JsonElement jsonElement : tasks) {
                    JsonObject jsonObject = JsonUtils.jsonElementToJsonObject(jsonElement);
                    long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
                    if (answerService.existOfflineAnswer(assignmentId)) {
                        newTasks.add(jsonObject);
                    }
                }
                // Overwrites the tasks member of the data object; the same Response instance is
                // then returned.
                jsonObj.add("tasks", newTasks);
            }
        }
        return response;
    }


    public Observable<Response> getTaskCategories(Context context, Map<String, Object> map) {
       return request(context, "lite/tasks/getTaskCategories", map);
    }

    public Observable<Response> searchProjectsByTag(Context context, Map<String, Object> map) {
        return request(context, "/lite/tasks/searchProjectsByTag", map);
    }



    private static final class LiteServiceHolder {

        public static final LiteService INSTANCE = new LiteService();
    }

}
