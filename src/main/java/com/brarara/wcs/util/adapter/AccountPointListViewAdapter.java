/*
 * Feeds JsonObject rows into a list using the point_detail_list_row layout. A row view is inflated
 * and bound only when no recycled view is offered; otherwise the holder kept in its tag is reused
 * and refilled.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;

public class AccountPointListViewAdapter extends
		ArrayAdapter<JsonObject> {
	private Activity activity;
	
	public AccountPointListViewAdapter(Activity activity) {
		super(activity, R.layout.point_detail_list_row);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountPointListViewJsonHolder holder;

		// With no recycled row, the layout is inflated and a holder is bound once. Storing the
		// holder as the tag lets later getView calls cast it back instead of looking the views up
		// again.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.point_detail_list_row,
					parent, false);

			holder = new AccountPointListViewJsonHolder(activity, convertView);
			convertView.setTag(holder);
		} else {
			holder = (AccountPointListViewJsonHolder) convertView.getTag();
		}

		holder.populateFrom(getItem(position));
		return convertView;
	}
}
