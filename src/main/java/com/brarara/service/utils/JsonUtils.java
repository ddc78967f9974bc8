package com.brarara.service.utils;

import com.brarara.common.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

    public static JsonObject parseToJsonObject(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    public static JsonArray parseToJsonArray(String json) {
        JsonElement element = new JsonParser().parse(json);
        return element.isJsonNull() ? new JsonArray() : element.getAsJsonArray();
    }
}
