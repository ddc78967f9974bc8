// Stand-in for the app's backend server: available/* (free mode: the caller's "I am free" switch, its settings and position).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import static server.Store.obj;

final class AvailableHandler implements Resource {

    private static final String[][] DAYS = {{"1", "工作日", "Weekdays"}, {"2", "周末", "Weekends"}, {"3", "每天", "Every day"}};
    private static final String[][] TIMES = {{"1", "上午", "Mornings"}, {"2", "下午", "Afternoons"}, {"3", "晚上", "Evenings"}};
    private static final int[] DISTANCES = {1000, 3000, 5000};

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
                return obj("status", 0);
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
            default:
                return null;
        }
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
