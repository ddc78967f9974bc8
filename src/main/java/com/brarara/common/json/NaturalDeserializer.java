/*
 * A Gson deserializer that ignores the requested type and converts any JSON tree into plain Java
 * values. toNatural recurses through arrays and objects, and member order is kept in the maps.
 */
package com.brarara.common.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON into plain Java values: objects into Maps, arrays into Lists, whole numbers into
 * Long, other numbers into Double, and strings and booleans as they are.
 */
public class NaturalDeserializer implements JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // typeOfT and context are unused; the result depends only on the JSON.
        return toNatural(json);
    }

    private Object toNatural(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                double value = primitive.getAsDouble();
                // A number counts as whole when it equals its rounded value and fits a long. 3.0
                // becomes Long 3, 2.5 stays Double, and 1e20 stays Double.
                if (value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE) {
                    // The long is read from the original number, not from the double.
                    return primitive.getAsLong();
                }
                return value;
            }
            return primitive.getAsString();
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            List<Object> list = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                list.add(toNatural(element));
            }
            return list;
        }
        // Anything that is not null, a primitive or an array is treated as an object.
        JsonObject object = json.getAsJsonObject();
        // LinkedHashMap keeps the members in their JSON order.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toNatural(entry.getValue()));
        }
        return map;
    }
}
