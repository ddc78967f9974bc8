// Stand-in for the app's backend server: tasks/* (task search, filters and recommendations).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.obj;

final class TasksHandler implements Resource {

    static final int SORT_NEAREST = 1;
    static final int SORT_REWARD = 2;
    static final int SORT_NEWEST = 3;

    OssHandler oss; // signs the answer uploads

    /** The tasks each customer opened, latest first. */
    private final Map<Long, List<Long>> history = new HashMap<>();

    @Override
    public Object handle(Call call) throws ApiError {
        switch (call.action) {
            case "searchTasks":
                return searchTasks(call);
            case "getTaskFilters":
                return taskFilters(call);
            case "getRecommendTasks":
                return recommendTasks(call);
            // ---- doing and submitting assignments ----
            case "getTaskStatus":
            case "getAssignmentResponse":
            case "abandonAssignment":
            case "rejectAssignment":
            case "submitAssignment":
            case "delaySubmitAssignment":
                return work(call);
            case "getAlyunUploadTasks":
                return uploadTasks(call);
            case "getOSSUploadToken":
                return obj("token", oss.sign(call));
            case "getOfflineStores":
                return offlineStores(call);
            case "changeStore":
                return changeStore(call);
            // the caller's own assignments
            case "getMyAssignTasks":
                return myAssignTasks(call);
            case "getAssignTaskFilter":
                return assignTaskFilter(call);
            case "getGroupCat":
                return obj("categories", groupCats(call), "sortings", groupSortings(call));
            case "getTaskGroups":
                return taskGroups(call);
            case "abandonGroup":
                return abandonGroup(call);
            case "getRemovedAssignments":
                return removedAssignments(call);
            case "getMyAllTasks":
                return myAllTasks(call);
            case "getMyTasksByType":
                return myTasksByType(call);
            case "getRejectedTasks":
                return rejectedTasks(call);
            case "getMyWorkingTasks":
                return myWorkingTasks(call);
            case "getMyWorkingAssignTasks":
                return myWorkingAssignTasks(call);
            case "getRecoverableAssignments":
                return recoverableAssignments(call);
            case "recoveryAssignment":
                return recoverAssignment(call);
            case "revokeAssignment":
                return revokeAssignment(call);
            case "restartWorking":
                return restartWorking(call);
            // ---- task detail, status, apply, keyword search ----
            case "searchTasksByKeyword":
                return searchTasks(call);
            case "getTaskDetail": {
                JsonObject detail = taskDetail(call);
                if (call.customer != null) { // the caller's browsing history, latest first
                    List<Long> seen = history.computeIfAbsent(call.customer.id, id -> new ArrayList<>());
                    seen.remove(detail.get("id").getAsLong());
                    seen.add(0, detail.get("id").getAsLong());
                }
                return detail;
            }
            case "getMyTaskHistory": {
                List<JsonObject> rows = new ArrayList<>();
                for (long taskId : history.getOrDefault(call.requireCustomer().id, new ArrayList<>())) {
                    rows.add(taskJson(call, call.store.find("tasks", taskId), call.here()));
                }
                return obj("totalNum", rows.size(), "tasks", call.page(rows, 8),
                        "returnMsg", rows.isEmpty() ? call.t("暂无浏览记录", "No tasks viewed yet") : "");
            }
            case "clearMyTaskHistory":
                history.remove(call.requireCustomer().id);
                return obj("status", 0);
            case "applyForTask":
                return applyForTask(call);
            case "getNearbyTasks":
                return nearbyTasks(call);
            case "getNearbyRecommendTasks": {
                double[] here = call.here();
                List<JsonObject> open = new ArrayList<>(call.store.listedTasks(call.lng("cityId", 0), call.customer));
                if (here != null) {
                    open.sort(order(SORT_NEAREST, here));
                }
                JsonArray tasks = new JsonArray();
                open.forEach(task -> tasks.add(taskJson(call, task, here)));
                return obj("tasks", tasks);
            }
            case "getMyTaskSubmits":
                return myTaskSubmits(call);
            case "searchTasksForProject":
                // the project screen names its project "id", the search within it "projectId"
                call.params.put("projectIds", call.has("id") ? call.str("id") : call.str("projectId"));
                JsonObject found = searchTasks(call);
                found.add("sortings", TagsHandler.sortings(call));
                found.add("categories", new JsonArray());
                found.add("locations", new JsonArray());
                found.addProperty("favoriteFlag", CustomersHandler.isFavorite(call, 2, call.lng("id", call.lng("projectId", 0))) ? 1 : 0);
                return found;
            // ---- channel sortings, a project's further tasks ----
            case "getSupportSorting":
                return obj("sortings", TagsHandler.sortings(call));
            case "searchTasksFromProjectByTag":
                call.params.put("projectIds", call.str("projectId"));
                return searchTasks(call);
            case "searchTasksForProjectMap": {
                // the project's listed tasks grouped by place, 20 places a page
                int page = Math.max(1, call.integer("page", 1));
                call.params.put("projectIds", call.str("projectId"));
                call.params.put("page", "1");
                call.params.put("count", "" + Integer.MAX_VALUE);
                Map<String, JsonObject> places = new java.util.LinkedHashMap<>();
                for (JsonElement e : searchTasks(call).getAsJsonArray("tasks")) {
                    JsonObject task = e.getAsJsonObject();
                    JsonObject place = places.computeIfAbsent(task.get("latitude") + "," + task.get("longitude"),
                            k -> obj("lat", task.get("latitude"), "lng", task.get("longitude"), "tasks", new JsonArray()));
                    place.getAsJsonArray("tasks").add(task);
                }
                List<JsonObject> all = new ArrayList<>(places.values());
                int from = Math.min(all.size(), (page - 1) * 20);
                JsonArray locations = new JsonArray();
                all.subList(from, Math.min(all.size(), from + 20)).forEach(locations::add);
                return obj("totalNum", all.size(), "taskLocations", locations);
            }
            default:
                return null;
        }
    }

    /** A task as the list holders read it, with the caller's own assignment state and the distance to the phone. */
    static JsonObject taskJson(Call call, JsonObject task, double[] here) {
        Store store = call.store;
        long id = task.get("id").getAsLong();
        JsonObject project = store.find("projects", task.get("projectId").getAsLong());
        Store.Assignment mine = store.assignmentOf(call.customer, id);
        JsonArray tags = new JsonArray();
        for (long tagId : Store.ids(project, "tags")) {
            tags.add(TagsHandler.tagJson(call, store.find("tags", tagId)));
        }
        int quota = task.get("quota").getAsInt();
        JsonObject o = obj("id", id, "taskId", id, "projectId", project.get("id"), "projectName", project.get("name"),
                "title", task.get("title"), "subject", project.get("subject"), "storeName", task.get("storeName"),
                "storeAddress", task.get("address"), "cityId", task.get("cityId"),
                "latitude", task.get("lat"), "longitude", task.get("lng"), "locationFlag", 1, "selectPositionFlag", 0,
                "rewardValue", task.get("reward").getAsString(), "taskRewardMin", "",
                "rewardUnitValue", store.rewardUnitValue(store.countryOfCity(task.get("cityId").getAsLong())),
                "rewardPoint", task.get("point").getAsString(), "pointValue", task.get("point"),
                "type", project.get("type"), "tags", tags, "referrableFlag", 0, "multipleAssignmentAllow", 0,
                "submitDuration", task.get("submitDuration"), "beginTime", task.get("begin"), "endTime", task.get("end"),
                "updateTime", task.get("begin"), "quota", quota, "remaining", quota - store.placesTaken(id),
                "assignmentId", mine == null ? 0 : mine.id, "assignmentStatus", mine == null ? 0 : mine.status,
                "assignmentUpdateTime", mine == null ? "" : Store.time(mine.updated), "dataSource", "task-" + id,
                "approvalQuestionFlag", flag(task, "approvalQuestionFlag"), "approvalQuestion", call.text(task.get("approvalQuestion")),
                "offlineFlag", flag(task, "offlineFlag"));
        if (task.has("barCode")) { // the code the store's product carries, checked before applying
            o.add("barCode", task.get("barCode"));
        }
        if (mine != null && mine.status == 8 && task.has("revokeDuration")) { // a saved answer may be taken back for a while
            o.addProperty("revokeFlag", 1);
            o.add("revokeDuration", task.get("revokeDuration"));
        }
        if (here != null) {
            o.addProperty("distance", Math.round(distance(task, here)));
        }
        return o;
    }

    /** The hours an assignment may wait for its answer: the task's submitDuration, in minutes. */
    static int delayHours(JsonObject task) {
        return task.get("submitDuration").getAsInt() / 60;
    }

    /** A task's optional setting (data.json), 0 when it has none. */
    static int flag(JsonObject task, String name) {
        return task.has(name) ? task.get(name).getAsInt() : 0;
    }

    static double distance(JsonObject task, double[] here) {
        return Store.distance(here[0], here[1], task.get("lat").getAsDouble(), task.get("lng").getAsDouble());
    }

    static Comparator<JsonObject> order(int sorting, double[] here) {
        if (sorting == SORT_NEAREST && here != null) {
            return Comparator.comparingDouble(t -> distance(t, here));
        }
        if (sorting == SORT_REWARD) {
            return Comparator.comparingDouble((JsonObject t) -> t.get("reward").getAsDouble()).reversed();
        }
        if (sorting == SORT_NEWEST) {
            return Comparator.comparingLong((JsonObject t) -> Store.time(t.get("begin").getAsString())).reversed();
        }
        return Comparator.comparingLong(t -> t.get("id").getAsLong());
    }

    /** Listed tasks (open, or held by the caller) filtered by city, tag, projects, keyword and distance, paged from 1. */
    private static JsonObject searchTasks(Call call) {
        Store store = call.store;
        double[] here = call.here();
        long tagId = call.lng("tagId", TagsHandler.ALL);
        List<Long> projectIds = call.ids("projectIds");
        String keyword = call.str("keyword").toLowerCase();
        double maxDistance = call.dbl("distance", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject task : store.listedTasks(call.lng("cityId", 0), call.customer)) {
            JsonObject project = store.find("projects", task.get("projectId").getAsLong());
            String words = (task.get("title").getAsString() + " " + task.get("storeName").getAsString() + " "
                    + task.get("address").getAsString() + " " + project.get("name").getAsString() + " "
                    + (task.has("barCode") ? task.get("barCode").getAsString() : "")).toLowerCase();
            if ((tagId == TagsHandler.ALL || store.projectMatchesTag(project, tagId))
                    && (projectIds.isEmpty() || projectIds.contains(project.get("id").getAsLong()))
                    && words.contains(keyword)
                    && (maxDistance <= 0 || here == null || distance(task, here) <= maxDistance)) {
                found.add(task);
            }
        }
        found.sort(order(call.integer("sorting", 0), here));
        int count = Math.max(1, call.integer("count", 20));
        int from = (Math.max(1, call.integer("page", 1)) - 1) * count;
        JsonArray tasks = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + count); i++) {
            tasks.add(taskJson(call, found.get(i), here));
        }
        return obj("totalNum", found.size(), "page", call.integer("page", 1), "tasks", tasks,
                "returnMsg", found.isEmpty() ? call.t("附近暂时没有任务", "No tasks here yet") : "");
    }

    /** The projects with listed tasks in the city, "all" and the tags over them (each with its projects), the sortings. */
    private static JsonObject taskFilters(Call call) {
        Store store = call.store;
        Set<Long> projectIds = new LinkedHashSet<>();
        for (JsonObject task : store.listedTasks(call.lng("cityId", 0), call.customer)) {
            projectIds.add(task.get("projectId").getAsLong());
        }
        JsonArray projects = new JsonArray();
        JsonArray all = new JsonArray();
        for (long id : projectIds) {
            projects.add(obj("id", id, "name", store.find("projects", id).get("name")));
            all.add(id);
        }
        JsonObject allTag = TagsHandler.allTag(call);
        allTag.add("projects", all);
        JsonArray tags = new JsonArray();
        tags.add(allTag);
        for (JsonElement e : store.list("tags")) {
            JsonArray tagged = new JsonArray();
            for (long id : projectIds) {
                if (store.projectMatchesTag(store.find("projects", id), e.getAsJsonObject().get("id").getAsLong())) {
                    tagged.add(id);
                }
            }
            if (tagged.size() > 0) {
                JsonObject tag = TagsHandler.tagJson(call, e.getAsJsonObject());
                tag.add("projects", tagged);
                tags.add(tag);
            }
        }
        return obj("projects", projects, "tags", tags, "sortings", TagsHandler.sortings(call));
    }

    /** After a task: its project's tags, and open tasks of the city sharing a tag, best paid first. */
    private static JsonObject recommendTasks(Call call) throws ApiError {
        Store store = call.store;
        JsonObject task = store.find("tasks", call.lng("taskId", 0));
        if (task == null) {
            throw call.fail(ApiError.BAD_REQUEST, "任务不存在", "No such task");
        }
        List<Long> tagIds = Store.ids(store.find("projects", task.get("projectId").getAsLong()), "tags");
        JsonArray tags = new JsonArray();
        for (long id : tagIds) {
            tags.add(obj("id", id, "name", call.text(store.find("tags", id).get("name"))));
        }
        List<JsonObject> related = new ArrayList<>();
        for (JsonObject other : store.openTasks(call.lng("cityId", task.get("cityId").getAsLong()))) {
            Store.Assignment mine = store.assignmentOf(call.customer, other.get("id").getAsLong());
            boolean shared = false;
            for (long id : tagIds) {
                shared |= store.projectMatchesTag(store.find("projects", other.get("projectId").getAsLong()), id);
            }
            boolean same = other.get("id").getAsLong() == task.get("id").getAsLong();
            if (shared && !same && (mine == null || !Store.taking(mine.status))) {
                related.add(other);
            }
        }
        related.sort(order(SORT_REWARD, null));
        JsonArray recommend = new JsonArray();
        for (int i = 0; i < Math.min(5, related.size()); i++) {
            recommend.add(taskJson(call, related.get(i), call.here()));
        }
        return obj("tags", tags, "recommend", recommend, "adFlag", AdHandler.enabled(store, AdHandler.FINISHED_PAGE));
    }

    // ---- doing and submitting assignments ----

    /** Answers submitted (or saved for a delayed submit), by assignment id. */
    private final Map<Long, String> answers = new HashMap<>();

    private Object work(Call call) throws ApiError {
        Store store = call.store;
        // a task's status is answered to visitors too
        Store.Customer c = call.action.equals("getTaskStatus") ? call.customer : call.requireCustomer();
        if (call.action.equals("abandonAssignment")) {
            int n = 0;
            for (long id : call.ids("assignmentIds")) {
                n += setStatus(call, id, new int[]{2, 3, 4, 8}, 9) ? 1 : 0;
            }
            if (n == 0) {
                throw call.fail(ApiError.BAD_REQUEST, "没有可放弃的任务", "Nothing to abandon");
            }
            return obj("count", n);
        }
        if (!call.action.equals("getTaskStatus")) {
            Store.Assignment a = mine(call, call.lng("assignmentId", 0));
            switch (call.action) {
                case "getAssignmentResponse":
                    if (!answers.containsKey(a.id)) {
                        throw call.fail(ApiError.BAD_REQUEST, "没有答案", "No answer");
                    }
                    return obj("assignmentId", a.id, "assignmentResponse", answers.get(a.id));
                case "rejectAssignment":
                    setStatus(call, a.id, new int[]{2, 3, 4}, 9);
                    return obj("assignmentId", a.id);
                default:
                    boolean delay = call.action.equals("delaySubmitAssignment");
                    if (!delay && !call.has("assignmentResponse")) {
                        throw call.missing("assignmentResponse");
                    }
                    setStatus(call, a.id, delay ? new int[]{3, 4} : new int[]{3, 4, 8}, delay ? 8 : 5);
                    JsonObject done = obj("assignmentId", a.id, "status", a.status);
                    if (!delay) {
                        answers.put(a.id, call.str("assignmentResponse"));
                    } else { // the hours the saved answer may wait
                        done.addProperty("delayDuration", delayHours(store.find("tasks", a.taskId)));
                    }
                    return done;
            }
        }
        // getTaskStatus: what the task page reads, with what the task detail reads (taskStatus below)
        JsonObject task = task(call);
        Store.Assignment a = store.assignmentOf(c, task.get("id").getAsLong());
        JsonObject project = store.find("projects", task.get("projectId").getAsLong());
        JsonObject assignment = a == null ? new JsonObject() : obj("id", a.id, "status", a.status);
        JsonObject o = obj("id", task.get("id"), "engine", "",
                "dataSource", "task-" + task.get("id").getAsLong(), "supportDeviceType", 0, "qiyuFlag", flag(task, "qiyuFlag"),
                "status", obj("type", project.get("type"), "continueWork", a != null && Store.taking(a.status) ? 1 : 0,
                        "canNotWorkMsg", call.t("任务不在进行中", "The assignment is not in progress"),
                        "assignment", assignment));
        for (Map.Entry<String, JsonElement> e : taskStatus(call).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /** The caller's held answer packages the server wants uploaded: assignments being worked on, waiting for Wi-Fi or submitted. */
    private static JsonObject uploadTasks(Call call) throws ApiError {
        JsonArray tasks = new JsonArray();
        for (Store.Assignment a : mine(call, 4, 5, 8)) {
            JsonObject task = call.store.find("tasks", a.taskId);
            tasks.add(obj("assignmentId", a.id, "taskId", a.taskId, "taskTitle", task.get("title"),
                    "taskSubject", call.store.find("projects", task.get("projectId").getAsLong()).get("subject")));
        }
        return obj("tasks", tasks, "returnMsg", tasks.size() == 0 ? call.t("没有要上传的答案", "No answers to upload") : "");
    }

    /** The stores of a project's tasks in a city, for working offline (a task is one store's visit). */
    private static JsonObject offlineStores(Call call) throws ApiError {
        call.requireCustomer();
        JsonArray stores = new JsonArray();
        for (JsonElement e : call.store.data.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("projectId").getAsLong() == call.lng("projectId", 0) && t.get("cityId").getAsLong() == call.lng("cityId", 0)) {
                stores.add(obj("storeId", t.get("id"), "storeName", t.get("storeName"), "storeAddress", t.get("address")));
            }
        }
        return obj("stores", stores);
    }

    /** Moves the caller's assignment in progress to another store (task) of its project and city: status 1, or 0 when it is at that store already. */
    private static JsonObject changeStore(Call call) throws ApiError {
        call.requireCustomer();
        Store.Assignment a = mine(call, call.lng("assignmentId", 0));
        JsonObject from = call.store.find("tasks", a.taskId);
        JsonObject to = call.store.find("tasks", call.lng("storeId", 0));
        if (to == null || a.status != 3 && a.status != 4 || !to.get("projectId").equals(from.get("projectId"))
                || !to.get("cityId").equals(from.get("cityId"))) {
            throw call.fail(ApiError.BAD_REQUEST, "不能更换到此门店", "This store can't be chosen");
        }
        if (a.taskId == to.get("id").getAsLong()) {
            return obj("status", 0);
        }
        if (!call.store.isOpen(to)) {
            throw call.fail(ApiError.BAD_REQUEST, "此门店名额已满", "This store has no places left");
        }
        a.taskId = to.get("id").getAsLong();
        a.updated = System.currentTimeMillis();
        return obj("status", 1);
    }

    // ---- task detail, status, apply ----

    private static JsonObject task(Call call) throws ApiError {
        JsonObject task = call.store.find("tasks", call.lng("taskId", 0));
        if (task == null) {
            throw call.fail(ApiError.BAD_REQUEST, "任务不存在", "No such task");
        }
        return task;
    }

    /** The task as listed, with its place, its steps as icons and a related tab (tags and recommended tasks). */
    private static JsonObject taskDetail(Call call) throws ApiError {
        JsonObject task = task(call);
        JsonObject o = taskJson(call, task, call.here());
        o.addProperty("locationName", task.get("storeName").getAsString());
        o.addProperty("locationAddress", task.get("address").getAsString());
        o.addProperty("previewAllow", flag(task, "previewAllow"));
        o.addProperty("engine", "");
        o.addProperty("giftFlag", 0);
        JsonArray icons = new JsonArray();
        for (JsonElement step : task.getAsJsonArray("steps")) {
            icons.add(obj("icon", "", "text", step.getAsJsonObject().get("title")));
        }
        o.add("icons", icons);
        JsonArray tabs = new JsonArray();
        tabs.add(obj("type", 3, "title", call.t("相关", "Related"), "data", recommendTasks(call), "returnMsg", ""));
        o.add("tabs", tabs);
        return o;
    }

    /** Whether the task is online, expired or sold out, and the caller's assignment on it. */
    private static JsonObject taskStatus(Call call) throws ApiError {
        Store store = call.store;
        JsonObject task = task(call);
        long now = System.currentTimeMillis();
        Store.Assignment mine = store.assignmentOf(call.customer, task.get("id").getAsLong());
        JsonObject o = obj("title", task.get("title"), "subject", store.find("projects", task.get("projectId").getAsLong()).get("subject"),
                "online", Store.time(task.get("begin").getAsString()) <= now ? 1 : 0,
                "expired", now > Store.time(task.get("end").getAsString()) ? 1 : 0,
                "sellOutFlag", store.placesTaken(task.get("id").getAsLong()) >= task.get("quota").getAsInt(),
                "favorite", CustomersHandler.isFavorite(call, 1, task.get("id").getAsLong()) ? 1 : 0, "delayDuration", delayHours(task));
        if (mine != null) {
            o.add("assignment", obj("id", mine.id, "status", mine.status, "updateTime", Store.time(mine.updated), "rejectReason", mine.rejectReason));
        }
        return o;
    }

    /** Takes a place on an open task (status 4, working); the caller's held assignment is answered again; none left: 10. */
    private static JsonObject applyForTask(Call call) throws ApiError {
        Store store = call.store;
        Store.Customer c = call.requireCustomer();
        JsonObject task = task(call);
        Store.Assignment a = store.assignmentOf(c, task.get("id").getAsLong());
        if (a == null || !Store.taking(a.status)) {
            if (!store.isOpen(task)) {
                return obj("assignmentStatus", 10, "assignmentId", 0, "assignmentUpdateTime", "");
            }
            if (flag(task, "approvalQuestionFlag") > 0 && !call.has("comments")) {
                throw call.fail(ApiError.BAD_REQUEST, "请先回答申请问题", "Answer the task's question first");
            }
            a = new Store.Assignment();
            a.id = store.nextId();
            a.taskId = task.get("id").getAsLong();
            a.customerId = c.id;
            a.status = 4;
            a.updated = System.currentTimeMillis();
            store.assignments.add(a);
        }
        return obj("assignmentStatus", a.status, "assignmentId", a.id, "taskId", a.taskId,
                "assignmentUpdateTime", Store.time(a.updated));
    }

    private static Store.Assignment mine(Call call, long id) throws ApiError {
        for (Store.Assignment a : call.store.assignments) {
            if (a.id == id && a.customerId == call.customer.id) {
                return a;
            }
        }
        throw call.fail(ApiError.BAD_REQUEST, "任务不存在", "No such assignment");
    }

    private static boolean setStatus(Call call, long id, int[] from, int to) throws ApiError {
        Store.Assignment a = mine(call, id);
        for (int s : from) {
            if (a.status == s) {
                a.status = to;
                a.updated = System.currentTimeMillis();
                return true;
            }
        }
        throw call.fail(ApiError.BAD_REQUEST, "任务状态不允许此操作", "Not allowed in this state");
    }

    // ---- the caller's own assignments ----

    /** The caller's abandoned assignments of a task, with whether an answer was sent for them. */
    private JsonObject recoverableAssignments(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        JsonObject task = task(call);
        long taskId = task.get("id").getAsLong();
        JsonArray rows = new JsonArray();
        for (Store.Assignment a : call.store.assignments) {
            if (a.customerId == c.id && a.taskId == taskId && a.status == 9) {
                rows.add(obj("assignmentId", a.id, "assignmentStatus", a.status, "summary", task.get("title"),
                        "assignmentCreateTime", Store.time(a.updated), "assignmentUpdateTime", Store.time(a.updated),
                        "answerChangeFlag", answers.containsKey(a.id)));
            }
        }
        return obj("assignments", rows);
    }

    /** Takes an abandoned assignment back (status 4) while its task still has a place. */
    private Object recoverAssignment(Call call) throws ApiError {
        call.requireCustomer();
        Store.Assignment a = mine(call, call.lng("assignmentId", 0));
        if (!call.store.isOpen(call.store.find("tasks", a.taskId))) {
            throw call.fail(ApiError.BAD_REQUEST, "任务已结束或名额已满", "The task is closed or full");
        }
        setStatus(call, a.id, new int[]{9}, 4);
        return obj("assignmentId", a.id, "assignmentStatus", a.status);
    }

    /** Takes a saved answer back (8 to 4) within the task's revokeDuration minutes of saving it. */
    private static JsonObject revokeAssignment(Call call) throws ApiError {
        call.requireCustomer();
        Store.Assignment a = mine(call, call.lng("assignmentId", 0));
        JsonObject task = call.store.find("tasks", a.taskId);
        if (System.currentTimeMillis() - a.updated > flag(task, "revokeDuration") * 60000L) {
            throw call.fail(ApiError.BAD_REQUEST, "已超过撤回时间", "It is too late to take it back");
        }
        setStatus(call, a.id, new int[]{8}, 4);
        return obj("assignmentId", a.id, "assignmentStatus", a.status);
    }

    /** Takes a returned assignment (3) back to work (4); a sent answer comes back with it, with the back office's reason. */
    private Object restartWorking(Call call) throws ApiError {
        call.requireCustomer();
        Store.Assignment a = mine(call, call.lng("assignmentId", 0));
        setStatus(call, a.id, new int[]{3}, 4);
        return obj("assignmentStatus", a.status,
                "answerChangeInfo", obj("changeFlag", answers.containsKey(a.id), "comments", a.rejectReason));
    }

    /** Tasks the back office assigned to the caller and still held, filtered by city and keyword; searchType 2 answers map points. */
    private static JsonObject myAssignTasks(Call call) throws ApiError {
        Store store = call.store;
        Store.Customer c = call.requireCustomer();
        String keyword = call.str("keyword").toLowerCase();
        long cityId = call.lng("cityId", 0);
        List<JsonObject> found = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Store.Assignment a : store.assignments) {
            JsonObject task = store.find("tasks", a.taskId);
            if (a.customerId == c.id && a.assigned && Store.taking(a.status) && a == store.assignmentOf(c, a.taskId)
                    && (cityId <= 0 || task.get("cityId").getAsLong() == cityId)
                    && task.get("title").getAsString().toLowerCase().contains(keyword)
                    && task.get("reward").getAsDouble() >= call.integer("weight", 0)
                    && (call.integer("time", 0) <= 0 || Store.time(task.get("end").getAsString()) - now <= call.integer("time", 0) * 86400000L)
                    && (call.integer("distance", 0) <= 0 || call.here() == null || distance(task, call.here()) <= call.integer("distance", 0))) {
                found.add(task);
            }
        }
        found.sort(order(call.integer("sorting", 0), call.here()));
        int count = Math.max(1, call.integer("count", 20));
        int from = (Math.max(1, call.integer("page", 1)) - 1) * count;
        JsonArray tasks = new JsonArray();
        JsonArray locations = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + count); i++) {
            JsonObject task = found.get(i);
            if (call.integer("searchType", 1) == 2) {
                locations.add(obj("id", task.get("id"), "title", task.get("title"), "lat", task.get("lat"), "lng", task.get("lng")));
            } else {
                tasks.add(taskJson(call, task, call.here()));
            }
        }
        return obj("totalNum", found.size(), "page", call.integer("page", 1), "tasks", tasks, "locations", locations,
                "returnMsg", found.isEmpty() ? call.t("暂无分配给您的任务", "No tasks assigned to you") : "");
    }

    /**
     * The assigned tab's filters, in the order the app adds its tabs: area (0: the phone's city, then the cities of the
     * tasks assigned to the caller), weight (least reward), time (days left), sortings and distances (metres).
     */
    private static JsonObject assignTaskFilter(Call call) throws ApiError {
        Store store = call.store;
        Store.Customer c = call.requireCustomer();
        JsonArray area = new JsonArray();
        JsonArray weight = new JsonArray();
        area.add(obj("id", 0, "name", call.t("当前城市", "My city")));
        weight.add(obj("id", 0, "name", call.t("全部奖励", "Any reward")));
        java.util.TreeSet<Long> cities = new java.util.TreeSet<>();
        java.util.TreeSet<Integer> rewards = new java.util.TreeSet<>();
        for (Store.Assignment a : store.assignments) {
            if (a.customerId == c.id && a.assigned && Store.taking(a.status)) {
                JsonObject task = store.find("tasks", a.taskId);
                cities.add(task.get("cityId").getAsLong());
                rewards.add(task.get("reward").getAsInt());
            }
        }
        for (long id : cities) {
            for (JsonElement e : store.list("cities")) {
                if (e.getAsJsonObject().get("id").getAsLong() == id) {
                    area.add(obj("id", id, "name", e.getAsJsonObject().get(call.t("cName", "eName"))));
                }
            }
        }
        for (int r : rewards) {
            weight.add(obj("id", r, "name", call.t("奖励 ≥ " + r, "Reward ≥ " + r)));
        }
        JsonArray time = new JsonArray();
        JsonArray distances = new JsonArray();
        for (int days : new int[]{0, 7, 30}) {
            time.add(obj("id", days, "name", days == 0 ? call.t("全部时间", "Any time") : call.t(days + "天内截止", "Ends in " + days + " days")));
        }
        for (int m : new int[]{0, 1000, 5000, 10000}) {
            distances.add(obj("id", m, "name", m == 0 ? call.t("全部距离", "Any distance") : m / 1000 + "km"));
        }
        JsonArray sortings = new JsonArray();
        sortings.add(obj("id", 0, "name", call.t("默认排序", "Default order")));
        for (JsonElement e : TagsHandler.sortings(call)) {
            sortings.add(obj("id", e.getAsJsonObject().get("type"), "name", e.getAsJsonObject().get("name")));
        }
        return obj("area", area, "weight", weight, "time", time, "sortings", sortings, "distances", distances);
    }

    // ---- task groups (data.json taskGroups: tasks taken together) ----

    private static JsonArray groupCats(Call call) {
        JsonArray cats = new JsonArray();
        for (JsonElement e : call.store.list("groupCats")) {
            cats.add(obj("id", e.getAsJsonObject().get("id"), "name", call.text(e.getAsJsonObject().get("name"))));
        }
        return cats;
    }

    /** 1 most tasks first, 2 best paid first. */
    private static JsonArray groupSortings(Call call) {
        JsonArray sortings = new JsonArray();
        sortings.add(obj("id", 1, "name", call.t("任务最多", "Most tasks")));
        sortings.add(obj("id", 2, "name", call.t("奖励最高", "Highest reward")));
        return sortings;
    }

    /** The group's state for the caller from its assignments on the group's tasks: 3 working, 4 under review, 5 done, 6 given up; 0 none taken. */
    private static int groupStatus(Call call, JsonObject group) {
        int held = 0;
        int[] count = new int[10];
        for (long taskId : Store.ids(group, "tasks")) {
            Store.Assignment a = call.store.assignmentOf(call.customer, taskId);
            if (a != null) {
                held++;
                count[a.status]++;
            }
        }
        return held == 0 ? 0 : count[3] + count[4] + count[8] > 0 ? 3 : count[5] + count[2] > 0 ? 4 : count[7] > 0 ? 5 : 6;
    }

    /** searchType 2 the caller's groups, 3-6 those in that state (groupStatus); any other the groups of the city; paged from 1. */
    private static JsonObject taskGroups(Call call) throws ApiError {
        Store store = call.store;
        Store.Customer c = call.requireCustomer();
        int type = call.integer("searchType", 1);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("taskGroups")) {
            JsonObject g = e.getAsJsonObject();
            int status = groupStatus(call, g);
            List<JsonObject> tasks = new ArrayList<>();
            double reward = 0;
            int points = 0;
            int done = 0;
            for (long taskId : Store.ids(g, "tasks")) {
                JsonObject task = store.find("tasks", taskId);
                tasks.add(task);
                reward += task.get("reward").getAsDouble();
                points += task.get("point").getAsInt();
                Store.Assignment a = store.assignmentOf(c, taskId);
                done += a != null && a.status == 7 ? 1 : 0;
            }
            boolean inCity = call.lng("cityId", 0) <= 0 || tasks.get(0).get("cityId").getAsLong() == call.lng("cityId", 0);
            if ((type == 2 ? status > 0 : type >= 3 && type <= 6 ? status == type : inCity)
                    && (call.lng("groupCatId", -1) == -1 || g.get("catId").getAsLong() == call.lng("groupCatId", -1))) {
                int[] shown = {0, 0, 0, 4, 5, 7, 9};
                found.add(obj("id", g.get("id"), "customerGroupId", status > 0 ? c.id : 0, "title", call.text(g.get("title")),
                        "subject", call.text(g.get("subject")), "rewardValue", String.format("%.2f", reward), "pointValue", points,
                        "rewardUnitValue", store.rewardUnitValue(store.countryOfCity(tasks.get(0).get("cityId").getAsLong())),
                        "taskCount", tasks.size(), "completeCount", done, "customerGroupStatus", status,
                        "assignmentStatus", status == 0 ? 0 : shown[status], "assignmentUpdateTime", Store.time(System.currentTimeMillis()),
                        "submitDuration", 0, "beginTime", tasks.get(0).get("begin"), "endTime", tasks.get(0).get("end")));
            }
        }
        if (call.integer("sortType", 0) == 1) {
            found.sort((a, b) -> b.get("taskCount").getAsInt() - a.get("taskCount").getAsInt());
        } else if (call.integer("sortType", 0) == 2) {
            found.sort((a, b) -> Double.compare(b.get("rewardValue").getAsDouble(), a.get("rewardValue").getAsDouble()));
        }
        JsonArray page = call.page(found, 8);
        return obj("totalNum", found.size(), "taskgroups", page, "sortings", groupSortings(call));
    }

    /** Gives up the caller's assignments in progress on the group's tasks. */
    private static JsonObject abandonGroup(Call call) throws ApiError {
        call.requireCustomer();
        JsonObject group = call.store.find("taskGroups", call.lng("groupId", 0));
        if (group == null || groupStatus(call, group) != 3) {
            throw call.fail(ApiError.BAD_REQUEST, "没有可放弃的任务包", "No group in progress to give up");
        }
        for (long taskId : Store.ids(group, "tasks")) {
            Store.Assignment a = call.store.assignmentOf(call.customer, taskId);
            if (a != null && (a.status == 3 || a.status == 4 || a.status == 8)) {
                a.status = 9;
                a.updated = System.currentTimeMillis();
            }
        }
        return obj("returnStatus", 0, "groupId", group.get("id"));
    }

    /** The caller's assignments the server no longer keeps (timed out or abandoned), so the phone drops their local data. */
    private static JsonObject removedAssignments(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        JsonArray ids = new JsonArray();
        for (Store.Assignment a : call.store.assignments) {
            if (a.customerId == c.id && (a.status == 1 || a.status == 9)) {
                ids.add(a.id);
            }
        }
        return obj("assignmentIds", ids, "lastUpdateTime", Store.time(System.currentTimeMillis()));
    }

    /** The caller's latest assignment per task, newest first, with the given states (all when none given). */
    private static List<Store.Assignment> mine(Call call, int... states) throws ApiError {
        Store.Customer c = call.requireCustomer();
        List<Store.Assignment> found = new ArrayList<>();
        for (Store.Assignment a : call.store.assignments) {
            boolean wanted = states.length == 0;
            for (int s : states) {
                wanted |= a.status == s;
            }
            if (a.customerId == c.id && wanted && a == call.store.assignmentOf(c, a.taskId)) {
                found.add(a);
            }
        }
        found.sort((a, b) -> Long.compare(b.updated, a.updated));
        return found;
    }

    /**
     * All the caller's tasks in three groups by last change: this week, this month, older. searchType 0 answers the
     * first OVERVIEW of each group; 1, 2 or 3 answers that group's page (page from 1, count); the counts are the totals.
     */
    private static JsonObject myAllTasks(Call call) throws ApiError {
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        int type = call.integer("searchType", 0);
        int count = type == 0 ? OVERVIEW : Math.max(1, call.integer("count", 8));
        int from = type == 0 ? 0 : (Math.max(1, call.integer("page", 1)) - 1) * count;
        JsonArray[] groups = {new JsonArray(), new JsonArray(), new JsonArray()};
        int[] totals = new int[3];
        for (Store.Assignment a : mine(call)) {
            long age = now - a.updated;
            int g = age <= 7 * day ? 0 : age <= 30 * day ? 1 : 2;
            if ((type == 0 || type == g + 1) && totals[g] >= from && totals[g] < from + count) {
                groups[g].add(taskJson(call, call.store.find("tasks", a.taskId), call.here()));
            }
            totals[g]++;
        }
        return obj("weekTasks", groups[0], "weekMonthTasks", groups[1], "greaterMonthTasks", groups[2],
                "weekNum", totals[0], "weekMonthNum", totals[1], "greaterMonthNum", totals[2]);
    }

    static final int OVERVIEW = 3;

    /** searchType 1 working, 2 saved for later submission, 3 under review, 4 passed, 5 returned or failed, 6 assigned; paged from 1. */
    private static JsonObject myTasksByType(Call call) throws ApiError {
        int[][] states = {{}, {3, 4}, {8}, {5}, {7}, {3, 6}, Store.TAKING};
        int type = call.integer("searchType", 0);
        if (type < 1 || type >= states.length) {
            throw call.missing("searchType");
        }
        List<Store.Assignment> found = mine(call, states[type]);
        found.removeIf(a -> type == 6 && !a.assigned); // 6: assigned to the caller
        int count = Math.max(1, call.integer("count", 8));
        int from = (Math.max(1, call.integer("page", 1)) - 1) * count;
        JsonArray tasks = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + count); i++) {
            tasks.add(taskJson(call, call.store.find("tasks", found.get(i).taskId), call.here()));
        }
        return obj("totalNum", found.size(), "page", call.integer("page", 1), "tasks", tasks);
    }

    /** The caller's assignments the back office refused (returned 3, failed 6), newest first, with the reason; paged from 1. */
    private static JsonObject rejectedTasks(Call call) throws ApiError {
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Assignment a : mine(call, 3, 6)) {
            JsonObject row = taskJson(call, call.store.find("tasks", a.taskId), call.here());
            row.addProperty("rejectReason", a.rejectReason);
            row.addProperty("rejectTimes", a.rejectTimes);
            rows.add(row);
        }
        return obj("totalNum", rows.size(), "tasks", call.page(rows, 8), "rejectQueryTime", Store.time(System.currentTimeMillis()),
                "returnMsg", rows.isEmpty() ? call.t("暂无未通过的任务", "No refused tasks") : "");
    }

    /** The caller's tasks in progress, sorted, paged from 1; map points for all of them. */
    private static JsonObject myWorkingTasks(Call call) throws ApiError {
        List<JsonObject> found = new ArrayList<>();
        for (Store.Assignment a : mine(call, 3, 4)) {
            JsonObject task = call.store.find("tasks", a.taskId);
            if (task.get("title").getAsString().toLowerCase().contains(call.str("keyword").toLowerCase())) {
                found.add(task);
            }
        }
        found.sort(order(call.integer("sorting", 0), call.here()));
        int count = Math.max(1, call.integer("count", 20));
        int from = (Math.max(1, call.integer("page", 1)) - 1) * count;
        JsonArray tasks = new JsonArray();
        JsonArray locations = new JsonArray();
        for (int i = 0; i < found.size(); i++) {
            JsonObject task = found.get(i);
            locations.add(obj("id", task.get("id"), "title", task.get("title"), "lat", task.get("lat"), "lng", task.get("lng")));
            if (i >= from && i < from + count) {
                tasks.add(taskJson(call, task, call.here()));
            }
        }
        return obj("totalNum", found.size(), "tasks", tasks, "locations", locations,
                "returnMsg", found.isEmpty() ? call.t("暂无进行中的任务", "No tasks in progress") : "");
    }

    /** The working tab: tasks the caller took and tasks assigned to the caller, both in progress, with the keyword; the sortings. */
    private static JsonObject myWorkingAssignTasks(Call call) throws ApiError {
        JsonArray working = new JsonArray();
        JsonArray assigned = new JsonArray();
        for (Store.Assignment a : mine(call, 3, 4)) {
            JsonObject task = call.store.find("tasks", a.taskId);
            if (task.get("title").getAsString().toLowerCase().contains(call.str("keyword").toLowerCase())) {
                (a.assigned ? assigned : working).add(taskJson(call, task, call.here()));
            }
        }
        return obj("totalNum", working.size() + assigned.size(), "workingTotalNum", working.size(),
                "assignTotalNum", assigned.size(), "totalAssignmentNum", working.size() + assigned.size(), "assignH5Link", "",
                "workingTasks", working, "assignTasks", assigned, "sortings", TagsHandler.sortings(call),
                "returnMsg", working.size() + assigned.size() == 0 ? call.t("暂无进行中的任务", "No tasks in progress") : "");
    }

    /** Listed tasks within distance (metres) of the point, grouped by place, nearest first, 20 places a page. */
    private static JsonObject nearbyTasks(Call call) throws ApiError {
        Store store = call.store;
        // a point at 0,0 (the app's position with no fix) is a point too
        double[] here = {call.dbl("latitude", 0), call.dbl("longitude", 0)};
        if (!call.has("latitude") || !call.has("longitude")) {
            throw call.missing("latitude");
        }
        // 0 (the apps' first query) asks for the default range, which the answer names
        int distance = call.integer("distance", 0) > 0 ? call.integer("distance", 0) : 5000;
        long projectId = call.lng("projectId", -1);
        java.util.Map<String, JsonObject> places = new java.util.LinkedHashMap<>();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject task : store.listedTasks(call.lng("cityId", 0), call.customer)) {
            if ((projectId == -1 || task.get("projectId").getAsLong() == projectId) && distance(task, here) <= distance) {
                found.add(task);
            }
        }
        found.sort(order(SORT_NEAREST, here));
        for (JsonObject task : found) {
            JsonObject place = places.computeIfAbsent(task.get("lat") + "," + task.get("lng"), k -> obj("lat", task.get("lat"),
                    "lng", task.get("lng"), "name", task.get("storeName"), "address", task.get("address"),
                    "distance", Math.round(distance(task, here)), "tasks", new JsonArray()));
            place.getAsJsonArray("tasks").add(taskJson(call, task, here));
            if (!place.has("maxReward") || place.get("maxReward").getAsDouble() < task.get("reward").getAsDouble()) {
                place.add("maxReward", task.get("reward"));
            }
        }
        List<JsonObject> all = new ArrayList<>(places.values());
        JsonArray locations = call.page(all, 20);
        JsonArray distances = new JsonArray();
        for (int d : new int[]{1000, 3000, 5000, 10000}) {
            distances.add(obj("name", d / 1000 + "km", "value", d));
        }
        JsonArray projects = new JsonArray();
        projects.add(obj("id", -1, "name", call.t("全部", "All")));
        for (JsonObject task : found) {
            JsonObject p = obj("id", task.get("projectId"), "name", store.find("projects", task.get("projectId").getAsLong()).get("name"));
            if (!projects.contains(p)) {
                projects.add(p);
            }
        }
        return obj("totalNum", all.size(), "locations", locations, "distance", distance, "distances", distances,
                "projects", projects, "area", new JsonArray(),
                "returnMsg", all.isEmpty() ? call.t("附近暂时没有任务", "No tasks here yet") : "");
    }

    /** The caller's submissions of a task (submitted, passed, refused, held offline), newest first, 8 a page from page startPos (0 first). */
    private JsonObject myTaskSubmits(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        JsonObject task = task(call);
        long taskId = task.get("id").getAsLong();
        List<Store.Assignment> done = new ArrayList<>();
        for (Store.Assignment a : call.store.assignments) {
            if (a.customerId == c.id && a.taskId == taskId && a.status >= 5 && a.status <= 8) {
                done.add(a);
            }
        }
        done.sort(Comparator.comparingLong((Store.Assignment a) -> a.updated).reversed());
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, call.integer("startPos", 0)) * 8; i < done.size() && data.size() < 8; i++) {
            Store.Assignment a = done.get(i);
            data.add(obj("assignmentId", a.id, "assignmentStatus", a.status, "assignmentUpdateTime", Store.time(a.updated)));
        }
        // a task with questions can be looked back at
        boolean questions = task.has("steps") && task.getAsJsonArray("steps").size() > 0;
        return obj("totalNum", done.size(), "taskReviewFlag", questions ? 1 : 0, "data", data);
    }
}
