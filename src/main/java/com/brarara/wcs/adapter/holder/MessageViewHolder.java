/*
 * Binds one message record to a list row with an icon, a time, a body and, in edit mode, a
 * checkbox. MessageActivity keeps the checkbox state for each list position. onSetListeners
 * attaches a single checkbox listener that reads the row position from the checkbox tag, and
 * onSetValues sets that tag and restores the checked state from the activity, so selections
 * survive row reuse.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.account.MessageActivity;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.massage_list_view_row)
public class MessageViewHolder extends ItemViewHolder<JsonObject> {
	private MessageActivity activity;
	@ViewId(R.id.cb_msg)
	public CheckBox checkBox;
	@ViewId(R.id.imgV)
	public ImageView iconImage;
	@ViewId(R.id.txtV_msg_time)
	public TextView timeText;
	@ViewId(R.id.txtV_msg_content)
	public TextView contentText;

	public MessageViewHolder(View view) {
		super(view);
		// This cast fails unless the list lives in a MessageActivity, whose edit mode and checked
		// map the holder reads.
		activity = (MessageActivity) getContext();
	}

	@Override
	public void onSetListeners() {
		super.onSetListeners();
		// The listener is set once per holder and finds its row through the tag, because the
		// holder's position changes as rows are reused.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				int position = (Integer) v.getTag();
				if (isChecked) {
					// A checked position is stored as true and an unchecked one is deleted, so the
					// activity's map holds only checked rows, and a lookup of any other row falls
					// back to false.
					getActivity(MessageViewHolder.this).getCbCheckedArr().put(position, true);
				} else {
					getActivity(MessageViewHolder.this).getCbCheckedArr().delete(position);
				}
			}
		});
	}

	@Override
	public void onSetValues(JsonObject jsonObject, PositionInfo positionInfo) {
		boolean editMode = activity.isEditMode();
		int position = positionInfo.getPosition();
		long id = JsonUtil.jsonElementToLong(jsonObject.get("id"));
		String body = JsonUtil.jsonElementToString(jsonObject.get("body"));
		String createTime = JsonUtil.jsonElementToString(jsonObject.get("createTime"));
		String icon = JsonUtil.jsonElementToString(jsonObject.get("icon"));

		if (StringUtils.isNotEmpty(icon)) {
			iconImage.setVisibility(View.VISIBLE);
			Glide
					.with(activity)
					.load(icon)
					.into(iconImage);
		}
		else {
			// INVISIBLE rather than GONE keeps the icon's space, so rows with and without icons
			// line up.
			iconImage.setVisibility(View.INVISIBLE);
		}
		timeText.setText(createTime);
		contentText.setText(body);

		if (editMode) {

			checkBox.setVisibility(View.VISIBLE);

			// The checkbox artwork depends on the edition: Cambodia and Malaysia have their own
			// selectors, and every other edition uses the default.
			if (SystemService.getInstance().isCambodiaEdition()) {
				checkBox.setButtonDrawable(R.drawable.checkbox_selector_km);
			} else if (SystemService.getInstance().isMalaysiaEdition()) {
				checkBox.setButtonDrawable(R.drawable.checkbox_selector_ms);
			} else {
				checkBox.setButtonDrawable(R.drawable.checkbox_selector);
			}
			// The tag must be set before setChecked, because setChecked can fire the listener,
			// which reads this tag to know which position to update.
			checkBox.setTag(position);
			boolean isChecked = activity.getCbCheckedArr().get(position, false);
			checkBox.setChecked(isChecked);

		} else {
			checkBox.setVisibility(View.GONE);
		}

	}

	public static MessageActivity getActivity(MessageViewHolder messageViewHolder) {
		return messageViewHolder.activity;
	}
}
