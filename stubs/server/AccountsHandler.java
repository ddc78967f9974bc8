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
        // the wallet
        if ("getAccountRewards".equals(call.action)) {
            return rewards(call);
        }
        if ("getAccountRanking".equals(call.action)) {
            return ranking(call);
        }
        if ("getPaymentChannels".equals(call.action)) {
            call.requireCustomer();
            JsonArray channels = new JsonArray();
            channels.add(obj("id", 1, "withdrawType", 1, "icon", "", "name", call.t("银行卡", "Bank account")));
            channels.add(obj("id", 3, "withdrawType", 3, "icon", "", "name", call.t("电子钱包", "E-wallet")));
            return obj("channels", channels);
        }
        if ("getAccountLimitMsg".equals(call.action)) {
            return withdrawLimits(call);
        }
        if ("submitWithdrawRequest".equals(call.action)) {
            return withdraw(call);
        }
        if ("getAccountPointsDetails".equals(call.action)) {
            return points(call);
        }
        if ("getFreezeBatches".equals(call.action) || "getFreezeDetails".equals(call.action)) {
            return freezes(call);
        }
        if ("getAccountReferRewards".equals(call.action)) {
            return referRewards(call);
        }
        if ("getAccountRewardDetails".equals(call.action)) {
            return rewardDetails(call);
        }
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
            notCompleted += (a.status == 3 || a.status == 6) && a == store.assignmentOf(c, a.taskId) ? 1 : 0; // as the "not finished" list shows
            completed += a.status == 7 ? 1 : 0;
            if (a.status == 8) { // saved for a later submit, as the "not submitted" list shows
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
        JsonObject update = obj("accountLevel", "LV" + (1 + completed / 10), "accountLevelProgress", (completed % 10) / 10.0,
                "rewardBalance", c.rewardBalance, "rewardHistoryBalance", c.rewardHistoryBalance,
                "pointBalance", c.pointBalance, "pointHistoryBalance", c.pointHistoryBalance,
                "rewardUnitValue", store.rewardUnitValue(c.countryCode), "badgeIcon", "", "referReward", "",
                "profile", obj("hasProfile", hasProfile ? 1 : 0, "redirectionUrl", ""),
                "customerNameAllowUpdate", c.nameChanged ? 0 : 1,
                "latestHistoryTaskTitle", latest == null ? "" : store.find("tasks", latest.taskId).get("title").getAsString(),
                "workingCount", working, "assignTaskCount", assigned, "approvingCount", approving,
                "noCompletedCount", notCompleted, "completedCount", completed, "unSubmmitedAssignmentIds", unsubmitted,
                "activities", activities, "badges", new JsonArray());
        if (c.lockedUntil > System.currentTimeMillis()) {
            update.add("confinement", obj("comments", c.lockReason, "endTime", Store.time(c.lockedUntil),
                    "rulesURL", store.data.get("confinementRulesURL").getAsString()));
        }
        return update;
    }

    // ---- the wallet ----

    /** The customer's withdrawals not yet paid out (the stand-in pays none out). */
    static double withdrawing(Store.Customer c) {
        double withdrawing = 0;
        for (JsonElement w : WITHDRAWALS.getOrDefault(c.id, new JsonArray())) {
            withdrawing -= w.getAsJsonObject().get("actReward").getAsDouble();
        }
        return withdrawing;
    }

    /** Balance, the withdrawals not yet paid out, what waits for review (rewards of submitted assignments) and the total ever earned. */
    private static JsonObject rewards(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        double waiting = 0;
        for (Store.Assignment a : call.store.assignments) {
            if (a.customerId == c.id && a.status == 5) {
                waiting += call.store.find("tasks", a.taskId).get("reward").getAsDouble();
            }
        }
        return obj("currentReward", c.rewardBalance, "withdrawAmount", String.format("%.2f", withdrawing(c)),
                "deferredAmount", String.format("%.2f", waiting), "historyReward", String.format("%.2f", c.rewardHistoryBalance));
    }

    static final int WITHDRAW_MIN = 10;

    /** What a withdrawal may take: at least WITHDRAW_MIN, at most the whole units of the balance. */
    private static JsonObject withdrawLimits(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        int left = (int) Math.floor(c.rewardBalance);
        JsonArray rules = new JsonArray();
        rules.add(call.t("每次最少提现" + WITHDRAW_MIN, "At least " + WITHDRAW_MIN + " a withdrawal"));
        return obj("balanceAccount", String.format("%.2f", c.rewardBalance),
                "availableAccountMsg", call.t("可提现 " + left, "Available: " + left),
                "leftAccountMsg", call.t("超出可提现金额", "More than you can withdraw"),
                "illegalAccountMsg", call.t("余额不足", "Not enough balance"),
                "minAccountMsg", call.t("每次最少提现" + WITHDRAW_MIN, "At least " + WITHDRAW_MIN + " a withdrawal"),
                "minAccount", WITHDRAW_MIN, "maxAccount", left, "currentAccount", left, "withdrawRules", rules,
                "contract", obj("signed", false), "quotaDescLink", "");
    }

    private static JsonObject withdraw(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        double amount = call.lng("balance", 0);
        if (amount < WITHDRAW_MIN || amount > c.rewardBalance) {
            throw call.fail(ApiError.BAD_REQUEST, "提现金额不符合要求", "This amount cannot be withdrawn");
        }
        c.rewardBalance -= amount;
        WITHDRAWALS.computeIfAbsent(c.id, id -> new JsonArray()).add(obj("actComments", call.t("提现", "Withdrawal"),
                "actTime", Store.time(System.currentTimeMillis()), "actReward", String.format("-%.2f", amount), "actStatus", "", "actDeferFlag", 0));
        return obj("msg", call.t("提现申请已提交", "Withdrawal requested"));
    }

    /** Customers (of one city, or all for cityId 0) by total earned; startPos counts pages of 20 from -1. */
    private static JsonObject ranking(Call call) throws ApiError {
        call.requireCustomer();
        long cityId = call.lng("cityId", 0);
        java.util.List<Store.Customer> found = new java.util.ArrayList<>();
        for (Store.Customer c : call.store.customers.values()) {
            if (cityId <= 0 || c.cityId == cityId) {
                found.add(c);
            }
        }
        found.sort((a, b) -> Double.compare(b.rewardHistoryBalance, a.rewardHistoryBalance));
        int from = (call.integer("startPos", -1) + 1) * 20;
        JsonArray rankings = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(found.size(), from + 20); i++) {
            rankings.add(obj("customerName", found.get(i).name, "reward", String.format("%.2f", found.get(i).rewardHistoryBalance)));
        }
        return obj("rankings", rankings);
    }

    /** The caller's assignments with the given states, oldest first. */
    private static java.util.List<Store.Assignment> held(Call call, long customerId, int... states) {
        java.util.List<Store.Assignment> found = new java.util.ArrayList<>();
        for (Store.Assignment a : call.store.assignments) {
            for (int s : states) {
                if (a.customerId == customerId && a.status == s) {
                    found.add(a);
                }
            }
        }
        found.sort(java.util.Comparator.comparingLong(a -> a.updated));
        return found;
    }

    /** Points earned by passed assignments, newest first with the balance after each; startPos counts pages from 0. */
    private static JsonObject points(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        JsonArray details = new JsonArray();
        int balance = 0;
        for (Store.Assignment a : held(call, c.id, 7)) {
            JsonObject task = call.store.find("tasks", a.taskId);
            balance += task.get("point").getAsInt();
            JsonArray newestFirst = new JsonArray();
            newestFirst.add(obj("actComments", call.t("任务通过：", "Task passed: ") + task.get("title").getAsString(),
                    "actTime", Store.time(a.updated), "actPoint", String.valueOf(task.get("point").getAsInt()), "actPointBalance", String.valueOf(balance)));
            newestFirst.addAll(details);
            details = newestFirst;
        }
        int count = Math.max(1, call.integer("count", 40));
        int from = Math.max(0, call.integer("startPos", 0)) * count;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(details.size(), from + count); i++) {
            page.add(details.get(i));
        }
        return obj("totalNum", details.size(), "totalPoints", balance, "pointDetails", page);
    }

    /**
     * Rewards held back until review, one batch per project: freezing (submitted, 5), thawed (passed, 7) and
     * rejected (6). getFreezeDetails lists one batch's assignments of freezeStatus 0, 1 or 2; both page from 1.
     */
    private static JsonObject freezes(Call call) throws ApiError {
        Store store = call.store;
        Store.Customer c = call.requireCustomer();
        int[] states = {5, 7, 6};
        java.util.Map<Long, JsonObject> batches = new java.util.LinkedHashMap<>();
        JsonArray details = new JsonArray();
        for (Store.Assignment a : held(call, c.id, states)) {
            JsonObject task = store.find("tasks", a.taskId);
            long projectId = task.get("projectId").getAsLong();
            double reward = task.get("reward").getAsDouble();
            int kind = a.status == 5 ? 0 : a.status == 7 ? 1 : 2;
            String[] key = {"freeze", "unfreeze", "reject"};
            JsonObject b = batches.computeIfAbsent(projectId, id -> obj("id", id, "name", store.find("projects", id).get("name"),
                    "createTime", Store.time(a.updated), "status", 2, "totalNum", 0, "totalAmount", "0.00",
                    "freezeNum", 0, "freezeAmount", "0.00", "unfreezeNum", 0, "unfreezeAmount", "0.00", "rejectNum", 0, "rejectAmount", "0.00"));
            b.addProperty("totalNum", b.get("totalNum").getAsInt() + 1);
            b.addProperty("totalAmount", String.format("%.2f", b.get("totalAmount").getAsDouble() + reward));
            b.addProperty(key[kind] + "Num", b.get(key[kind] + "Num").getAsInt() + 1);
            b.addProperty(key[kind] + "Amount", String.format("%.2f", b.get(key[kind] + "Amount").getAsDouble() + reward));
            b.addProperty("status", b.get("freezeNum").getAsInt() > 0 ? 1 : 2);
            if (projectId == call.lng("batchId", 0) && kind == call.integer("freezeStatus", 0)) {
                details.add(obj("taskTitle", task.get("title"), "assignmentSubmitTime", Store.time(a.updated),
                        "updateTime", Store.time(a.updated), "assignmentReward", String.format("%.2f", reward),
                        "freezeComments", "", "actDeferFlag", 0));
            }
        }
        boolean batchList = "getFreezeBatches".equals(call.action);
        JsonArray all = new JsonArray();
        batches.values().forEach(all::add);
        JsonArray found = batchList ? all : details;
        int count = Math.max(1, call.integer("count", 20));
        int from = (Math.max(1, call.integer("page", 1)) - 1) * count;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + count); i++) {
            page.add(found.get(i));
        }
        return obj("totalNum", found.size(), batchList ? "batches" : "freezeDetails", page,
                "returnMsg", found.size() == 0 ? call.t("暂无记录", "Nothing here yet") : "");
    }

    /** A referrer earns REFER_RATE of the reward of each passed assignment of the customers it referred; paged from 1 by 20. */
    static final double REFER_RATE = 0.1;

    private static JsonObject referRewards(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        JsonArray details = new JsonArray();
        double total = 0;
        for (Store.Customer referred : call.store.customers.values()) {
            if (referred.referrerId != c.id) {
                continue;
            }
            for (Store.Assignment a : held(call, referred.id, 7)) {
                JsonObject task = call.store.find("tasks", a.taskId);
                double reward = task.get("reward").getAsDouble() * REFER_RATE;
                total += reward;
                details.add(obj("actComments", referred.name + " " + task.get("title").getAsString(), "actTime", Store.time(a.updated),
                        "actPoint", "0", "actReward", String.format("%.2f", reward)));
            }
        }
        int from = (Math.max(1, call.integer("page", 1)) - 1) * 20;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(details.size(), from + 20); i++) {
            page.add(details.get(i));
        }
        return obj("totalRewards", String.format("%.2f", total), "totalNum", details.size(), "rewardDetails", page);
    }

    /** Each customer's withdrawals, oldest first. */
    private static final java.util.Map<Long, JsonArray> WITHDRAWALS = new java.util.concurrent.ConcurrentHashMap<>();

    /** The reward bill: balanceType 2 the rewards of passed assignments, 1 the withdrawals; newest first, startPos counts pages from 0. */
    private static JsonObject rewardDetails(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        java.util.List<JsonElement> rows = new java.util.ArrayList<>();
        if (call.integer("balanceType", 2) == 1) {
            WITHDRAWALS.getOrDefault(c.id, new JsonArray()).forEach(rows::add);
        } else {
            for (Store.Assignment a : held(call, c.id, 7)) {
                JsonObject task = call.store.find("tasks", a.taskId);
                rows.add(obj("taskId", a.taskId, "actComments", task.get("title"), "actTime", Store.time(a.updated),
                        "actReward", String.format("+%.2f", task.get("reward").getAsDouble()), "actStatus", "", "actDeferFlag", 0));
            }
        }
        java.util.Collections.reverse(rows);
        int count = Math.max(1, call.integer("count", 40));
        int from = Math.max(0, call.integer("startPos", 0)) * count;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + count); i++) {
            page.add(rows.get(i));
        }
        return obj("totalNum", rows.size(), "rewardDetails", page, "returnMsg", rows.isEmpty() ? call.t("暂无记录", "Nothing here yet") : "");
    }
}
