/*
 * Feeds JsonObject rows into a list using the reward_detail_list_row layout. A holder is created
 * and stored in the view's tag only when a new row view is inflated; recycled views reuse their
 * tagged holder.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;

public class AccountRewardListViewAdapter extends
		ArrayAdapter<JsonObject> {
	private Activity activity;

	public AccountRewardListViewAdapter(Activity activity) {
		super(activity, R.layout.reward_detail_list_row);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountRewardListViewJsonHolder holder;

		// A null convertView means there is no recycled row to reuse. The tag must hold an
		// AccountRewardListViewJsonHolder for the cast in the else branch to succeed.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.reward_detail_list_row,
					parent, false);

			holder = new AccountRewardListViewJsonHolder(activity, convertView);
			convertView.setTag(holder);
		} else {
			holder = (AccountRewardListViewJsonHolder) convertView.getTag();
		}

		holder.populateFrom(getItem(position));
		return convertView;
	}
}
