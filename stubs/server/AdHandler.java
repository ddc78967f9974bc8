// Stand-in for the app's backend server: ad/* (which third-party ad places are switched on).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.Store.obj;

final class AdHandler implements Resource {

    @Override
    public Object handle(Call call) {
        if (!"checkAdDisplayEnabled".equals(call.action)) {
            return null;
        }
        JsonArray config = new JsonArray();
        JsonObject displayStatus = new JsonObject();
        for (JsonElement e : call.store.list("adPlacements")) {
            JsonObject place = e.getAsJsonObject();
            config.add(obj("locationType", place.get("locationType"), "enableFlag", place.get("enableFlag")));
            displayStatus.add(place.get("locationType").getAsString(), place.get("enableFlag"));
        }
        return obj("adConfig", config, "displayStatus", displayStatus);
    }
}
