/*
 * Null-tolerant readers that turn a Gson element into a Java value or a container. Each reader
 * first checks isEmptyJsonElement and falls back to a default. The array and object readers also
 * parse a string primitive that holds JSON text. jsonElemenToListString builds on
 * jsonElementToArray and jsonElementToString.
 */
package com.brarara.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads Gson elements with defaults: a missing, null or empty member gives "", 0, false, an empty
 * array or an empty object instead of throwing.
 */
public class JsonUtil {

    /**
     * Protected, so subclasses can be declared, but the class is used through its static methods.
     */
    protected JsonUtil() {

    }

    /**
     * Only a string primitive can be empty here; numbers, booleans, and empty arrays or objects
     * count as non-empty.
     */
    public static boolean isEmptyJsonElement(JsonElement element) {
        return element == null || element.isJsonNull()
                || (element.isJsonPrimitive() && element.getAsString().length() == 0);
    }

    public static String jsonElementToString(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        // A string primitive comes back without quotes, while an array or object comes back as its
        // JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static int jsonElementToInteger(JsonElement element) {
        return jsonElementToInteger(element, 0);
    }

    public static int jsonElementToInteger(JsonElement element, int defaultValue) {
        if (isEmptyJsonElement(element) || !element.isJsonPrimitive()) {
            return defaultValue;
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean() ? 1 : 0;
        }
        // Reading as a double lets "3.9" and 3.9 both work; the cast truncates toward zero, so 3.9
        // gives 3 and -3.9 gives -3.
        return (int) element.getAsDouble();
    }

    public static long jsonElementToLong(JsonElement element) {
        if (isEmptyJsonElement(element) || !element.isJsonPrimitive()) {
            return 0L;
        }
        // Unlike the int reader, booleans are not mapped to 1 or 0 here.
        return element.getAsLong();
    }

    public static long jsonElementToLong(JsonElement element, long defaultValue) {
        if (isEmptyJsonElement(element) || !element.isJsonPrimitive()) {
            return defaultValue;
        }
        return element.getAsLong();
    }

    public static boolean jsonElementToBoolean(JsonElement element) {
        if (isEmptyJsonElement(element) || !element.isJsonPrimitive()) {
            return false;
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            // Numbers go through getAsInt, so 0.5 truncates to 0 and reads as false.
            return element.getAsInt() != 0;
        }
        String value = element.getAsString();
        // Among strings, only "true" in any case and "1" give true; "yes" or "0" give false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public static double jsonElementToDouble(JsonElement element) {
        if (isEmptyJsonElement(element) || !element.isJsonPrimitive()) {
            return 0d;
        }
        return element.getAsDouble();
    }

    public static float jsonElementToFloat(JsonElement element) {
        if (isEmptyJsonElement(element) || !element.isJsonPrimitive()) {
            return 0f;
        }
        return element.getAsFloat();
    }

    public static JsonArray jsonElementToArray(JsonElement element) {
        if (element != null && element.isJsonArray()) {
            // Returns the element's own array, not a copy.
            return element.getAsJsonArray();
        }
        if (!isEmptyJsonElement(element) && element.isJsonPrimitive()) {
            // A string such as "[1,2]" is parsed as JSON. Text that does not parse, or is not an
            // array, falls through to a new empty array.
            JsonElement parsed = parse(element.getAsString());
            if (parsed != null && parsed.isJsonArray()) {
                return parsed.getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    public static JsonObject jsonElementToJsonObject(JsonElement element) {
        if (element != null && element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        if (!isEmptyJsonElement(element) && element.isJsonPrimitive()) {
            // The same string-parsing fallback as jsonElementToArray, here for objects:
            // "{\"a\":1}" gives an object with member a.
            JsonElement parsed = parse(element.getAsString());
            if (parsed != null && parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    public static List<String> jsonElemenToListString(JsonElement element) {
        List<String> list = new ArrayList<>();
        // Each item goes through jsonElementToString, so a JSON null item becomes "" and a nested
        // object becomes its JSON text.
        for (JsonElement item : jsonElementToArray(element)) {
            list.add(jsonElementToString(item));
        }
        return list;
    }

    private static JsonElement parse(String json) {
        try {
            return new JsonParser().parse(json);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
