// Stand-in for the app's backend server: activities/* (banners, blocks and headlines of a page).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static server.Store.obj;

final class ActivitiesHandler implements Resource {

    @Override
    public Object handle(Call call) throws ApiError {
        if ("getActivityDetail".equals(call.action)) {
            JsonObject a = call.store.find("activities", call.lng("activityId", 0));
            if (a == null) {
                throw call.fail(ApiError.BAD_REQUEST, "活动不存在", "No such campaign");
            }
            return obj("id", a.get("id"), "name", call.text(a.get("name")), "icon", a.get("icon"), "url", a.get("url"));
        }
        if (!"getActivities".equals(call.action)) {
            return null;
        }
        JsonArray banners = new JsonArray();
        JsonArray headlines = new JsonArray();
        Map<Integer, JsonArray> blocks = new LinkedHashMap<>();
        for (JsonElement e : activities(call, call.integer("locationType", 1), call.integer("locationId", 0))) {
            JsonObject a = e.getAsJsonObject();
            String kind = a.get("kind").getAsString();
            String name = call.text(a.get("name"));
            if ("banner".equals(kind)) {
                banners.add(obj("id", a.get("id"), "name", name, "icon", a.get("icon"), "url", a.get("url")));
            } else if ("block".equals(kind)) {
                blocks.computeIfAbsent(a.get("blockType").getAsInt(), type -> new JsonArray())
                        .add(obj("id", a.get("id"), "name", name, "icon", a.get("icon"), "url", a.get("url")));
            } else if ("headline".equals(kind)) {
                headlines.add(obj("noticeId", a.get("id"), "id", a.get("id"), "title", name, "desc", call.text(a.get("desc")),
                        "icon", a.get("icon"), "url", a.get("url"), "interval", a.get("interval")));
            }
        }
        JsonArray blockActivities = new JsonArray();
        blocks.forEach((type, block) -> blockActivities.add(obj("type", type, "block", block)));
        return obj("bannerActivities", banners, "blockActivities", blockActivities, "headLineActivities", headlines);
    }

    /** The activities of a page (locationType/locationId) shown in the caller's city (an empty cities list means all). */
    static JsonArray activities(Call call, int locationType, int locationId) {
        long cityId = call.lng("cityId", 0);
        JsonArray found = new JsonArray();
        for (JsonElement e : call.store.list("activities")) {
            JsonObject a = e.getAsJsonObject();
            JsonArray cities = a.getAsJsonArray("cities");
            if (a.get("locationType").getAsInt() == locationType && a.get("locationId").getAsInt() == locationId
                    && (cities.size() == 0 || cityId <= 0 || Store.ids(a, "cities").contains(cityId))) {
                found.add(a);
            }
        }
        return found;
    }
}
