// Stand-in for the app's backend server: available/* (free mode: the caller's "I am free" switch, its settings and position, the messages near it).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.Store.obj;

final class AvailableHandler implements Resource {

    private static final String[][] DAYS = {{"1", "工作日", "Weekdays"}, {"2", "周末", "Weekends"}, {"3", "每天", "Every day"}};
    private static final String[][] TIMES = {{"1", "上午", "Mornings"}, {"2", "下午", "Afternoons"}, {"3", "晚上", "Evenings"}};
    private static final int[] DISTANCES = {1000, 3000, 5000};
    /** Minutes the phone waits before it reports its position again. */
    private static final int REPORT_MINUTES = 5;

    /** Per customer: flag, initialSetup, allowGpsTrack, willOffilineTask, taskTypes, distance, availableTime, updateCount, latitude, longitude. */
    private final Map<Long, JsonObject> settings = new HashMap<>();

    @Override
    public Object handle(Call call) throws ApiError {
        JsonObject s = settings.computeIfAbsent(call.requireCustomer().id, id -> obj("flag", 0, "initialSetup", 0,
                "allowGpsTrack", 0, "willOffilineTask", 0, "taskTypes", "", "distance", 0, "availableTime", new JsonArray(),
                "updateCount", 0, "latitude", 0, "longitude", 0));
        switch (call.action) {
            case "getAvailableFlag":
                return obj("flag", s.get("flag"), "initialSetup", s.get("initialSetup"), "allowGpsTrack", s.get("allowGpsTrack"));
            case "updateAvailableFlag": {
                int flag = call.integer("flag", -1);
                if (flag != 0 && flag != 1) {
                    throw call.missing("flag");
                }
                s.addProperty("flag", flag);
                s.addProperty("updateCount", s.get("updateCount").getAsInt() + 1);
                return obj("status", 0, "flag", flag, "updateCount", s.get("updateCount"));
            }
            case "updateLoc":
                s.addProperty("latitude", call.dbl("latitude", 0));
                s.addProperty("longitude", call.dbl("longitude", 0));
                return obj("status", 0, "internalPeriod", REPORT_MINUTES);
            case "getDayAndTimeType":
                return timeDef(call);
            case "getAvailableUserInfo": {
                JsonArray distanceDef = new JsonArray();
                for (int i = 0; i < DISTANCES.length; i++) {
                    distanceDef.add(obj("id", i, "name", DISTANCES[i] / 1000 + (call.t("公里", " km"))));
                }
                return obj("availableTime", obj("timeDef", timeDef(call), "availableTime", s.get("availableTime")),
                        "wechatmallFlag", 0, "allowGpsTrack", s.get("allowGpsTrack"), "willOffilineTask", s.get("willOffilineTask"),
                        "cellphone", call.customer.cellphone, "taskTypes", s.get("taskTypes"),
                        "distance", obj("distanceDef", distanceDef, "distance", s.get("distance")));
            }
            case "updateAvailableInfo":
                for (String key : new String[]{"initialSetup", "allowGpsTrack", "willOffilineTask", "distance"}) {
                    s.addProperty(key, call.integer(key, s.get(key).getAsInt()));
                }
                s.addProperty("taskTypes", call.str("taskTypes"));
                if (call.has("availableTime")) {
                    s.add("availableTime", JsonParser.parseString(call.str("availableTime")).getAsJsonArray());
                }
                return obj("status", 0);
            case "getCategoryAndSorting": {
                JsonArray categories = new JsonArray();
                categories.add(obj("id", -1, "name", call.t("全部", "All")));
                for (JsonElement e : call.store.list("freeMessageTypes")) {
                    if (chosen(s, e.getAsJsonObject().get("id").getAsInt())) {
                        categories.add(obj("id", e.getAsJsonObject().get("id"), "name", call.text(e.getAsJsonObject().get("name"))));
                    }
                }
                JsonArray sortings = new JsonArray();
                sortings.add(obj("id", 0, "name", call.t("最新", "Newest")));
                sortings.add(obj("id", 1, "name", call.t("最近", "Nearest")));
                return obj("categories", categories, "sortings", sortings);
            }
            case "getMessages":
                return messages(call, s);
            default:
                return null;
        }
    }

    /** Whether the customer chose the message type (no choice yet: all types). */
    private static boolean chosen(JsonObject s, int type) {
        String types = s.get("taskTypes").getAsString();
        return types.isEmpty() || Arrays.asList(types.split(",")).contains(String.valueOf(type));
    }

    /**
     * The live messages of the types the customer chose (categoryId one of them, -1 all) within the chosen distance of
     * the free-mode position (else the customer's own); sortType 0 newest first, 1 nearest first; paged from 1.
     */
    private static JsonObject messages(Call call, JsonObject s) {
        Store.Customer c = call.customer;
        boolean located = s.get("latitude").getAsDouble() != 0 || s.get("longitude").getAsDouble() != 0;
        double lat = located ? s.get("latitude").getAsDouble() : c.latitude;
        double lng = located ? s.get("longitude").getAsDouble() : c.longitude;
        int range = DISTANCES[Math.max(0, Math.min(DISTANCES.length - 1, s.get("distance").getAsInt()))];
        long now = System.currentTimeMillis();
        int category = call.integer("categoryId", -1);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : call.store.list("freeMessages")) {
            JsonObject m = e.getAsJsonObject();
            int type = m.get("taskType").getAsInt();
            if (chosen(s, type) && (category == -1 || category == type)
                    && Store.time(m.get("begin").getAsString()) <= now && now <= Store.time(m.get("end").getAsString())
                    && distance(m, lat, lng) <= range) {
                found.add(m);
            }
        }
        found.sort(call.integer("sortType", 0) == 1 ? Comparator.comparingDouble(m -> distance(m, lat, lng))
                : Comparator.comparing((JsonObject m) -> m.get("begin").getAsString()).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : found) {
            long days = (Store.time(m.get("end").getAsString()) - now) / 86400000L;
            rows.add(obj("msgId", m.get("id"), "msgBody", call.text(m.get("body")), "createTime", m.get("begin"),
                    "startTime", m.get("begin"), "endTime", m.get("end"), "imageLink", "",
                    "clickLink", m.has("link") ? m.get("link") : "", "countDownDesc", call.t(days + "天后结束", "Ends in " + days + " days")));
        }
        return obj("totalNum", rows.size(), "messages", call.page(rows, 20),
                "emptyMsg", rows.isEmpty() ? call.t("附近暂时没有消息", "No messages near you yet") : "");
    }

    private static double distance(JsonObject m, double lat, double lng) {
        return Store.distance(lat, lng, m.get("lat").getAsDouble(), m.get("lng").getAsDouble());
    }

    private static JsonObject timeDef(Call call) {
        JsonArray dayTypes = new JsonArray();
        for (String[] d : DAYS) {
            dayTypes.add(obj("id", d[0], "name", call.t(d[1], d[2])));
        }
        JsonArray timeTypes = new JsonArray();
        for (String[] t : TIMES) {
            timeTypes.add(obj("id", t[0], "name", call.t(t[1], t[2])));
        }
        return obj("dayTypes", dayTypes, "timeTypes", timeTypes);
    }
}
