// Stand-in for the app's backend server: accounts/* (the signed-in customer's balances, level and task counts).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.Store.obj;

final class AccountsHandler implements Resource {

    /** The "mine" page's place for activities. */
    static final int MINE_PAGE = 3;

    @Override
    public Object handle(Call call) throws ApiError {
        if (!"getAccountUpdate".equals(call.action)) {
            return null;
        }
        Store store = call.store;
        Store.Customer c = call.requireCustomer();
        int working = 0;
        int assigned = 0;
        int approving = 0;
        int notCompleted = 0;
        int completed = 0;
        JsonArray unsubmitted = new JsonArray();
        Store.Assignment latest = null;
        for (Store.Assignment a : store.assignments) {
            if (a.customerId != c.id) {
                continue;
            }
            working += a.status == 3 || a.status == 4 ? 1 : 0;
            assigned += a.assigned && (a.status == 3 || a.status == 4) ? 1 : 0;
            approving += a.status == 5 ? 1 : 0;
            notCompleted += a.status == 2 || a.status == 3 || a.status == 4 || a.status == 8 ? 1 : 0;
            completed += a.status == 7 ? 1 : 0;
            if (a.status == 4) {
                unsubmitted.add(a.id);
            }
            latest = latest == null || a.updated >= latest.updated ? a : latest;
        }
        boolean hasProfile = true;
        for (JsonElement e : store.list("profileFields")) {
            String key = e.getAsJsonObject().get("key").getAsString();
            hasProfile &= "customerName".equals(key) || !c.profile.getOrDefault(key, "").isEmpty();
        }
        JsonArray activities = new JsonArray();
        for (JsonElement e : ActivitiesHandler.activities(call, MINE_PAGE, 0)) {
            JsonObject a = e.getAsJsonObject();
            activities.add(obj("id", a.get("id"), "name", call.text(a.get("name")), "icon", a.get("icon"), "url", a.get("url")));
        }
        return obj("accountLevel", "LV" + (1 + completed / 10), "accountLevelProgress", (completed % 10) / 10.0,
                "rewardBalance", c.rewardBalance, "rewardHistoryBalance", c.rewardHistoryBalance,
                "pointBalance", c.pointBalance, "pointHistoryBalance", c.pointHistoryBalance,
                "rewardUnitValue", store.rewardUnitValue(c.countryCode), "badgeIcon", "", "referReward", "",
                "profile", obj("hasProfile", hasProfile ? 1 : 0, "redirectionUrl", ""),
                "customerNameAllowUpdate", c.nameChanged ? 0 : 1,
                "latestHistoryTaskTitle", latest == null ? "" : store.find("tasks", latest.taskId).get("title").getAsString(),
                "workingCount", working, "assignTaskCount", assigned, "approvingCount", approving,
                "noCompletedCount", notCompleted, "completedCount", completed, "unSubmmitedAssignmentIds", unsubmitted,
                "activities", activities, "badges", new JsonArray());
    }
}
