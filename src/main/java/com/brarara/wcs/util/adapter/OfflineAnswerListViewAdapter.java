package com.brarara.wcs.util.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brarara.wcs.R;
import com.google.gson.JsonObject;

/**
 * Answers saved offline and not yet submitted, one task row each; each item carries its task's
 * brief info under "taskContent".
 */
public class OfflineAnswerListViewAdapter extends ArrayAdapter<JsonObject> {

	public OfflineAnswerListViewAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OfflineAnswerListViewJsonHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.task_list_row, null);
			holder = new OfflineAnswerListViewJsonHolder(getContext(), convertView);
			convertView.setTag(holder);
		} else {
			holder = (OfflineAnswerListViewJsonHolder) convertView.getTag();
		}
		holder.populateFrom(getItem(position));
		return convertView;
	}
}
