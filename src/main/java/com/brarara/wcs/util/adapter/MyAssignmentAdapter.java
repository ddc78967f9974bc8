package com.brarara.wcs.util.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brarara.wcs.R;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The user's current assignments, one task row each (title, subject, cash and point reward).
 */
public class MyAssignmentAdapter extends ArrayAdapter<JsonObject> {

	public MyAssignmentAdapter(Context context, List<JsonObject> items) {
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ToDoJsonHolder holder;
		// A new row is inflated with its holder stored as the view's tag; a recycled row reuses
		// that holder, and populateFrom overwrites it with the item at this position.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.task_list_row, null);
			holder = new ToDoJsonHolder(getContext(), convertView);
			convertView.setTag(holder);
		} else {
			holder = (ToDoJsonHolder) convertView.getTag();
		}
		holder.populateFrom(getItem(position));
		return convertView;
	}
}
