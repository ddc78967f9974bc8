// Stand-in for the app's backend server: the lite (enterprise) edition, lite/customers, lite/tasks and lite/admin,
// with the enterprise's members and the tasks assigned to them (data.json "company").
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.obj;

final class LiteHandler implements Resource {

    static final int NOT_A_MEMBER = 20201;

    /** The lite board's tabs (searchType) and the assignment states each shows; 5 is "to do" within a distance. */
    private static final Map<Integer, int[]> TABS = new HashMap<>();

    static {
        TABS.put(0, new int[]{0});
        TABS.put(5, new int[]{0});
        TABS.put(6, new int[]{4});
        TABS.put(2, new int[]{4, 8});
        TABS.put(3, new int[]{2, 5});
        TABS.put(4, new int[]{7});
        TABS.put(7, new int[]{1});
    }

    /** Route order of an assignment (0: not on the route). */
    private final Map<Long, Integer> displayOrder = new HashMap<>();

    /** Adds the enterprise's members as customers and their assigned tasks. */
    LiteHandler(Store store) {
        JsonObject company = store.data.getAsJsonObject("company");
        long enterpriseId = company.get("id").getAsLong();
        for (JsonElement e : company.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            Store.Customer c = new Store.Customer();
            c.id = store.nextId();
            c.name = m.get("name").getAsString();
            c.cellphone = m.get("cellphone").getAsString();
            c.countryCode = store.data.get("defaultCountry").getAsInt();
            store.setPassword(c, m.get("password").getAsString());
            store.customers.put(c.id, c);
            store.enterprises.put(c.id, enterpriseId);
        }
        for (JsonElement e : company.getAsJsonArray("assignments")) {
            JsonObject a = e.getAsJsonObject();
            Store.Assignment assignment = new Store.Assignment();
            assignment.id = store.nextId();
            assignment.taskId = a.get("taskId").getAsLong();
            assignment.customerId = store.customersByCellphone(a.get("member").getAsString(), 0).get(0).id;
            assignment.status = a.get("status").getAsInt();
            assignment.assigned = true;
            assignment.updated = System.currentTimeMillis();
            store.assignments.add(assignment);
            if (assignment.status == 7) { // a passed task's reward is paid into the balance
                Store.Customer c = store.customers.get(assignment.customerId);
                c.rewardBalance += store.find("tasks", assignment.taskId).get("reward").getAsDouble();
                c.rewardHistoryBalance = c.rewardBalance;
            }
            displayOrder.put(assignment.id, a.get("displayOrder").getAsInt());
        }
    }

    @Override
    public Object handle(Call call) throws ApiError {
        switch (call.resource + "/" + call.action) {
            case "customers/getEnterpriseInfo":
                return enterpriseInfo(call);
            case "tasks/getTaskCategories":
                return categories(call);
            case "tasks/getTasksByType":
                return tasksByType(call);
            case "admin/getNotices":
                return notices(call);
            default:
                return null;
        }
    }

    static JsonObject companyJson(JsonObject company) {
        return obj("id", company.get("id"), "name", company.get("name"), "code", company.get("code"), "icon", "",
                "backgroundIcon", "", "backgroundColor", "#ffffff", "titleColor", "#333333", "buttonColor", "#2196f3",
                "themeColor", "#2196f3");
    }

    /** The enterprises of the accounts on a number (or name); a password given must be right. */
    private static JsonObject enterpriseInfo(Call call) throws ApiError {
        Store store = call.store;
        String name = call.str("customerName");
        List<Store.Customer> found = store.customersByCellphone(name, 0);
        if (found.isEmpty() && store.customerByName(name) != null) {
            found.add(store.customerByName(name));
        }
        JsonArray enterprises = new JsonArray();
        JsonObject company = store.data.getAsJsonObject("company");
        for (Store.Customer c : found) {
            if (call.has("password") && !store.checkPassword(c, call.str("password"))) {
                throw call.fail(20001, "用户名或密码错误", "Wrong user name or password");
            }
            if (store.enterprises.get(c.id) != null && store.enterprises.get(c.id) == company.get("id").getAsLong()) {
                enterprises.add(companyJson(company));
            }
        }
        if (enterprises.size() == 0) {
            throw call.fail(NOT_A_MEMBER, "该账号不属于任何企业", "This account belongs to no enterprise");
        }
        return obj("enterprises", enterprises);
    }

    /** Refuses a sign-in to an enterprise the customer is not a member of (when the app names one). */
    static void checkMember(Call call, Store.Customer c) throws ApiError {
        long enterpriseId = call.lng("enterpriseId", 0);
        Long memberOf = call.store.enterprises.get(c.id);
        if (enterpriseId > 0 && (memberOf == null || memberOf != enterpriseId)) {
            throw call.fail(NOT_A_MEMBER, "该账号不属于此企业", "This account is not a member of the enterprise");
        }
    }

    /** Signs in with the code sent to the number (2/customers/loginByCode). */
    static JsonObject loginByCode(Call call) throws ApiError {
        Store.SmsCode sms = call.store.smsCodes.get(call.str("token"));
        if (sms == null || !sms.cellphone.equals(call.str("cellphone")) || !sms.code.equals(call.str("verifyCode"))) {
            throw call.fail(20006, "验证码错误", "Wrong verification code");
        }
        if (sms.expires < System.currentTimeMillis()) {
            throw call.fail(20007, "验证码已过期，请重新获取", "The code has expired, please ask for a new one");
        }
        List<Store.Customer> found = call.store.customersByCellphone(sms.cellphone, sms.countryCode);
        if (found.isEmpty()) {
            throw call.fail(ApiError.NOT_REGISTERED, "该手机号尚未注册", "This number is not registered");
        }
        checkMember(call, found.get(0));
        call.store.smsCodes.remove(sms.token);
        return CustomersHandler.signedIn(call, found.get(0));
    }

        /** The caller's assignments on one tab, each with its task. */
    private List<Store.Assignment> board(Call call, int searchType) throws ApiError {
        Store.Customer c = call.requireCustomer();
        int[] states = TABS.getOrDefault(searchType, new int[0]);
        List<Store.Assignment> found = new ArrayList<>();
        for (Store.Assignment a : call.store.assignments) {
            for (int s : states) {
                if (a.assigned && a.customerId == c.id && a.status == s) {
                    found.add(a);
                }
            }
        }
        return found;
    }

    private String allPlaces(Call call) {
        return call.t("全部地点", "All places");
    }

    private String allDays(Call call) {
        return call.t("全部日期", "All days");
    }

    /** The filters of a tab: the stores of its tasks, distances and the days the tasks were assigned. */
    private JsonObject categories(Call call) throws ApiError {
        JsonArray locations = new JsonArray();
        locations.add(obj("id", 0, "name", allPlaces(call)));
        Set<String> days = new LinkedHashSet<>();
        for (Store.Assignment a : board(call, call.integer("searchType", 0))) {
            JsonObject task = call.store.find("tasks", a.taskId);
            locations.add(obj("id", a.taskId, "name", task.get("storeName")));
            days.add(Store.time(a.updated).substring(0, 10));
        }
        JsonArray dates = new JsonArray();
        dates.add(obj("applyDay", allDays(call)));
        for (String day : days) {
            dates.add(obj("applyDay", day));
        }
        JsonArray distances = new JsonArray();
        distances.add(obj("name", call.t("全部距离", "Any distance"), "value", 0));
        distances.add(obj("name", "1km", "value", 1000));
        distances.add(obj("name", "5km", "value", 5000));
        return obj("locations", locations, "distances", distances, "dates", dates, "dateIndex", 0);
    }

    /** One tab of the board, filtered by place, day, keyword and distance, paged from 1. */
    private JsonObject tasksByType(Call call) throws ApiError {
        double[] here = call.here();
        String place = call.str("locName");
        String day = call.str("applyDay");
        String keyword = call.str("keyword").toLowerCase();
        double maxDistance = call.dbl("distance", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Assignment a : board(call, call.integer("searchType", 0))) {
            JsonObject task = call.store.find("tasks", a.taskId);
            String words = (task.get("title").getAsString() + " " + task.get("storeName").getAsString()).toLowerCase();
            if ((place.isEmpty() || place.equals(allPlaces(call)) || task.get("storeName").getAsString().equals(place))
                    && (day.isEmpty() || day.equals(allDays(call)) || Store.time(a.updated).startsWith(day))
                    && words.contains(keyword)
                    && (maxDistance <= 0 || here == null || TasksHandler.distance(task, here) <= maxDistance)) {
                JsonObject row = TasksHandler.taskJson(call, task, here);
                row.addProperty("displayOrder", displayOrder.getOrDefault(a.id, 0));
                rows.add(row);
            }
        }
        JsonArray tasks = call.page(rows, 20);
        return obj("totalNum", rows.size(), "tasks", tasks,
                "returnMsg", rows.isEmpty() ? call.t("暂无任务", "No tasks") : "");
    }

    /** The offline answer engine (kayle/v2): offline.json names its files, each served as a small text. */
    static final class Kayle implements Resource {

        @Override
        public Object handle(Call call) {
            JsonObject kayle = call.store.data.getAsJsonObject("kayle");
            if ("offline".equals(call.action)) {
                return kayle.deepCopy();
            }
            if (call.action.matches("data/task-\\d+")) { // a task's data source is named task-<id> (getTaskStatus)
                JsonObject task = call.store.find("tasks", Long.parseLong(call.action.substring(10)));
                return task == null ? null : task.deepCopy();
            }
            for (JsonElement file : kayle.getAsJsonArray("files")) {
                if (file.getAsString().equals(call.action)) {
                    return ("/* kayle " + kayle.get("version") + " " + call.action + " */\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    /** The headline notices of the caller's enterprise. */
    private static JsonObject notices(Call call) throws ApiError {
        call.requireCustomer();
        JsonArray headlines = new JsonArray();
        for (JsonElement e : call.store.data.getAsJsonObject("company").getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            headlines.add(obj("id", n.get("id"), "title", call.text(n.get("title")), "desc", call.text(n.get("desc")),
                    "icon", "", "url", "", "interval", 5));
        }
        return obj("headLineActivities", headlines);
    }
}
