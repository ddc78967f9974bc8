// Stand-in for the app's backend server: projects/* (recommended projects and project search by tags).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.Store.obj;

final class ProjectsHandler implements Resource {

    @Override
    public Object handle(Call call) {
        switch (call.action) {
            case "getRecommendProjects": {
                List<JsonObject> found = projects(call, null);
                found.sort(Comparator.comparingInt((JsonObject p) -> -p.get("recommend").getAsInt())
                        .thenComparingDouble(p -> -p.get("maxValue").getAsDouble()));
                JsonArray projects = new JsonArray();
                found.forEach(projects::add);
                return obj("projects", projects);
            }
            case "searchProjectsByTag":
                return search(call, call.has("tagId") ? call.ids("tagId") : null);
            // ---- project detail ----
            case "getProjectDetail": {
                JsonObject project = call.store.find("projects", call.lng("id", call.lng("projectId", 0)));
                return project == null ? null : obj("id", project.get("id"), "name", project.get("name"),
                        "subject", project.get("subject"), "detailURL", "", "projectDetail", "", "favoriteFlag", CustomersHandler.isFavorite(call, 2, project.get("id").getAsLong()) ? 1 : 0);
            }
            case "searchProjectsByTags":
                return search(call, call.ids("tags").isEmpty() ? null : call.ids("tags"));
            default:
                return null;
        }
    }

    /** Projects with listed tasks in the city (and with one of the tags, unless tags is null or holds "all"). */
    private static List<JsonObject> projects(Call call, List<Long> tags) {
        Store store = call.store;
        long cityId = call.lng("cityId", 0);
        double[] here = call.here();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("projects")) {
            JsonObject project = e.getAsJsonObject();
            boolean tagged = tags == null || tags.contains(TagsHandler.ALL);
            for (long tag : tags == null ? List.<Long>of() : tags) {
                tagged |= store.projectMatchesTag(project, tag);
            }
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject task : store.listedTasks(cityId, call.customer)) {
                if (task.get("projectId").getAsLong() == project.get("id").getAsLong()) {
                    open.add(task);
                }
            }
            if (tagged && !open.isEmpty()) {
                found.add(projectJson(call, project, open, here));
            }
        }
        return found;
    }

    /** Open tasks shown inside a project row (ProjectsViewHolder). */
    static final int PREVIEW_TASKS = 2;

    /** A project as the list holders read it: reward range, task count, nearest distance and the first open tasks. */
    static JsonObject projectJson(Call call, JsonObject project, List<JsonObject> open, double[] here) {
        Store store = call.store;
        double min = Double.MAX_VALUE;
        double max = 0;
        double nearest = Double.MAX_VALUE;
        long newest = 0;
        for (JsonObject task : open) {
            min = Math.min(min, task.get("reward").getAsDouble());
            max = Math.max(max, task.get("reward").getAsDouble());
            newest = Math.max(newest, Store.time(task.get("begin").getAsString()));
            if (here != null) {
                nearest = Math.min(nearest, TasksHandler.distance(task, here));
            }
        }
        JsonArray categories = new JsonArray();
        for (long id : Store.ids(project, "categories")) {
            JsonObject c = store.find("categories", id);
            categories.add(obj("id", id, "name", call.text(c.get("name")), "color", c.get("color")));
        }
        JsonArray tags = new JsonArray();
        for (long id : Store.ids(project, "tags")) {
            tags.add(TagsHandler.tagJson(call, store.find("tags", id)));
        }
        open.sort(TasksHandler.order(call.integer("sorting", TasksHandler.SORT_NEAREST), here));
        JsonArray preview = new JsonArray();
        for (int i = 0; i < Math.min(PREVIEW_TASKS, open.size()); i++) {
            preview.add(TasksHandler.taskJson(call, open.get(i), here));
        }
        JsonObject o = obj("id", project.get("id"), "name", project.get("name"), "subject", project.get("subject"),
                "icon", "", "type", project.get("type"), "recommend", project.get("recommend"),
                "minValue", amount(min), "maxValue", amount(max),
                "rewardUnitValue", store.rewardUnitValue(store.countryOfCity(open.get(0).get("cityId").getAsLong())),
                "taskCount", open.size(), "taskTotalNum", open.size(), "tasks", preview,
                "categories", categories, "tags", tags, "updateTime", Store.time(newest));
        if (here != null) {
            o.addProperty("distance", Math.round(nearest));
        }
        return o;
    }

    private static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** Projects sorted by sorting and paged by startPos (from 1); startPos in the answer is where the next page starts. */
    private static JsonObject search(Call call, List<Long> tags) {
        List<JsonObject> found = projects(call, tags);
        int sorting = call.integer("sorting", 0);
        if (sorting == TasksHandler.SORT_NEAREST && call.here() != null) {
            found.sort(Comparator.comparingLong(p -> p.get("distance").getAsLong()));
        } else if (sorting == TasksHandler.SORT_REWARD) {
            found.sort(Comparator.comparingDouble(p -> -p.get("maxValue").getAsDouble()));
        } else if (sorting == TasksHandler.SORT_NEWEST) {
            found.sort(Comparator.comparing((JsonObject p) -> p.get("updateTime").getAsString()).reversed());
        }
        int startPos = Math.max(1, call.integer("startPos", 1));
        int count = Math.max(1, call.integer("count", 8));
        JsonArray projects = new JsonArray();
        for (int i = startPos - 1; i < Math.min(found.size(), startPos - 1 + count); i++) {
            projects.add(found.get(i));
        }
        return obj("totalNum", found.size(), "startPos", startPos + projects.size(), "projects", projects,
                "returnMsg", found.isEmpty() ? call.t("暂时没有项目", "No projects here yet") : "");
    }
}
