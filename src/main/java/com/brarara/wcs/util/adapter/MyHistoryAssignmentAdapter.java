package com.brarara.wcs.util.adapter;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The user's finished assignments, in the rows of MyAssignmentAdapter.
 */
public class MyHistoryAssignmentAdapter extends MyAssignmentAdapter {

	public MyHistoryAssignmentAdapter(Context context, List<JsonObject> items) {
		super(context, items);
	}
}
