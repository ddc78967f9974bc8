/*
 * Binds one task record, held as a Gson JsonObject, to a list row and wires up the row's buttons.
 * onSetValues reads the record's fields, fills the reward, badge and title views through
 * bindRewardInfo, and then sets the apply button, countdown and reject status from the assignment
 * status and the offline-submit status. The apply button either opens LocalTaskWorkingActivity
 * directly or shows an action sheet that chooses between that screen and LocalChangeStoreActivity.
 * In the China edition, a row whose offline data is marked submitted gets a revoke button. It runs
 * a chain of dialogs: a confirmation, a reset of the stored submit status, and a notice whose
 * button posts SubmitBackRefresh on EventBus.
 */
package com.brarara.wcs.adapter.holder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.brarara.service.service.SystemService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.customize.RevokeCustomDialog;
import com.brarara.wcs.entity.SheetItem;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.LocalChangeStoreActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.qr.LocalTaskWorkingActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.ui.widget.Dialog.IosDialog;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_simple_tasklist_item)
public class LocalWorkingViewHolder extends ItemViewHolder<JsonObject> {
	
	private static final String TAG = "WorkingViewHolder";
	/**
	 * Host screen, taken from the view's context. It starts the follow-up screens and owns the
	 * dialogs.
	 */
	private LabaActivity activity;
	public BaseApplication application;
	@ViewId(R.id.layout_loadMore)
	public FrameLayout loadMoreLayout;
	@ViewId(R.id.layout_content)
	public RelativeLayout contentLayout;
	@ViewId(R.id.layout_status)
	public RelativeLayout statusLayout;
	@ViewId(R.id.divider_solid)
	public View dividerView;
	@ViewId(R.id.borderTxtV_status)
	public BorderTextView statusTextView;
	@ViewId(R.id.txtV_countdown)
	public TextView countdownText;
	@ViewId(R.id.btn_apply)
	public Button applyButton;
	@ViewId(R.id.txt_name)
	public TextView nameText;
	@ViewId(R.id.txtV_price)
	public TextView priceText;
	@ViewId(R.id.txtV_score)
	public TextView scoreText;
	@ViewId(R.id.txt_goods)
	public TextView goodsText;
	@ViewId(R.id.txt_distance)
	public TextView distanceText;
	@ViewId(R.id.iv_recommend)
	public ImageView recommendImage;
	@ViewId(R.id.img_badge)
	public ImageView badgeImage;
	@ViewId(R.id.btn_revoke)
	public Button revokeButton;

	public LocalWorkingViewHolder(View view) {
		super(view);
		// The cast throws ClassCastException unless the list is shown inside a LabaActivity, so
		// this holder can only be used there.
		activity = (LabaActivity) getContext();
		application = (BaseApplication) activity.getApplicationContext();
	}

	private void showRejectDetail(int rejectTimes, String rejectReason, View v) {
		// Every underscore in the msg_reject_times text is replaced by the count. With rejectTimes
		// 2, each '_' becomes '2', and the reason follows on a new line.
		String msg = getContext().getResources().getString(R.string.msg_reject_times).replace(
				"_", "" + rejectTimes)
				+ '\n' + rejectReason;
		showRejectReasonDialog(msg);

	}

	/**
	 * 选择状态变更 回调
	 * 
	 * @param jsonObject
	 * @param which
	 *            继续接任务、变更商家
	 */
	private void onSheetItemSelected(JsonObject jsonObject, int which){
		// which comes from the SheetItem ids built in showActionSheetDialog: 1 reopens the working
		// screen and 2 opens the store change screen. Any other value does nothing.
		if (which == 1){
			Intent intent = new Intent(activity,LocalTaskWorkingActivity.class);
			// The whole record travels as a JSON string under the "jsonObject" extra, so the next
			// screen can rebuild it.
			intent.putExtra("jsonObject",jsonObject.toString());
			activity.startActivity(intent);
		}else if (which == 2){
			Intent intent = new Intent(activity, LocalChangeStoreActivity.class);
			intent.putExtra("jsonObject",jsonObject.toString());
			intent.putExtra("netFlag",0);
			activity.startActivity(intent);
		}
	}

	/**
	 * 撤回指令
	 * 同步改变接任务的status,以便在任务接受中列表中看见本次接受任务
	 */
	private void revokeOfflineTask(long id,long assignmenId,String title){
		// Stores 0 under the offlineSubmitStatus key for this assignment before the notice
		// appears. The row is not rebound here, so its button only changes after the list is
		// refreshed.
		UpdateOfflineData.changAndSaveStatus(assignmenId,"offlineSubmitStatus",0L,null);
		showRevokeDialog(id,title);
	}

	private void bindRewardInfo(JsonObject jsonObject) {
		// Reward amount, currency unit and points are read as raw strings or ints and formatted
		// further down.
		String reward = JsonUtil.jsonElementToString(jsonObject.get("rewardValue"));
		//货币单位
		int unitValue = JsonUtil.jsonElementToInteger(jsonObject.get("rewardUnitValue"));
		String point = JsonUtil.jsonElementToString(jsonObject.get("rewardPoint"));
		// The badge is shown only when the key exists and the link is non-empty. Otherwise it is
		// hidden.
		if (jsonObject.has("badgeImageLink")){
			String badgeLink = JsonUtil.jsonElementToString(jsonObject.get("badgeImageLink"));
			if (!badgeLink.equals("")){
				this.badgeImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(badgeLink,badgeImage);
			}else{
				this.badgeImage.setVisibility(View.GONE);
			}
		}else{
			this.badgeImage.setVisibility(View.GONE);
		}
		int recommendFlag = JsonUtil.jsonElementToInteger(jsonObject.get("referrableFlag"));
		// Any non-zero referrableFlag shows the recommend icon.
		if (recommendFlag==0){
			this.recommendImage.setVisibility(View.GONE);
		}else{
			this.recommendImage.setVisibility(View.VISIBLE);
		}


		//显示
		if (StringUtils.isNotEmpty(reward) && !"0".equals(reward)) priceText.setText(WcsConstants.getRewardValue(unitValue,reward));
		else priceText.setText("");
		// Points work the same way: "20" becomes "20" followed by the userinfo_point text, while
		// "0" or empty clears the field.
		if (StringUtils.isNotEmpty(point) && !"0".equals(point)) {
			scoreText.setText(point + getContext().getResources().getString(R.string.userinfo_point));
		}
		else scoreText.setText("");

		nameText.setText(JsonUtil.jsonElementToString(jsonObject.get("title")));
		goodsText.setText(JsonUtil.jsonElementToString(jsonObject.get("subject")));
		int locationFlag = JsonUtil.jsonElementToInteger(jsonObject.get("locationFlag"));

		// A distance is computed from the record's latitude and longitude only when locationFlag
		// is 1.
		if (locationFlag == 1) {
			float latitude = JsonUtil.jsonElementToFloat(jsonObject.get("latitude"));;
			float longitude = JsonUtil.jsonElementToFloat(jsonObject.get("longitude"));;
			String distance = LocationService.getInstance().calculateDualDistance(latitude, longitude);
			distanceText.setText(distance);

		} else {
			distanceText.setText("");
			// Inside MyTaskGroupsActivity, a task without a location also hides the empty distance
			// view.
			if (getContext() instanceof MyTaskGroupsActivity) {
				distanceText.setVisibility(View.GONE);
			}
		}
		this.distanceText.setVisibility(View.GONE);

	}

	/**
	 * 拒绝信息对话框
	 *
	 * @param msg
	 */
	private void showRejectReasonDialog(String msg) {
		// Read-only dialog; its single OK button just closes it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
		alertDialog.setTitle(getContext().getResources().getString(R.string.msg_reject_reason));
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton(getContext().getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int idx) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * 撤回数据确认对话框
	 */
	private void showRevokeConfirmDialog(long id,long aId, String title) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
		alertDialog.setTitle(getContext().getResources().getString(R.string.confirmation));
		alertDialog.setMessage(getContext().getResources().getString(R.string.revoke_dconfirm_message));
		// OK passes both ids and the title on to doRevokeOffline; cancel only closes the dialog.
		alertDialog.setPositiveButton(getContext().getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int idx) {
						dialog.dismiss();
						doRevokeOffline(LocalWorkingViewHolder.this,id,aId,title);
					}
				});
		alertDialog.setNegativeButton(getContext().getResources().getString(R.string.menu_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int idx) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * 提交数据滞留提醒对话框
	 */
	private void showRevokeDialog(long taskId,String title) {
		// The dialog is shown before its text and button are set, and its right button is hidden,
		// so the left button is the only way to close it from inside.
		final RevokeCustomDialog datailDialog = new RevokeCustomDialog(getContext());
		datailDialog.show();
		datailDialog.setHintText(getContext().getResources().getString(R.string.revoke_data_message));
		datailDialog.setLeftButton(getContext().getResources().getString(R.string.revoke_data_stay), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//发送events,提交画面finish,并刷新任务列表
                EventBus.getDefault().post(new SubmitBackRefresh());
				datailDialog.dismiss();
			}
		});
		//隐藏取消按钮
		datailDialog.setRightBtnGone();
	}

	@Override
	public void onSetValues(final JsonObject jsonObject, PositionInfo positionInfo) {
		// The holder can be rebound to a different record, so the button, load-more area and
		// divider are reset before each bind.
		applyButton.setEnabled(true);
		applyButton.setVisibility(View.VISIBLE);
		loadMoreLayout.setVisibility(View.GONE);
		dividerView.setVisibility(View.VISIBLE);
		// The final values are captured by the click listeners below. The others only drive what
		// the row shows for this bind.
		final long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
		int taskStatus = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));
		int offlineSubmitStatus = JsonUtil.jsonElementToInteger(jsonObject.get("offlineSubmitStatus"));
		int rejectTimes = JsonUtil.jsonElementToInteger(jsonObject.get("rejectTimes"));
		String rejectReason = JsonUtil.jsonElementToString(jsonObject.get("rejectReason"));
		String startTime = JsonUtil.jsonElementToString(jsonObject.get("assignmentUpdateTime"));
		int revokeFlag = JsonUtil.jsonElementToInteger(jsonObject.get("revokeFlag"));
		int revokeDuriation = JsonUtil.jsonElementToInteger(jsonObject.get("revokeDuration"));
		final long id = JsonUtil.jsonElementToLong(jsonObject.get("id"));
		final String title = JsonUtil.jsonElementToString(jsonObject.get("title"));

		// bind Reward info.
		bindRewardInfo(jsonObject);

		// The button's base look comes from the assignment status first. The offline-submit check
		// below runs after it so that it can override the text and the enabled state.
		TaskStatusControl.setButtonStatusByTaskStatus(getContext(), taskStatus, applyButton, false, false);


		// offlineFlag is read from the record at click time. A value of 1 opens the working screen
		// directly, 2 shows the action sheet, and anything else makes the click do nothing.
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断离线 判断
				int offlineFlag = JsonUtil.jsonElementToInteger(jsonObject.get("offlineFlag"));
				if (offlineFlag == 1){
					Intent intent = new Intent(getActivity( LocalWorkingViewHolder.this),LocalTaskWorkingActivity.class);
					intent.putExtra("jsonObject",jsonObject.toString());
					getActivity(LocalWorkingViewHolder.this).startActivity(intent);
				}else if (offlineFlag == 2){
					showActionSheetDialog(jsonObject);
				}

			}
		});
		//判断提交状态
		if (offlineSubmitStatus == 1){
			// A record already submitted offline shows "submitted" and cannot be tapped, whatever
			// the status control set.
			applyButton.setText(getContext().getResources().getString(R.string.have_submit));
			applyButton.setEnabled(false);
		}
		// The countdown and reject status are shown only for assignment status 3 or 4; every other
		// status hides both.
		if (taskStatus == 4 || taskStatus == 3) {
			int submitDuration = JsonUtil.jsonElementToInteger(jsonObject.get("submitDuration"));
			// A submitDuration of -1 means no countdown is shown at all.
			if (submitDuration == -1){
				this.countdownText.setVisibility(View.GONE);
			}else{
				// DateUtil computes the remaining time from the duration and assignmentUpdateTime.
				// An empty result hides the countdown instead of showing a blank label.
				String rstLeftTime = DateUtil.getLeftTime(activity,submitDuration,startTime);
				if (StringUtils.isNotEmpty(rstLeftTime)){
					this.countdownText.setText(rstLeftTime);
					this.countdownText.setVisibility(View.VISIBLE);
				}else{
					this.countdownText.setVisibility(View.GONE);
				}
			}

			// A non-empty reject reason turns the status view into a red-bordered reject-detail
			// label with an icon on its right.
			if (StringUtils.isNotEmpty(rejectReason)) {
				statusTextView.setVisibility(View.VISIBLE);
				statusTextView.setText(getContext().getResources().getString(R.string.msg_reject_detail));
				statusTextView.setBorderTextColor(getContext().getResources().getColor(R.color.global_red));
				statusTextView.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getContext().getResources().getDrawable(R.drawable.icon_task_shensu),
						null);
			}else {

				statusTextView.setVisibility(View.GONE);
			}
			// The listener is attached even when the label is hidden. It shows the count and
			// reason captured for this bind.
			statusTextView.setOnClickListener(x->showRejectDetail(rejectTimes,rejectReason,(View) x));
		} else {
			this.countdownText.setVisibility(View.GONE);
			statusTextView.setVisibility(View.GONE);
		}

		//判断中国版本
		if (SystemService.getInstance().isChinaEdition()){
			//显示撤回，判断离线数据是否有需要提交的数据
			if (offlineSubmitStatus == 1){
				// The revoke button appears only while offline data is marked as submitted.
				// Tapping it opens the confirmation dialog first.
				revokeButton.setVisibility(View.VISIBLE);
				revokeButton.setText(getContext().getResources().getString(R.string.revoke_data));
				revokeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showRevokeConfirm(LocalWorkingViewHolder.this , id,assignmentId,title);
					}
				});
			}else revokeButton.setVisibility(View.GONE);
		}



	}
	//显示撤回确认
	public static void showRevokeConfirm(LocalWorkingViewHolder localWorkingViewHolder, long id, long aId, String title) {
		//触发对话框
		localWorkingViewHolder.showRevokeConfirmDialog(id, aId, title);
	}

	/**
	 * Runs the revoke for the given holder: the stored status is reset and then the notice dialog
	 * appears.
	 */
	public static void doRevokeOffline(LocalWorkingViewHolder localWorkingViewHolder, long id,long assignmentId,String title) {
		localWorkingViewHolder.revokeOfflineTask(id,assignmentId,title);
	}

	/**
	 * Gives the anonymous click listeners the holder's host activity.
	 */
	public static LabaActivity getActivity(LocalWorkingViewHolder localWorkingViewHolder) {
		return localWorkingViewHolder.activity;
	}

	public void showActionSheetDialog(JsonObject jsonObject) {
		// Action sheet with two entries whose ids, 1 and 2, are the values onSheetItemSelected
		// switches on.
		IosDialog iosDialog = new IosDialog(activity);
		ArrayList<SheetItem> mList = new ArrayList<>();
		 mList.clear();
		 mList.add(new SheetItem(activity.getResources().getString(R.string.task_status_continue_work),1));
	     mList.add(new SheetItem(activity.getResources().getString(R.string.change_store),2));

		iosDialog.setSheetItems(mList, which -> onSheetItemSelected(jsonObject,which));
		iosDialog.show();
	}

}
