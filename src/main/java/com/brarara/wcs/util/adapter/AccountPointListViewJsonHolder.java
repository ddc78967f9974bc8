/*
 * Holds the TextViews of one point-detail row and fills them from a JsonObject with a comment, a
 * time, a point change and a balance. The constructor binds the fields through ButterKnife, so
 * populateFrom works only on a holder built that way. The adapter calls populateFrom on every
 * getView.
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

public class AccountPointListViewJsonHolder {

	@InjectView(R.id.actCommentsTextView) 
	TextView actCommentsTextView;

	@InjectView(R.id.actPointTextView)
	TextView actPointTextView;

	@InjectView(R.id.actPointBalanceTextView)
	TextView actPointBalanceTextView;

	@InjectView(R.id.actTimeTextView)
	TextView actTimeTextView;

	public AccountPointListViewJsonHolder(final Activity activity, View view) {
		ButterKnife.inject(this, view);
	}

	public void populateFrom(final JsonObject rsp) {
		String actComments = AndroidUtil.jsonElementToString(rsp
				.get("accountActComments"));
		// These three keys are read with getAsString, so each must be present in the row object.
		String actTime = rsp.get("accountActTime").getAsString();
		String actPoint = rsp.get("accountActPoint").getAsString();
		String actPointBalance = rsp.get("accountActPointBalance").getAsString();

		actCommentsTextView.setText(actComments);
		actTimeTextView.setText(actTime);
		
		// Only a value above zero gets a leading "+". For example, "5" becomes "+" plus
		// subZeroAndDot("5") plus the unit, while "0" or "-3" get no sign. A non-numeric value
		// makes Double.valueOf throw NumberFormatException.
		if(Double.valueOf(actPoint)>0){
			actPointTextView.setText("+"+AndroidUtil.subZeroAndDot(actPoint)+"分");
		}else{
			actPointTextView.setText(AndroidUtil.subZeroAndDot(actPoint)+"分");
		}
		actPointBalanceTextView.setText(actPointBalance+"分");
	}
}
