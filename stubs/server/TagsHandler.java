// Stand-in for the app's backend server: tags/* (top tags, categories and sortings).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Store.obj;

final class TagsHandler implements Resource {

    /** The id the app uses for "all" (AggregationActivity's first tab). */
    static final long ALL = -1;

    @Override
    public Object handle(Call call) {
        switch (call.action) {
            case "getTopTags2":
            case "getTopTags3":
                return topTags(call);
            case "getTopCategories":
                return topCategories(call);
            case "getCategoryAndSorting":
                return obj("categories", categories(call), "sortings", sortings(call));
            // ---- search ----
            case "getTopKeywords":
                return topKeywords(call);
            default:
                return null;
        }
    }

    static JsonObject tagJson(Call call, JsonObject tag) {
        return obj("id", tag.get("id"), "name", call.text(tag.get("name")), "icon", "", "color", tag.get("color"),
                "redirectType", tag.has("redirectType") ? tag.get("redirectType").getAsInt() : 1);
    }

    static JsonObject allTag(Call call) {
        return obj("id", ALL, "name", call.t("全部", "All"), "icon", "", "redirectType", 1);
    }

    /** Open tasks of a city whose project carries the tag (or is in the category). */
    static int taskCount(Call call, long tagId, long cityId) {
        int n = 0;
        for (JsonObject task : call.store.openTasks(cityId)) {
            if (call.store.projectMatchesTag(call.store.find("projects", task.get("projectId").getAsLong()), tagId)) {
                n++;
            }
        }
        return n;
    }

    /** The tags the user keeps (tagIds), else every tag, the most open tasks in the city first. */
    private static JsonObject topTags(Call call) {
        long cityId = call.lng("cityId", 0);
        List<JsonObject> tags = new ArrayList<>();
        for (long id : call.ids("tagIds")) {
            JsonObject tag = call.store.find("tags", id);
            if (tag != null) {
                tags.add(tagJson(call, tag));
            }
        }
        if (tags.isEmpty()) {
            for (JsonElement e : call.store.list("tags")) {
                JsonObject tag = tagJson(call, e.getAsJsonObject());
                tag.addProperty("taskCount", taskCount(call, tag.get("id").getAsLong(), cityId));
                tags.add(tag);
            }
            tags.sort((a, b) -> b.get("taskCount").getAsInt() - a.get("taskCount").getAsInt());
        }
        JsonArray array = new JsonArray();
        tags.forEach(array::add);
        return obj("all", allTag(call), "tags", array);
    }

    private static JsonObject topCategories(Call call) {
        JsonArray categories = new JsonArray();
        for (JsonElement e : call.store.list("categories")) {
            JsonObject c = e.getAsJsonObject();
            categories.add(obj("id", c.get("id"), "name", call.text(c.get("name")), "icon", "", "iconType", c.get("iconType"),
                    "url", "", "clickUrl", "", "taskCount", taskCount(call, c.get("id").getAsLong(), call.lng("cityId", 0))));
        }
        return obj("categories", categories);
    }

    /** "All" and each category with its tags as subcategories; with tagId, only the category that is or holds it. */
    private static JsonArray categories(Call call) {
        long tagId = call.lng("tagId", ALL);
        JsonArray categories = new JsonArray();
        if (tagId == ALL) {
            categories.add(obj("id", ALL, "name", call.t("全部", "All"), "subCategories", new JsonArray()));
        }
        for (JsonElement e : call.store.list("categories")) {
            JsonObject c = e.getAsJsonObject();
            List<Long> tags = Store.ids(c, "tags");
            if (tagId != ALL && c.get("id").getAsLong() != tagId && !tags.contains(tagId)) {
                continue;
            }
            JsonArray sub = new JsonArray();
            for (long id : tags) {
                JsonObject tag = call.store.find("tags", id);
                sub.add(obj("id", id, "name", call.text(tag.get("name"))));
            }
            categories.add(obj("id", c.get("id"), "name", call.text(c.get("name")), "subCategories", sub));
        }
        return categories;
    }

    static JsonArray sortings(Call call) {
        JsonArray sortings = new JsonArray();
        for (JsonElement e : call.store.list("sortings")) {
            JsonObject s = e.getAsJsonObject();
            sortings.add(obj("type", s.get("type"), "name", call.text(s.get("name"))));
        }
        return sortings;
    }

    // ---- search ----

    /** The names of the projects with listed tasks in the city, most tasks first, paged from 1. */
    private static JsonObject topKeywords(Call call) {
        java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
        for (JsonObject task : call.store.listedTasks(call.lng("cityId", 0), call.customer)) {
            counts.merge(call.store.find("projects", task.get("projectId").getAsLong()).get("name").getAsString(), 1, Integer::sum);
        }
        List<String> names = new ArrayList<>(counts.keySet());
        names.sort((a, b) -> counts.get(b) - counts.get(a));
        int count = Math.max(1, call.integer("count", 9));
        int from = (Math.max(1, call.integer("page", 1)) - 1) * count;
        JsonArray keywords = new JsonArray();
        for (int i = from; i < Math.min(names.size(), from + count); i++) {
            keywords.add(obj("keyword", names.get(i)));
        }
        return obj("totalNum", names.size(), "topKeywords", keywords);
    }
}
