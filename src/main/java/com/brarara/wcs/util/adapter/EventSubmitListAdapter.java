/*
 * Feeds JsonObject rows into a list using the submit_list_item layout. Each row's holder is
 * created on inflation, kept in the view's tag and refilled on every getView with the row object
 * and the adapter's fixed duration.
 */
package com.brarara.wcs.util.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.SubmittedTaskListActivity;

public class EventSubmitListAdapter extends
		ArrayAdapter<JsonObject> {
	private SubmittedTaskListActivity activity;
	/**
	 * Set once in the constructor and passed to every populateFrom call together with the row's
	 * object.
	 */
	private int duration;
	
	public EventSubmitListAdapter(SubmittedTaskListActivity activity, int duration) {
		super(activity, R.layout.submit_list_item);
		this.activity = activity;
		this.duration = duration;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubmitListJsonHolder holder;

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.submit_list_item,
					parent, false);

			// Unlike the other holders here, SubmitListJsonHolder takes the view first and the
			// activity second.
			holder = new SubmitListJsonHolder(convertView, activity);
			convertView.setTag(holder);
		} else {
			holder = (SubmitListJsonHolder) convertView.getTag();
		}

		holder.populateFrom(getItem(position), duration);
		return convertView;
	}
}
