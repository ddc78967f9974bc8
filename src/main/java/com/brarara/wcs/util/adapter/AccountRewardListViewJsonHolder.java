/*
 * Holds the TextViews of one reward-detail row and fills them from a JsonObject with time,
 * comment, reward amount and status. The fields are bound by ButterKnife in the constructor, which
 * must run before populateFrom. Unlike the point holder, the comment is read directly with
 * getAsString.
 */
package com.brarara.wcs.util.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;

public class AccountRewardListViewJsonHolder {

	@InjectView(R.id.actCommentsTextView) 
	TextView actCommentsTextView;

	@InjectView(R.id.actRewardTextView)
	TextView actRewardTextView;

	@InjectView(R.id.actStatusTextView)
	TextView actStatusTextView;

	@InjectView(R.id.actTimeTextView)
	TextView actTimeTextView;

	private Activity activity;
	
	public AccountRewardListViewJsonHolder(final Activity activity, View view) {
		ButterKnife.inject(this, view);
		this.activity = activity;
	}

	public void populateFrom(final JsonObject rsp) {
		// All four keys are read with getAsString, so each must be present in the row object.
		String actTime = rsp.get("accountActTime").getAsString();
		String actComments = rsp.get("accountActComments").getAsString();
		String actReward = rsp.get("accountActReward").getAsString();
		String actStatus = rsp.get("accountActStatus").getAsString();

		actCommentsTextView.setText(actComments);
		actTimeTextView.setText(actTime);
		
		// A reward above zero is prefixed with "+". For example, "10" shows as "+" plus
		// subZeroAndDot("10") plus the unit, and "0" or a negative value get no sign. A
		// non-numeric string throws NumberFormatException.
		if(Double.valueOf(actReward)>0){
			actRewardTextView.setText("+"+AndroidUtil.subZeroAndDot(actReward)+"元");
		}else{
			actRewardTextView.setText(AndroidUtil.subZeroAndDot(actReward)+"元");
		}
		actStatusTextView.setText(actStatus);
	}
}
