// Stand-in for the app's backend server: ad/* (which third-party ad places are switched on).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.Store.obj;

final class AdHandler implements Resource {

    /** The place after a submitted task (FinishedPageActivity). */
    static final int FINISHED_PAGE = 3;

    static int enabled(Store store, int locationType) {
        for (JsonElement e : store.list("adPlacements")) {
            if (e.getAsJsonObject().get("locationType").getAsInt() == locationType) {
                return e.getAsJsonObject().get("enableFlag").getAsInt();
            }
        }
        return 0;
    }

    @Override
    public Object handle(Call call) {
        // a shown ad logged; the answer keeps the place's video flag
        if ("saveAdLog".equals(call.action)) {
            JsonArray logs = call.store.data.has("adLogs") ? call.store.list("adLogs") : new JsonArray();
            call.store.data.add("adLogs", logs);
            logs.add(obj("deviceId", call.str("deviceId"), "type", call.integer("type", 0), "adType", call.integer("adType", 0)));
            for (JsonElement e : call.store.list("adPlacements")) {
                if (e.getAsJsonObject().get("locationType").getAsInt() == call.integer("type", 0) && e.getAsJsonObject().has("videoFlag")) {
                    return obj("videoFlag", e.getAsJsonObject().get("videoFlag"));
                }
            }
            return obj("logCount", logs.size());
        }
        if (!"checkAdDisplayEnabled".equals(call.action)) {
            return null;
        }
        JsonArray config = new JsonArray();
        JsonObject displayStatus = new JsonObject();
        for (JsonElement e : call.store.list("adPlacements")) {
            JsonObject place = e.getAsJsonObject();
            config.add(obj("locationType", place.get("locationType"), "enableFlag", place.get("enableFlag")));
            displayStatus.add(place.get("locationType").getAsString(), place.has("videoFlag") ? place.get("videoFlag") : place.get("enableFlag"));
        }
        return obj("adConfig", config, "displayStatus", displayStatus);
    }
}
