package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * System messages of the old message screen, one row a message: its content and time. The
 * adapter works on the screen's own list, so removing from that list removes the row.
 */
public class MessageAdapter extends ArrayAdapter<JsonObject> {

	public MessageAdapter(List<JsonObject> messages, Activity activity) {
		super(activity, 0, messages);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.massage_list_view_row, null);
			convertView.findViewById(R.id.cb_msg).setVisibility(View.GONE);
		}
		JsonObject msg = getItem(position);
		((TextView) convertView.findViewById(R.id.txtV_msg_content)).setText(AndroidUtil.jsonElementToString(msg.get("content")));
		((TextView) convertView.findViewById(R.id.txtV_msg_time)).setText(AndroidUtil.jsonElementToString(msg.get("createTime")));
		return convertView;
	}
}
