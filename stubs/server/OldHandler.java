// Stand-in for the app's backend server: the version 1 endpoints ("1/<resource>/<action>.json") the old screens call,
// answered from the same state as the 2.x handlers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.Store.obj;

final class OldHandler implements Resource {

    @Override
    public Object handle(Call call) throws ApiError {
        switch (call.resource + "/" + call.action) {
            case "admin/getLatestVersion":
                return latestVersion(call);
            case "adtasks/getADWallTasks":
                return adWallTasks(call);
            case "tasks/getTaskDetail":
                return taskDetail(call);
            default:
                return null;
        }
    }

    /**
     * appUpgradeFlag from the app's versionCode: 2 below the minimum version (Version header), 1 below the latest, else 0;
     * cityData only when the app's city release differs from the server's.
     */
    private static JsonObject latestVersion(Call call) {
        Store store = call.store;
        JsonObject v = store.data.getAsJsonObject("appVersion");
        int flag = AdminHandler.compare(call.appVersion == null ? "" : call.appVersion, v.get("minVersionName").getAsString()) < 0 ? 2
                : call.integer("appVersion", 0) < v.get("versionCode").getAsInt() ? 1 : 0;
        int release = store.data.getAsJsonObject("releases").get("cities").getAsInt();
        JsonObject o = obj("appUpgradeFlag", flag, "cityEnabledRelease", release);
        if (call.integer("cityEnabledRelease", 0) != release) {
            JsonArray cities = new JsonArray();
            for (JsonElement e : store.list("cities")) {
                JsonObject c = e.getAsJsonObject();
                cities.add(obj("cityId", c.get("id"), "cityCName", c.get("cName"), "cityEName", c.get("eName"),
                        "cityLatitude", c.get("lat").getAsString(), "cityLongitude", c.get("lng").getAsString()));
            }
            o.add("cityData", cities);
        }
        return o;
    }

    /** The offer walls of the requested type. */
    private static JsonObject adWallTasks(Call call) {
        JsonArray walls = new JsonArray();
        for (JsonElement e : call.store.list("adWalls")) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("type").getAsInt() == call.integer("type", 0)) {
                walls.add(obj("title", call.text(w.get("title")), "message", call.text(w.get("message")),
                        "jsJson", w.get("jsJson"), "images", w.get("images")));
            }
        }
        return obj("adWallTasks", walls);
    }

    private static JsonObject taskDetail(Call call) throws ApiError {
        JsonObject task = call.store.find("tasks", call.lng("taskId", 0));
        if (task == null) {
            throw call.fail(ApiError.BAD_REQUEST, "任务不存在", "No such task");
        }
        JsonObject project = call.store.find("projects", task.get("projectId").getAsLong());
        return obj("taskId", task.get("id"), "taskTitle", task.get("title"), "taskSubject", project.get("subject"),
                "taskRewardValue", task.get("reward").getAsString(), "taskRewardPoint", task.get("point"),
                "taskSubmitDuration", task.get("submitDuration"), "taskReviewDuration", 72,
                "taskLocationFlag", 1, "taskLocationAddress", task.get("address"), "taskDetail", "",
                "taskApprovalQuestionFlag", 0, "taskGiftFlag", 0, "taskMultipleAssignmentAllow", 0,
                "taskLatitude", task.get("lat"), "taskLongitude", task.get("lng"));
    }
}
