/*
 * Gives typed access by index to the JSON array of arguments for a bridge call, converting each
 * element with JsonUtil.
 */
package com.valbetia.mundo.core;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;

import org.json.JSONException;

public class MundoArgs {
	private JsonArray args;

	public MundoArgs(JsonArray args) {
		this.args = args;
	}

	/**
	 * Returns the raw element, with no conversion.
	 */
	public Object get(int index) throws JSONException {
		return args.get(index);
	}

	public boolean getBoolean(int index) throws JSONException {
		return JsonUtil.jsonElementToBoolean(args.get(index));
	}

	public double getDouble(int index) throws JSONException {
		return JsonUtil.jsonElementToDouble(args.get(index));
	}

	public int getInt(int index) throws JSONException {
		return JsonUtil.jsonElementToInteger(args.get(index));
	}

	public JsonArray getJSONArray(int index) throws JSONException {
		return JsonUtil.jsonElementToArray(args.get(index));
	}

	public JsonObject getJSONObject(int index) throws JSONException {
		return JsonUtil.jsonElementToJsonObject(args.get(index));
	}

	public long getLong(int index) throws JSONException {
		return JsonUtil.jsonElementToLong(args.get(index));
	}

	public String getString(int index) throws JSONException {
		return JsonUtil.jsonElementToString(args.get(index));
	}

	public int length() {
		return this.args.size();
	}

	public  byte[] getArrayBuffer(int index) throws JSONException {
		// The argument arrives as a Base64 string and is decoded with DEFAULT flags into raw
		// bytes.
		return Base64.decode(JsonUtil.jsonElementToString(args.get(index)), Base64.DEFAULT);
	}
}
