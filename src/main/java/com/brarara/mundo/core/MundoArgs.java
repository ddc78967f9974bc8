/*
 * Gives indexed, typed read access to a Gson JsonArray of call arguments. Each getter converts the
 * element at the index through JsonUtil. getArrayBuffer expects a Base64 string and decodes it
 * with Base64.DEFAULT, and length reports the array size.
 */
package com.brarara.mundo.core;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;

import org.json.JSONException;

public class MundoArgs {

	private JsonArray array;
	
	public MundoArgs(JsonArray array) {
		this.array = array;
	}

	public Object get(int index) throws JSONException {
		// Returns the raw JsonElement without conversion.
		return array.get(index);
	}
	public byte[] getArrayBuffer(int index) throws JSONException {

        return Base64.decode(JsonUtil.jsonElementToString(array.get(index)), Base64.DEFAULT);
	}
	public boolean getBoolean(int index) throws JSONException {
		return JsonUtil.jsonElementToBoolean(array.get(index));
	}
	public double getDouble(int index) throws JSONException {
		return JsonUtil.jsonElementToDouble(array.get(index));
	}
	public int getInt(int index) throws JSONException {
		return JsonUtil.jsonElementToInteger(array.get(index));
	}
	public JsonArray getJSONArray(int index) throws JSONException {
		return JsonUtil.jsonElementToArray(array.get(index));
	}
	public JsonObject getJSONObject(int index) throws JSONException {
        return JsonUtil.jsonElementToJsonObject(array.get(index));
	}
	public long getLong(int index) throws JSONException {
        return JsonUtil.jsonElementToLong(array.get(index));
	}
	public String getString(int index) throws JSONException {
        return JsonUtil.jsonElementToString(array.get(index));
	}
	public int length() {
		return array.size();
	}

}
