/*
 * Binds one task entry, given as a JSON object, into a list row. onSetValues restores defaults and
 * fills the title, subject, reward, badge, recommend mark and distance through bindTaskDetails. It
 * then hands the status and the action button to TaskStatusControl for the button's state and
 * click listener. For status 3 or 4 it also shows a submission countdown and, when a reject reason
 * exists, a red reject-detail label that opens a dialog with the reject count and reason; other
 * statuses hide both. Each branch sets visibility explicitly so that values from an earlier bound
 * item do not remain.
 */
package com.brarara.wcs.adapter.holder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.LabaActivity;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.WcsApplication;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_simple_tasklist_item)
public class LocalWorkingStatusTaskListViewHolder extends ItemViewHolder<JsonObject> {
	private final static String TAG = "WorkingStatusTaskListViewHolder";
	/**
	 * Both casts run at construction, so the holder must be created with a LabaActivity context
	 * whose application is a WcsApplication, or construction fails with a ClassCastException.
	 */
	private LabaActivity activity = (LabaActivity) getContext();
	WcsApplication app = (WcsApplication) activity.getApplicationContext();
	@ViewId(R.id.layout_loadMore)
	FrameLayout loadMoreLayout;

	@ViewId(R.id.layout_content)
	RelativeLayout contentLayout;

	@ViewId(R.id.layout_status)
	RelativeLayout statusLayout;

	@ViewId(R.id.divider_solid)
	View divider;

	@ViewId(R.id.borderTxtV_status)
	BorderTextView statusText;

	@ViewId(R.id.txtV_countdown)
	TextView countdownText;

	@ViewId(R.id.btn_apply)
	Button applyButton;

	@ViewId(R.id.txt_name)
	TextView nameText;

	@ViewId(R.id.txtV_price)
	TextView priceText;

	@ViewId(R.id.txtV_score)
	TextView scoreText;

	@ViewId(R.id.txt_goods)
	TextView goodsText;

	@ViewId(R.id.txt_distance)
	TextView distanceText;

	@ViewId(R.id.iv_recommend)
	ImageView recommendImage;

	@ViewId(R.id.img_badge)
	ImageView badgeImage;

	public LocalWorkingStatusTaskListViewHolder(android.view.View view){
		super(view);

	}

	/**
	 * Populates the layout views with the data contained in the ListViewItem object.
	 * @param jsonObj The JsonObject with the data to populate the views
	 */
	@Override
	public void onSetValues(final JsonObject jsonObj, final PositionInfo positionInfo) {
		// Defaults are restored first because the later steps change only some of these views.
		applyButton.setEnabled(true);
		loadMoreLayout.setVisibility(View.GONE);
		divider.setVisibility(View.VISIBLE);

		JsonUtil.jsonElementToLong(jsonObj.get("assignmentId"));
		int assignmentStatus = JsonUtil.jsonElementToInteger(jsonObj.get("assignmentStatus"));
		int rejectTimes = JsonUtil.jsonElementToInteger(jsonObj.get("rejectTimes"));
		String rejectReason = JsonUtil.jsonElementToString(jsonObj.get("rejectReason"));
		bindTaskDetails(jsonObj);
		// Button state and click handling are delegated for every status, and the click handler
		// receives the whole JSON object.
		TaskStatusControl.setButtonStatusByTaskStatus(getContext(),assignmentStatus, applyButton, false, false);
		TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), applyButton, jsonObj);
		//倒计时，拒绝详情
		if (assignmentStatus == 4 || assignmentStatus == 3) {
			int submitDuration = JsonUtil.jsonElementToInteger(jsonObj.get("submitDuration"));
			// A duration of -1 means no countdown at all. Otherwise the remaining time is worked
			// out from the duration and the last update time, and an empty result also hides the
			// countdown.
			if (submitDuration == -1) {
				//不显示倒数
				countdownText.setVisibility(View.GONE);
			} else {
				String assignmentUpdateTime = JsonUtil.jsonElementToString(jsonObj.get("assignmentUpdateTime"));
				String lastText = DateUtil.getLeftTime(activity, submitDuration, assignmentUpdateTime);
				if (StringUtils.isNotEmpty(lastText)){
					countdownText.setText(lastText);
					countdownText.setVisibility(View.VISIBLE);
				}else{
					countdownText.setVisibility(View.GONE);
				}
			}

			// The reject-detail label appears only when a non-empty reason was sent. Its text, red
			// border and right icon are set again on each bind.
			if (StringUtils.isNotEmpty(rejectReason)) {
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(getContext().getResources().getString(
						R.string.msg_reject_detail));
				statusText.setBorderTextColor(getContext().getResources()
						.getColor(R.color.global_red));
				Drawable rightDrawable = getContext().getResources().getDrawable(R.drawable.icon_task_shensu);
				statusText.setCompoundDrawablesWithIntrinsicBounds(null,
						null, rightDrawable, null);
			} else {
				statusText.setVisibility(View.GONE);
			}

			final int rejectTimesFinal = rejectTimes;
			final String rejectReasonFinal = rejectReason;
			statusText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Every "_" in the reject-times text is replaced by the count. With
					// rejectTimes 2 and reason "blurry photo", the dialog shows that text with 2
					// in place of each underscore, then a line break, then blurry photo.
					showRejectReason(getContext().getResources().getString(
							R.string.msg_reject_times).replace("_",
							rejectTimesFinal + "")
							+ "\n" + rejectReasonFinal);
				}
			});
		} else {
			// Clearing the listener stops a reused row from opening the previous item's reject
			// dialog.
			countdownText.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			statusText.setOnClickListener(null);
		}
	}

	private void bindTaskDetails(JsonObject jsonObj) {
		String rewardValue = JsonUtil.jsonElementToString(jsonObj
				.get("rewardValue"));
		String rewardPoint = JsonUtil.jsonElementToString(jsonObj
				.get("rewardPoint"));

		//显示徽章
		if (jsonObj
				.has("badgeImageLink")) {
			// The badge is shown only when the key is present and its text is non-empty; the image
			// loader then loads the link into the view.
			String badgeImageLink = JsonUtil.jsonElementToString(jsonObj
					.get("badgeImageLink"));
			if (!badgeImageLink.equals("")) {
				badgeImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(badgeImageLink, badgeImage);
			} else {
				badgeImage.setVisibility(View.GONE);
			}
		} else {
			badgeImage.setVisibility(View.GONE);
		}

		int referrableFlag = JsonUtil.jsonElementToInteger(jsonObj.get("referrableFlag"));
		// Any flag other than 0 shows the recommend mark.
		if (referrableFlag == 0) {
			recommendImage.setVisibility(View.GONE);
		}else{
			recommendImage.setVisibility(View.VISIBLE);
		}

		// Reward and points are blanked when missing or exactly "0". For rewardValue "15", the
		// price reads as the money symbol followed by 15.
		if (StringUtils.isNotEmpty(rewardValue) && !"0".equals(rewardValue)) {
			priceText.setText(WcsConstants.getMoneySymbol() + rewardValue);
		} else {
			priceText.setText("");
		}
		if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)) {
			scoreText.setText(rewardPoint
					+ getContext().getResources().getString(R.string.userinfo_point));
		} else {
			scoreText.setText("");
		}

		nameText.setText(JsonUtil.jsonElementToString(jsonObj.get("title")));
		goodsText.setText(JsonUtil.jsonElementToString(jsonObj.get("subject")));
		int locationFlag = JsonUtil.jsonElementToInteger(jsonObj.get("locationFlag"));
		// Only locationFlag 1 computes a distance, from the task's latitude and longitude through
		// the location service.
		if (locationFlag == 1) {//location task
			float taskLatitude = JsonUtil.jsonElementToFloat(jsonObj.get("latitude"));
			float taskLongitude = JsonUtil.jsonElementToFloat(jsonObj.get("longitude"));
			String distance = LocationService.getInstance().calculateDualDistance(taskLatitude, taskLongitude);
			distanceText.setText(distance);
			distanceText.setVisibility(View.VISIBLE);
		} else {// not location task
			// For other tasks the text is emptied, but the view is hidden only on
			// MyTaskGroupsActivity; elsewhere it keeps its current visibility.
			distanceText.setText("");
			//我的感兴趣任务页，无位置任务显示不显示距离
			if (getContext() instanceof MyTaskGroupsActivity) {
				distanceText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 查看拒绝原因对话框
	 *
	 * @param reason 拒绝原因
	 */
	private void showRejectReason(String reason) {
		// Builds a dialog titled from msg_reject_reason with one OK button that only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getContext().getResources().getString(
				R.string.msg_reject_reason));
		builder.setMessage(reason);
		builder.setPositiveButton(
				getContext().getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
