/*
 * Converts between JSON text and plain Java arrays, collections and maps through Gson. Each call
 * builds a fresh Gson with NaturalDeserializer registered for Object, so every untyped element in
 * a result is produced by that deserializer rather than by Gson's default Object handling. Nothing
 * is cached or shared between calls.
 */
package com.brarara.common.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Json 工具类
 */
public class JsonUtils {

	private JsonUtils() {

	}

	private static Gson createGson() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Object.class, new NaturalDeserializer());
		return builder.create();
	}

	public static Object[] toArray(String json) {
		return createGson().fromJson(json, new TypeToken<Object[]>() {
		}.getType());
	}

	public static Collection<Object> toCollection(String json) {
		return createGson().fromJson(json, new TypeToken<Collection<Object>>() {
		}.getType());
	}

	public static String toJson(Object object) {
		return createGson().toJson(object);
	}

	public static Map<String, Object> toMap(String json) {
		// The declared type is HashMap, so the map returned is a HashMap keyed by the JSON
		// object's member names.
		return createGson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
		}.getType());
	}
	
	/**
	 * JsonArray 转换为 Array
	 */
	public static Object[] toArray(JsonArray array) {
		return createGson().fromJson(array, new TypeToken<Object[]>(){}.getType());
	}
}
