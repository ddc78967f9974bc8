/*
 * Shows a group header's name and arrow for an expandable list; its views are bound with
 * ButterKnife in the constructor. populateFrom chooses the up or down arrow from isExpanded, or
 * hides the image when the row's isNotAllowExpand is true. resetViewHolder makes the image visible
 * again.
 */
package com.brarara.wcs.util.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;
import com.brarara.wcs.util.AndroidUtil;

public class ExpandableListViewGroupJsonHolder {

	@InjectView(R.id.headerTextView) TextView headerTextView;

	@InjectView(R.id.headerImageView) ImageView headerImageView;
	
	private Context context;

	public ExpandableListViewGroupJsonHolder(final Context context,
			View view) {
		ButterKnife.inject(this, view);
		this.context = context;
	}

	public void populateFrom(final JsonObject rsp, boolean isExpanded) {
		String thisItemName = rsp.get("name").getAsString();
		boolean isNotAllowExpand = AndroidUtil.jsonElementToBoolean(rsp
				.get("isNotAllowExpand"));

		headerTextView.setText(thisItemName);
		// Only this branch changes visibility, and the arrow branches never set it back to
		// VISIBLE. A recycled header that was hidden therefore needs resetViewHolder before
		// populateFrom for its arrow to show.
		if (isNotAllowExpand) {
			headerImageView.setVisibility(View.GONE);
		} else if (isExpanded) {
			headerImageView.setBackgroundResource(R.drawable.ic_up_arraw);
		} else {
			headerImageView.setBackgroundResource(R.drawable.ic_down_arrow);
		}
	}
	
	/**
	 * Undoes the GONE set by populateFrom; call it before refilling a reused header.
	 */
	public void resetViewHolder() {
		headerImageView.setVisibility(View.VISIBLE);
	}
}
