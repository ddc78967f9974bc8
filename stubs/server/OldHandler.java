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
            case "projects/searchProjects":
                return searchProjects(call);
            case "projects/getProjectCategories":
                return projectCategories(call);
            case "tasks/searchTasks":
            case "tasks/searchTasksForProject":
                return searchTasksForProject(call);
            case "tasks/getTaskDetail":
                return taskDetail(call);
            case "tasks/applyForTask":
                return applyForTask(call);
            case "tasks/getTaskStatus":
                return taskStatus(call);
            // ---- answering and submitting ----
            case "tasks/getTaskSteps":
                return taskSteps(call);
            case "tasks/startWorking":
                return startWorking(call);
            case "tasks/submitAssignment":
            case "tasks/delaySubmitAssignment":
            case "tasks/rejectAssignment":
            case "tasks/getAssignmentResponse":
                return work(call);
            case "tasks/getMyTaskSubmits":
                return myTaskSubmits(call);
            case "tasks/getMyAssignments":
                return myAssignments(call);
            case "tasks/getMyTodoAssignments":
                return myTodoAssignments(call);
            case "tasks/toggleTodo": // the task in (status 1) or out (0) of the caller's to-do, kept as a favourite task
                return obj("status", CustomersHandler.toggleFavorite(call, 1, taskDetail(call).get("taskId").getAsLong()) ? 1 : 0,
                        "totalTodo", todo(call));
            case "tasks/abandonAssignment": // the 2.x abandon of the one assignment
                call.params.put("assignmentIds", call.str("assignmentId"));
                tasks.handle(call);
                return obj("status", 0, "totalTodo", todo(call));
            // the old account screens
            case "accounts/getAccountPointsDetails":
            case "accounts/getAccountRewardDetails":
                return accountDetails(call);
            case "accounts/submitWithdrawRequest": {
                double balance = call.dbl("balance", 0);
                JsonObject o = (JsonObject) new AccountsHandler().handle(call);
                o.addProperty("balance", balance);
                return o;
            }
            case "accounts/getAccountUpdate": {
                JsonObject o = (JsonObject) new AccountsHandler().handle(call);
                long since = call.has("msgTime") ? Store.time(call.str("msgTime")) / 1000 : 0;
                o.addProperty("newMsgFlag", call.store.messages.stream()
                        .anyMatch(m -> m.customerId == call.customer.id && m.created / 1000 > since) ? 1 : 0);
                return o;
            }
            case "accounts/getAccountRanking": {
                call.params.put("startPos", String.valueOf(call.integer("startPos", 0) - 1)); // 2.x pages from -1
                return obj("data", ((JsonObject) new AccountsHandler().handle(call)).get("rankings"));
            }
            case "messages/getMessages":
                return messages(call);
            case "messages/delMessages":
                return deleteMessages(call);
            case "tasks/getProjectGroups":
                return projectGroups(call);
            case "tasks/getGroupTasks":
                return groupTasks(call);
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

    /** The offer walls of the requested type (the app asks for type 2). */
    private static JsonObject adWallTasks(Call call) {
        JsonArray walls = new JsonArray();
        for (JsonElement e : call.store.list("adWalls")) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("type").getAsInt() == call.integer("type", 2)) {
                walls.add(obj("title", call.text(w.get("title")), "message", call.text(w.get("message")),
                        "jsJson", w.get("jsJson"), "images", w.get("images")));
            }
        }
        return obj("adWallTasks", walls);
    }

    /**
     * The home list, 20 a page (startPos counts pages): the projects with open tasks in the city (a project with one
     * task carries its taskId), then a row for the offer walls; totalTodo counts the caller's tasks in progress.
     */
    private static JsonObject searchProjects(Call call) {
        Store store = call.store;
        JsonArray rows = new JsonArray();
        for (JsonElement e : store.list("projects")) {
            JsonObject project = e.getAsJsonObject();
            long taskId = 0;
            int tasks = 0;
            int taken = 0;
            double value = 0;
            for (JsonObject task : store.listedTasks(call.lng("cityId", 0), call.customer)) {
                if (task.get("projectId").getAsLong() == project.get("id").getAsLong()) {
                    tasks++;
                    taskId = task.get("id").getAsLong();
                    taken += store.placesTaken(taskId);
                    value = Math.max(value, task.get("reward").getAsDouble());
                }
            }
            if (tasks > 0) {
                rows.add(obj("projectId", project.get("id"), "projectName", project.get("name"), "projectIcon", "",
                        "projectStatusIndicator", 0, "projectValue", String.valueOf((int) value), "projectQuantityTried", taken,
                        "projectLocationFlag", 1, "projectType", project.get("type"), "taskId", tasks == 1 ? taskId : 0,
                        "projectCategories", project.has("url") ? project.get("url").getAsString() : ""));
            }
        }
        if (adWallTasks(call).getAsJsonArray("adWallTasks").size() > 0) {
            rows.add(obj("projectId", 0, "projectName", call.t("积分墙", "Offer walls"), "projectIcon", "",
                    "projectStatusIndicator", 0, "projectValue", "0", "projectQuantityTried", 0, "projectLocationFlag", 0,
                    "projectType", 7, "taskId", 0, "projectCategories", ""));
        }
        JsonArray page = new JsonArray();
        for (int i = call.integer("startPos", 0) * 20; i < rows.size() && page.size() < 20; i++) {
            page.add(rows.get(i));
        }
        return obj("totalTodo", todo(call), "data", page);
    }

    /** The project's categories; no second level. */
    private static JsonObject projectCategories(Call call) {
        JsonArray categories = new JsonArray();
        for (long id : Store.ids(call.store.find("projects", call.lng("projectId", 0)), "categories")) {
            categories.add(obj("id", id, "name", call.text(call.store.find("categories", id).get("name"))));
        }
        return obj("projectCategories", categories, "projectCategories2", new JsonArray());
    }

    /**
     * The listed tasks in the city of the project (projectId 0 or none, as searchTasks sends: of any project) whose title, store or address holds the
     * keyword, 20 a page (startPos counts pages).
     */
    private static JsonObject searchTasksForProject(Call call) {
        JsonArray found = new JsonArray();
        for (JsonObject task : call.store.listedTasks(call.lng("cityId", 0), call.customer)) {
            String text = task.get("title").getAsString() + task.get("storeName").getAsString() + task.get("address").getAsString();
            if ((call.lng("projectId", 0) == 0 || task.get("projectId").getAsLong() == call.lng("projectId", 0))
                    && text.contains(call.str("keyword"))) {
                found.add(taskJson(call, task));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = call.integer("startPos", 0) * 20; i < found.size() && page.size() < 20; i++) {
            page.add(found.get(i));
        }
        return obj("data", page, "totalNum", found.size(), "lastSearchTime", Store.time(System.currentTimeMillis()),
                "totalTodo", todo(call));
    }

    private static int todo(Call call) {
        int todo = 0;
        for (Store.Assignment a : call.store.assignments) {
            if (call.customer != null && a.customerId == call.customer.id && a.status == 4) {
                todo++;
            }
        }
        return todo;
    }

    private static JsonObject taskDetail(Call call) throws ApiError {
        JsonObject task = call.store.find("tasks", call.lng("taskId", 0));
        if (task == null) {
            throw call.fail(ApiError.BAD_REQUEST, "任务不存在", "No such task");
        }
        return taskJson(call, task);
    }

    /** The 2.x apply (TasksHandler) as the old detail reads it. */
    private static JsonObject applyForTask(Call call) throws ApiError {
        JsonObject a = (JsonObject) new TasksHandler().handle(call);
        return obj("status", a.get("assignmentStatus"), "assignmentId", a.get("assignmentId"), "totalTodo", todo(call));
    }

    /** The caller's assignment on the task: its status (status below), id and last change. */
    private static JsonObject taskStatus(Call call) throws ApiError {
        long taskId = taskDetail(call).get("taskId").getAsLong();
        Store.Assignment mine = call.store.assignmentOf(call.customer, taskId);
        return obj("status", status(call, mine, taskId), "assignmentId", mine == null ? 0 : mine.id,
                "assignmentUpdateTime", mine == null ? "" : Store.time(mine.updated));
    }

    // ---- answering and submitting ----

    /** The 2.x handler that keeps the submitted answers; the exception-question flag of each submit beside it. */
    private final TasksHandler tasks = new TasksHandler();
    private final java.util.Set<Long> exceptionSubmits = new java.util.HashSet<>();

    /** The task's steps as the old answer pages read them: photo 20, text 2, video 21, scan 31 (the 2.x types 1-4). */
    private static JsonObject taskSteps(Call call) throws ApiError {
        JsonObject task = call.store.find("tasks", call.lng("taskId", 0));
        if (task == null) {
            throw call.fail(ApiError.BAD_REQUEST, "任务不存在", "No such task");
        }
        JsonArray steps = new JsonArray();
        for (JsonElement e : task.getAsJsonArray("steps")) {
            JsonObject step = e.getAsJsonObject();
            steps.add(obj("taskDetailSequence", step.get("seq"), "taskDetailType", new int[]{20, 2, 21, 31}[step.get("type").getAsInt() - 1],
                    "taskDetailOptionalFlag", "0", "taskDetailInstruction", step.get("title"), "taskDetailInstructionType", 0));
        }
        JsonObject o = taskJson(call, task);
        o.add("data", steps);
        return o;
    }

    /** The caller's assignment, approved (3), goes to work (4). */
    private static JsonObject startWorking(Call call) throws ApiError {
        for (Store.Assignment a : call.store.assignments) {
            if (call.customer != null && a.customerId == call.customer.id && a.id == call.lng("assignmentId", 0)) {
                if (a.status == 3) {
                    a.status = 4;
                    a.updated = System.currentTimeMillis();
                }
                return obj("assignmentId", a.id, "status", a.status);
            }
        }
        throw call.fail(ApiError.BAD_REQUEST, "任务不存在", "No such assignment");
    }

    /**
     * The 2.x submit, delayed submit, rejection and answer on the same assignments, with the caller's tasks in progress
     * (totalTodo), the hours a delayed answer may wait (the task's submitDuration, in minutes) and the exception flag.
     */
    private JsonObject work(Call call) throws ApiError {
        JsonObject o = (JsonObject) tasks.handle(call);
        long id = o.get("assignmentId").getAsLong();
        if (call.action.equals("submitAssignment") && call.integer("assignmentExceptionFlag", 0) == 1) {
            exceptionSubmits.add(id);
        }
        for (Store.Assignment a : call.store.assignments) {
            if (a.id == id) {
                o.addProperty("delayDuration", TasksHandler.delayHours(call.store.find("tasks", a.taskId)));
            }
        }
        o.addProperty("assignmentExceptionFlag", exceptionSubmits.contains(id) ? 1 : 0);
        o.addProperty("totalTodo", todo(call));
        return o;
    }

    /** The caller's submitted (5), rejected (6), completed (7) and waiting (8) assignments on the task, 20 a page. */
    private static JsonObject myTaskSubmits(Call call) throws ApiError {
        call.requireCustomer();
        JsonArray found = new JsonArray();
        for (Store.Assignment a : call.store.assignments) {
            if (a.customerId == call.customer.id && a.taskId == call.lng("taskId", 0) && a.status >= 5 && a.status <= 8) {
                found.add(obj("assignmentId", a.id, "assignmentStatus", a.status, "assignmentUpdateTime", Store.time(a.updated)));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = call.integer("startPos", 0) * 20; i < found.size() && page.size() < 20; i++) {
            page.add(found.get(i));
        }
        return obj("taskReviewFlag", 1, "totalNum", found.size(), "data", page);
    }

    /**
     * The caller's tasks in progress (2 applied, 3 to start, 4 working, 5 submitted, 8 waiting) or, isHistory, done
     * (6 failed, 7 completed, 9 abandoned), of the state assignmentType (none: all of them); newest first, sorting 2 by
     * project; 20 a page (startPos counts pages).
     */
    private static JsonObject myAssignments(Call call) throws ApiError {
        call.requireCustomer();
        java.util.List<Integer> states = Boolean.parseBoolean(call.str("isHistory")) ? java.util.Arrays.asList(6, 7, 9)
                : java.util.Arrays.asList(2, 3, 4, 5, 8);
        java.util.List<Store.Assignment> mine = new java.util.ArrayList<>();
        for (Store.Assignment a : call.store.assignments) {
            if (a.customerId == call.customer.id && states.contains(a.status) && call.integer("assignmentType", a.status) == a.status) {
                mine.add(a);
            }
        }
        mine.sort((a, b) -> Long.compare(b.updated, a.updated));
        if (call.integer("sorting", 1) == 2) {
            mine.sort(java.util.Comparator.comparingLong(a -> call.store.find("tasks", a.taskId).get("projectId").getAsLong()));
        }
        JsonArray page = new JsonArray();
        for (int i = call.integer("startPos", 0) * 20; i < mine.size() && page.size() < 20; i++) {
            page.add(taskJson(call, call.store.find("tasks", mine.get(i).taskId)));
        }
        return obj("data", page);
    }

    /**
     * The old home's to-do panel: the caller's tasks at work (4) and those applied for or approved, not yet started
     * (2, 3), newest first; todoData, the tasks kept with 1/tasks/toggleTodo and not taken, in the order kept.
     */
    private static JsonObject myTodoAssignments(Call call) throws ApiError {
        call.requireCustomer();
        java.util.List<Store.Assignment> mine = new java.util.ArrayList<>(call.store.assignments);
        mine.sort((a, b) -> Long.compare(b.updated, a.updated));
        JsonArray working = new JsonArray();
        JsonArray assigned = new JsonArray();
        for (Store.Assignment a : mine) {
            if (a.customerId == call.customer.id && (a.status == 4 || a.status == 2 || a.status == 3)) {
                (a.status == 4 ? working : assigned).add(taskJson(call, call.store.find("tasks", a.taskId)));
            }
        }
        JsonArray kept = new JsonArray();
        for (String key : CustomersHandler.favorites(call)) {
            JsonObject task = key.startsWith("1:") ? call.store.find("tasks", Long.parseLong(key.substring(2))) : null;
            if (task != null && status(call, call.store.assignmentOf(call.customer, task.get("id").getAsLong()), task.get("id").getAsLong()) == 1) {
                kept.add(taskJson(call, task));
            }
        }
        return obj("todoData", kept, "assignedData", assigned, "workingData", working);
    }

    /** The caller's assignment state on the task (0 none); 1 when none or given up (9) and the caller keeps the task in the to-do. */
    private static int status(Call call, Store.Assignment mine, long taskId) {
        boolean kept = CustomersHandler.isFavorite(call, 1, taskId);
        return kept && (mine == null || mine.status == 9) ? 1 : mine == null ? 0 : mine.status;
    }

    /** A task as the old detail and list rows read it, with the caller's own assignment. */
    private static JsonObject taskJson(Call call, JsonObject task) {
        JsonObject project = call.store.find("projects", task.get("projectId").getAsLong());
        Store.Assignment mine = call.store.assignmentOf(call.customer, task.get("id").getAsLong());
        return obj("taskId", task.get("id"), "taskTitle", task.get("title"), "taskSubject", project.get("subject"),
                "taskRewardValue", task.get("reward").getAsString(), "taskRewardPoint", task.get("point"),
                "taskSubmitDuration", task.get("submitDuration"), "taskReviewDuration", 72,
                "taskLocationFlag", 1, "taskLocationAddress", task.get("address"), "taskDetail", "",
                "taskApprovalQuestionFlag", 0, "taskGiftFlag", 0, "taskMultipleAssignmentAllow", 0,
                "taskLatitude", task.get("lat"), "taskLongitude", task.get("lng"),
                "assignmentId", mine == null ? 0 : mine.id, "assignmentStatus", status(call, mine, task.get("id").getAsLong()));
    }

    // ---- the old account screens ----

    /**
     * The caller's completed tasks, newest first, 20 a page (startPos counts pages), as point rows
     * (getAccountPointsDetails) or as income rows (getAccountRewardDetails balanceType 2; the stand-in keeps no record of
     * withdrawals, balanceType 1); with the balances.
     */
    private static JsonObject accountDetails(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        boolean points = "getAccountPointsDetails".equals(call.action);
        java.util.List<Store.Assignment> done = new java.util.ArrayList<>();
        double waiting = 0;
        for (Store.Assignment a : call.store.assignments) {
            if (a.customerId == c.id && a.status == 7 && (points || call.integer("balanceType", 2) == 2)) {
                done.add(a);
            }
            waiting += a.customerId == c.id && a.status == 5 ? call.store.find("tasks", a.taskId).get("reward").getAsDouble() : 0;
        }
        done.sort((a, b) -> Long.compare(b.updated, a.updated));
        JsonArray rows = new JsonArray();
        int balance = c.pointBalance;
        for (int i = 0; i < done.size(); i++) {
            JsonObject task = call.store.find("tasks", done.get(i).taskId);
            JsonObject row = obj("accountActTime", Store.time(done.get(i).updated), "accountActComments", task.get("title"));
            if (points) {
                row.addProperty("accountActPoint", "+" + task.get("point").getAsInt());
                row.addProperty("accountActPointBalance", String.valueOf(balance));
            } else {
                row.addProperty("accountActReward", "+" + task.get("reward").getAsString());
                row.addProperty("accountActStatus", call.t("已入账", "Credited"));
            }
            balance -= task.get("point").getAsInt();
            if (i >= call.integer("startPos", 0) * 20 && i < call.integer("startPos", 0) * 20 + 20) {
                rows.add(row);
            }
        }
        return obj("totalNum", done.size(), "data", rows, "totalPoints", c.pointBalance, "totalReward", c.rewardBalance,
                "withdrawAmount", AccountsHandler.withdrawing(c), "historyReward", c.rewardHistoryBalance, "deferredAmount", waiting);
    }

    /** All the caller's messages, newest first, 20 a page (startPos counts pages); lastSearchTime: now. */
    private static JsonObject messages(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        java.util.List<Store.Message> mine = new java.util.ArrayList<>();
        for (Store.Message m : call.store.messages) {
            if (m.customerId == c.id) {
                mine.add(m);
            }
        }
        mine.sort((a, b) -> Long.compare(b.created, a.created));
        JsonArray page = new JsonArray();
        for (int i = call.integer("startPos", 0) * 20; i < mine.size() && page.size() < 20; i++) {
            Store.Message m = mine.get(i);
            m.read = true;
            page.add(obj("msgId", m.id, "title", m.title, "content", m.content, "createTime", Store.time(m.created)));
        }
        return obj("data", page, "lastSearchTime", Store.time(System.currentTimeMillis()));
    }

    /** One message (msgId), or with msgId 0 all the caller's messages up to lastSearchTime. */
    private static JsonObject deleteMessages(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        long id = call.lng("msgId", 0);
        if (id == 0 && !call.has("lastSearchTime")) {
            throw call.missing("lastSearchTime");
        }
        long until = id == 0 ? Store.time(call.str("lastSearchTime")) / 1000 : 0;
        call.store.messages.removeIf(m -> m.customerId == c.id && (id == 0 ? m.created / 1000 <= until : m.id == id));
        return obj("status", 0);
    }

    /** The project's task groups, 20 a page (startPos counts pages), with their tasks' rewards and the caller's completed ones. */
    private static JsonObject projectGroups(Call call) {
        JsonObject project = call.store.find("projects", call.lng("projectId", 0));
        JsonArray page = new JsonArray();
        JsonArray groups = project == null || !project.has("groups") ? new JsonArray() : project.getAsJsonArray("groups");
        for (int i = call.integer("startPos", 0) * 20; i < groups.size() && page.size() < 20; i++) {
            JsonObject group = groups.get(i).getAsJsonObject();
            double reward = 0;
            int point = 0;
            int done = 0;
            String end = "";
            for (long id : Store.ids(group, "tasks")) {
                JsonObject task = call.store.find("tasks", id);
                Store.Assignment mine = call.store.assignmentOf(call.customer, id);
                reward = Math.max(reward, task.get("reward").getAsDouble());
                point = Math.max(point, task.get("point").getAsInt());
                done += mine != null && mine.status == 7 ? 1 : 0;
                end = task.get("end").getAsString().compareTo(end) > 0 ? task.get("end").getAsString() : end;
            }
            page.add(obj("groupId", group.get("id"), "groupTitle", group.get("title"), "groupSubject", group.get("subject"),
                    "groupEndTime", end, "groupRewardValue", String.valueOf((int) reward), "groupPointValue", point,
                    "groupExtraRewardValue", "0", "groupTaskNumber", Store.ids(group, "tasks").size(), "groupTaskCompleteNum", done));
        }
        return obj("data", page);
    }

    /** The group's listed tasks in the city, 20 a page (startPos counts pages). */
    private static JsonObject groupTasks(Call call) {
        java.util.List<Long> members = new java.util.ArrayList<>();
        for (JsonElement p : call.store.list("projects")) {
            for (JsonElement g : p.getAsJsonObject().has("groups") ? p.getAsJsonObject().getAsJsonArray("groups") : new JsonArray()) {
                if (g.getAsJsonObject().get("id").getAsLong() == call.lng("groupId", 0)) {
                    members.addAll(Store.ids(g.getAsJsonObject(), "tasks"));
                }
            }
        }
        JsonArray found = new JsonArray();
        for (JsonObject task : call.store.listedTasks(call.lng("cityId", 0), call.customer)) {
            if (members.contains(task.get("id").getAsLong())) {
                found.add(taskJson(call, task));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = call.integer("startPos", 0) * 20; i < found.size() && page.size() < 20; i++) {
            page.add(found.get(i));
        }
        return obj("data", page, "totalNum", found.size());
    }

    /**
     * 1/customers/*: the 2.x customers actions on the same state. The old screens send no code token: the last code
     * sent to the number (or to the signed-in customer's own) stands for it.
     */
    static final class Customers implements Resource {
        private final Resource customers;

        Customers(Resource customers) {
            this.customers = customers;
        }

        @Override
        public Object handle(Call call) throws ApiError {
            String cellphone = call.has("cellphone") ? call.str("cellphone") : call.customer == null ? "" : call.customer.cellphone;
            Store.SmsCode last = null;
            for (Store.SmsCode sms : call.store.smsCodes.values()) {
                if (sms.cellphone.equals(cellphone) && (last == null || sms.expires > last.expires)) {
                    last = sms;
                }
            }
            if (!call.has("token") && !call.has("oldPassword") && last != null) { // a password change takes no code
                call.params.put("token", last.token);
            }
            Object answer = customers.handle(call);
            if ("sendCode".equals(call.action)) {
                ((JsonObject) answer).addProperty("valid", 10); // minutes, as CustomersHandler keeps a code
            }
            return answer;
        }
    }
}
