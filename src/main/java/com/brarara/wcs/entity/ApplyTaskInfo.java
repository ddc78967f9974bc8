/*
 * Wraps a single Gson JsonObject behind a getter and setter.
 */
package com.brarara.wcs.entity;

import com.google.gson.JsonObject;

public class ApplyTaskInfo {
	
	private JsonObject data;

	public JsonObject getData() {
		return data;
	}

	public void setData(JsonObject data) {
		this.data = data;
	}

	
	
}
