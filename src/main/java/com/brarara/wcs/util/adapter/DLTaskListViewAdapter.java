/*
 * Feeds HashMap rows into a list using the dl_task_list_item layout. A holder is created and kept
 * in the tag only when a row is inflated; recycled rows reuse it, and every row is refilled
 * through populateFrom.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brarara.wcs.R;

import java.util.HashMap;

public class DLTaskListViewAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private Activity activity;

	public DLTaskListViewAdapter(Activity activity) {
		super(activity, R.layout.dl_task_list_item);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DLTaskListViewJsonHolder holder;

		// A holder is built only for a freshly inflated view, so the tag of any reused view always
		// holds a DLTaskListViewJsonHolder.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.dl_task_list_item, parent, false);

			holder = new DLTaskListViewJsonHolder(activity, convertView);
			convertView.setTag(holder);
		} else {
			holder = (DLTaskListViewJsonHolder) convertView.getTag();
		}

		holder.populateFrom(getItem(position));
		return convertView;
	}

}
