/*
 * Shows one badge as an image, a name, a description and optional begin and end times, read from a
 * JsonObject. ImageLoader loads the image from the record's link. Each time line is shown only
 * when its value is non-empty, and the separator line is hidden when both times are empty.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_badge_item)
public class MyBadgeListviewHolder extends ItemViewHolder<JsonObject> {
	@ViewId(R.id.badge_item_img)
	public ImageView badgeImage;
	@ViewId(R.id.badge_item_title)
	public TextView titleText;
	@ViewId(R.id.seperate_line)
	public View separatorLine;
	@ViewId(R.id.tvBadgeEndTime)
	public TextView endTimeText;
	@ViewId(R.id.tvBadgeBeginTime)
	public TextView beginTimeText;
	@ViewId(R.id.tvDescription)
	public TextView descriptionText;

	public MyBadgeListviewHolder(View view) {
		super(view);
	}

	@Override
	public void onSetValues(JsonObject jsonObject, PositionInfo positionInfo) {
		String badgeImageUrl = JsonUtil.jsonElementToString(jsonObject.get("imageLink"));
		String title = JsonUtil.jsonElementToString(jsonObject.get("name"));
		String description = JsonUtil.jsonElementToString(jsonObject.get("subject"));

		// The image is loaded asynchronously from the imageLink URL into the badge view.
		ImageLoader.getInstance().displayImage(badgeImageUrl, badgeImage);
		titleText.setText(title);

		String beginTime = JsonUtil.jsonElementToString(jsonObject.get("beginTime"));
		String endTime = JsonUtil.jsonElementToString(jsonObject.get("endTime"));
		if (StringUtils.isNotEmpty(beginTime)) {
			beginTimeText.setVisibility(View.VISIBLE);
			// The label text is prefixed to the raw value: a beginTime of "2020-01-01" shows as
			// the msg_begintime text followed by "2020-01-01".
			beginTimeText.setText(getContext().getResources().getString(R.string.msg_begintime) + beginTime);
		} else {
			beginTimeText.setVisibility(View.GONE);
		}
		if (StringUtils.isNotEmpty(endTime)) {
			endTimeText.setVisibility(View.VISIBLE);
			endTimeText.setText(getContext().getResources().getString(R.string.msg_endtime) + endTime);
		} else {
			endTimeText.setVisibility(View.GONE);
		}
		// An empty description clears the view's text.
		if (StringUtils.isNotEmpty(description)){
			descriptionText.setText(description);
		} else {
			descriptionText.setText("");
		}
		// The separator is hidden only when neither time is present; if either time is shown, this
		// call leaves the separator as it is.
		if (StringUtils.isEmpty(beginTime) && StringUtils.isEmpty(endTime)) {
			separatorLine.setVisibility(View.GONE);
		}
	}
}
