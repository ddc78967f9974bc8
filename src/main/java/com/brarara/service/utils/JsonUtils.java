package com.brarara.service.utils;

import com.brarara.common.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.lang3.StringUtils;

/**
 * JsonUtil's getters plus Gson parsing and serialising.
 */
public class JsonUtils extends JsonUtil {

    private static final Gson gson = new Gson();

    private JsonUtils() {

    }

    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /** No text (a cache or record that holds nothing yet) gives an empty object, or array. */
    public static JsonObject parseToJsonObject(String json) {
        if (StringUtils.isEmpty(json)) {
            return new JsonObject();
        }
        return new JsonParser().parse(json).getAsJsonObject();
    }

    public static JsonArray parseToJsonArray(String json) {
        if (StringUtils.isEmpty(json)) {
            return new JsonArray();
        }
        return new JsonParser().parse(json).getAsJsonArray();
    }
}
