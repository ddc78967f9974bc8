package com.brarara.wcs.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Static checks over task JSON. Each check reads one or two fields and turns them into a flag.
 */
public class CommonJsonCheckTools {
    public static final String BAR_CODE_KEY = "barCode";

    /**
     * 读取 sellOutFlag 标记
     *
     * @param jsonObject {@link com.google.gson.JsonObject}
     * @return true|false {@link Boolean}
     */
    public static boolean isSellOut(JsonObject jsonObject) {
        return JsonUtil.jsonElementToBoolean(jsonObject.get("sellOutFlag"));
    }

    /**
     * 是否直接申请
     *
     * @param jsonObject {@link com.google.gson.JsonObject}
     * @return true|false {@link Boolean}
     */
    public static boolean isDirectApply(JsonObject jsonObject) {
        // Only the presence of the key counts here. A key holding false or null still gives true.
        if (jsonObject.has("isDirectApply")) {
            return true;
        }

        return false;
    }

    /**
     * 是否是分组
     *
     * @param jsonObject {@link com.google.gson.JsonObject}
     * @return true|false {@link Boolean}
     */
    public static boolean isGroup(JsonObject jsonObject) {
        // As with isDirectApply, having a customerGroupId key at all marks the item as grouped,
        // whatever its value.
        if (jsonObject.has("customerGroupId")) {
            return true;
        }

        return false;
    }

    /**
     * 是否分组申请过了
     *
     * @param jsonObject {@link com.google.gson.JsonObject}
     * @return true|false {@link Boolean}
     */
    public static boolean isGroupHasApply(JsonObject jsonObject) {
        String grpStatus = JsonUtil.jsonElementToString(jsonObject.get("customerGroupStatus"));
        // Both the key and a non-empty string value are needed. A key holding an empty string
        // counts as not applied yet.
        if (jsonObject.has("customerGroupStatus") && StringUtils.isNotEmpty(grpStatus)) {
            return true;
        }

        return false;
    }

    /**
     * 是否分组
     *
     * @param response Http Response {@link String}
     * @return true|false {@link Boolean}
     */
    public static boolean isGroupTask(String response) {
        // The response root must be a JSON object, or getAsJsonObject throws.
        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
        // Only an exact value of 1 counts as a group task. Values such as 0 or 2 give false.
        return 1 == JsonUtil.jsonElementToInteger(jsonObject.get("taskGroupFlag"));
    }

    /**
     * 是否分组
     *
     * @param jsonObject {@link com.google.gson.JsonObject}
     * @return true|false {@link Boolean}
     */
    public static boolean isGroupTask(JsonObject jsonObject) {
        return 1 == JsonUtil.jsonElementToInteger(jsonObject.get("taskGroupFlag"));
    }

    /**
     * 是否有 BarCode
     *
     * @param jsnObject {@link com.google.gson.JsonObject}
     * @return true|false {@link Boolean}
     */
    public static boolean isHasBarCode(JsonObject jsnObject) {
        if (jsnObject != null && jsnObject.has(BAR_CODE_KEY)) {
            return true;
        }

        // Lookup order: a top-level barCode wins, and the nested status object is checked only
        // after that.
        JsonObject status = jsnObject == null ? null : jsnObject.getAsJsonObject("status");
        if (status != null && status.has(BAR_CODE_KEY)) {
            return true;
        }

        return false;
    }

    /**
     * 获取 barCode
     *
     * @param jsnObject {@link com.google.gson.JsonObject}
     * @return barCode {@link String}
     */
    public static String getBarCode(JsonObject jsnObject) {
        // Uses the same lookup order as isHasBarCode: the top-level barCode first, then
        // status.barCode.
        if (jsnObject != null && jsnObject.has(BAR_CODE_KEY)) {
            return JsonUtil.jsonElementToString(jsnObject.get(BAR_CODE_KEY));
        }

        JsonObject status = jsnObject == null ? null : jsnObject.getAsJsonObject("status");
        return JsonUtil.jsonElementToString(status == null ? null : status.get(BAR_CODE_KEY));
    }

    /**
     * 是否有定位
     *
     * @param response Result Json String {@link String}
     * @return true|false {@link Boolean}
     */
    public static boolean isHasLocation(String response) {
        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
        // A missing or empty tasks array gives false.
        JsonArray taskArray = jsonObject.getAsJsonArray("tasks");
        if (taskArray != null) {
            int len = taskArray.size();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    // Every element of tasks must be a JSON object. The loop returns true at the
                    // first task whose locationFlag is 1.
                    JsonObject task = taskArray.get(i).getAsJsonObject();
                    if (1 == JsonUtil.jsonElementToInteger(task.get("locationFlag"))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 是否有定位
     *
     * @param jsonObject {@link com.google.gson.JsonObject}
     * @return true|false {@link Boolean}
     */
    public static boolean isHasLocation(JsonObject jsonObject) {
        // Same rule as the String overload, but on an already parsed object.
        JsonArray taskArray = jsonObject.getAsJsonArray("tasks");
        if (taskArray != null) {
            int len = taskArray.size();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JsonObject task = taskArray.get(i).getAsJsonObject();
                    if (1 == JsonUtil.jsonElementToInteger(task.get("locationFlag"))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
