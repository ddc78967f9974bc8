/*
 * Binds one task-list JSON record to a row: badge, recommend icon, title, summary, status label,
 * apply and appeal buttons, countdown, reject details and an edit-mode checkbox. onSetValues sets
 * each view's visibility from assignmentStatus, complainFlag, the edit mode and whether the item
 * is a group. bindGroupStatus then overrides price, count, score, status and countdown for groups.
 * The checkbox state lives in the host editor activity's checked-position array, keyed by list
 * position. The constructor requires a LabaActivity context. A long press offers deletion, through
 * TaskActivity, only for status 4.
 */
package com.brarara.wcs.adapter.holder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.LabaActivity;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.entity.TaskStatus;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.BaseFitlerEditActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.WcsNetSpeed;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * @描述 任务列表Item Holder
 */
@LayoutId(R.layout.activity_simple_tasklist_item)
public class TabTaskListViewHolder extends ItemViewHolder<JsonObject> {
    
    // 加载更多
    @ViewId(R.id.layout_loadMore)
    public FrameLayout loadMoreLayout;
    
    // 任务详情布局
    @ViewId(R.id.layout_content)
    public RelativeLayout contentLayout;
    
    // 任务状态与倒计时布局
    @ViewId(R.id.layout_status)
    public RelativeLayout statusLayout;
    
    // checkbox
    @ViewId(R.id.cb_task)
    public CheckBox taskCheckBox;
    
    // 分割线
    @ViewId(R.id.divider_solid)
    public View divider;
    
    // 状态信息
    @ViewId(R.id.borderTxtV_status)
    public BorderTextView statusTextView;
    
    // 倒计时
    @ViewId(R.id.txtV_countdown)
    public TextView countdownText;
    
    // 申请提交按钮
    @ViewId(R.id.btn_apply)
    public Button applyButton;
    
    // 申诉按钮
    @ViewId(R.id.btn_appeal)
    public Button appealButton;
    
    // 标题信息
    @ViewId(R.id.txt_name)
    public TextView nameText;
    
    // 酬劳
    @ViewId(R.id.txtV_price)
    public TextView priceText;
    
    // 商品信息
    @ViewId(R.id.txt_goods)
    public TextView goodsText;
    
    // 距离信息
    @ViewId(R.id.txt_distance)
    public TextView distanceText;
    
    // 推荐信息
    @ViewId(R.id.iv_recommend)
    public ImageView recommendIcon;
    
    // 勋章
    @ViewId(R.id.img_badge)
    public ImageView badgeImage;
    
    // 任务数量
    @ViewId(R.id.txt_taskCount)
    public TextView taskCountText;
    
    // 分值
    @ViewId(R.id.txtV_score)
    public TextView scoreText;
    
    // 文件大小
    @ViewId(R.id.txt_filesize)
    public TextView fileSizeText;
    
    // 网速
    @ViewId(R.id.txtV_speed)
    public TextView speedText;
    
    private static final String TAG_STATUS_TASK_LIST = "StatusTaskList";
    
    // 网速
    public WcsNetSpeed netSpeed = new WcsNetSpeed(new WcsNetSpeed.ShowNetSpeedListener() {
        
        @Override
		public void getSpeed(String net) {
            // Called whenever WcsNetSpeed reports a speed. It writes straight into speedText,
            // whose visibility onSetValues controls according to the status.
            speedText.setText(net);
        }
    });
    
    private LabaActivity activity;
    
    public BaseApplication application;
    
    public TabTaskListViewHolder(View itemView) {
        super(itemView);
        // The cast throws ClassCastException unless the holder is created inside a LabaActivity.
        // Later instanceof checks on activity choose editor-specific behaviour.
        activity = (LabaActivity) getContext();
        application = (BaseApplication) activity.getApplicationContext();
    }
    
    /** 
    *@描述 群组项点击提示TOAST
     */
    private void showGroupTip(@SuppressWarnings("unused") View v){
        // getItem() is read when the click happens, so the tip follows whichever item the row
        // holds now. Price clicks on non-group items do nothing.
        boolean isGroup = CommonJsonCheckTools.isGroup(getItem());
        if(isGroup){
            SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast1),
                   2000).setGravity(Gravity.CENTER).show();
           
        }
    }
    
    /** 
    *@描述 选中列表项事件
     */
    private void onTaskCheckedChanged(CompoundButton buttonView, boolean  isChecked){
    	// The tag is the PositionInfo stored in onSetValues in edit mode. The key is therefore the
    	// row's list position, not the assignment id.
    	int position = ((PositionInfo) taskCheckBox.getTag()).getPosition();
        if (activity instanceof BaseEditActivity) {
            // A checked row is stored as true, and an unchecked row has its key deleted rather
            // than set to false. The array therefore holds only checked positions, and lookups in
            // onSetValues default to false.
            if (isChecked) {
                ((BaseEditActivity) activity).getCbCheckedArr().put(position,
                        true);
            } else {
                ((BaseEditActivity) activity).getCbCheckedArr().delete(position);
            }
        } else if (activity instanceof BaseFitlerEditActivity) {
            if (isChecked) {
                ((BaseFitlerEditActivity) activity).getCbCheckedArr().put(position, true);
            } else {
                ((BaseFitlerEditActivity) activity).getCbCheckedArr().delete(position);
            }
        }
    }
    
    
    /** 
    *@描述 显示驳回信息
     */
    private void showRejectDetail(int rejectTimes, String rejectReason, @SuppressWarnings("unused") View v){
        String title = getContext().getResources().getString(R.string.msg_reject_times);
        // Every underscore in the resource text is replaced by the count; with rejectTimes 3, each
        // "_" becomes "3".
        title = title.replace("_", "" + rejectTimes);
        // The dialog message is two lines: the count line, then the reason.
        String message = title + "\n" + rejectReason;
        // 弹框提示驳回次数和被驳回的原因
        showRejectDialog(message);
    }
    
    /** 
    *@描述 群组
     */
    private void bindGroupStatus(JsonObject item, StatusDesc statusDesc){
        // Common.setGroupStatus sets up applyButton for the group before the other fields are
        // bound.
        Common.setGroupStatus(item, applyButton);
        Drawable priceDrawable = ResourceReader.readDrawable(getContext(), R.drawable.iv_reward);
        priceText.setCompoundDrawablesWithIntrinsicBounds(priceDrawable, null, null, null);
        // Converts 5 dp to pixels for the device density, keeping the gap between the reward icon
        // and the price the same size on every screen.
        priceText.setCompoundDrawablePadding(DensityUtils.dipTopx(getContext(), 5.0F));
        distanceText.setVisibility(View.GONE);
        taskCountText.setVisibility(View.VISIBLE);
        int completeAssignmentCount = JsonUtil.jsonElementToInteger(item.get("completeCount"));
        int totalAssignmentCount = JsonUtil.jsonElementToInteger(item.get("taskCount"));
        // Shows progress as completed over total; completeCount 2 and taskCount 5 give "2/5".
        taskCountText.setText(completeAssignmentCount + "/" + totalAssignmentCount);
        // Points appear only when positive. Zero or less clears the text so a recycled row does
        // not keep an old score.
        if (JsonUtil.jsonElementToInteger(item.get("pointValue")) > 0) {
            this.scoreText.setText(JsonUtil.jsonElementToInteger(item.get("pointValue"))
                    + getContext().getResources().getString(R.string.userinfo_point));
        }else{
            this.scoreText.setText("");
        }
        int groupTaskStatus = JsonUtil.jsonElementToInteger(item.get("customerGroupStatus"));
        // With a null statusDesc the status text is not changed here, but the border color still
        // falls back to white below.
        if (statusDesc != null)
            statusTextView.setText(statusDesc.statusText);
        if (statusDesc != null && StringUtils.isNotEmpty(statusDesc.statusColor)) {
            // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything it cannot parse.
            statusTextView.setBorderTextColor(Color.parseColor(statusDesc.statusColor));
        } else {
            statusTextView.setBorderTextColor(Color.WHITE);
        }
        // Only group status 4 shows a countdown. Statuses 1, 5, 6, 7 and 9 hide it, and any other
        // value keeps the visibility onSetValues left.
        switch (groupTaskStatus) {
        case 4:
            // 倒计时
            int intervalTime = JsonUtil.jsonElementToInteger(item.get("submitDuration"));
            String beginTime = JsonUtil.jsonElementToString(item.get("beginTime"));
            // The beginTime value is replaced here, so the group countdown runs from updateTime
            // together with submitDuration.
            beginTime = JsonUtil
    				.jsonElementToString(item.get("updateTime"));
            // An empty result hides the countdown instead of showing blank text.
            String leftTime = DateUtil.getLeftTimeForGroup(getContext(), intervalTime, beginTime);
            if (StringUtils.isNotEmpty(leftTime)) {
                countdownText.setText(leftTime);
                countdownText.setVisibility(View.VISIBLE);
            } else {
                countdownText.setVisibility(View.GONE);
            }
            break;
        case 1:
            countdownText.setVisibility(View.GONE);
            break;
        case 5:
            countdownText.setVisibility(View.GONE);
            break;
        case 6:
            countdownText.setVisibility(View.GONE);
            break;
        case 7:
            countdownText.setVisibility(View.GONE);
            break;
        case 9:
            countdownText.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
    
    /** 
     *@描述  显示驳回信息Dialog
     */
     private void showRejectDialog(String message){
         // A simple modal whose only button, OK, dismisses it. It is used for the reject count and
         // reason.
         AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
         builder.setTitle(getContext().getResources().getString(R.string.msg_reject_reason));
         builder.setMessage(message);
         builder.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

             @Override
             public void onClick(DialogInterface dialog, int which) {
                 dialog.dismiss();
             }
         });
         builder.create().show();
     }

    @Override
    public void onSetListeners() {
        super.onSetListeners();
         // These listeners are set once per holder, not on every bind. They read the current item
         // and the checkbox tag only when the event fires.
         priceText.setOnClickListener(v -> showGroupTip(v));
        taskCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onTaskCheckedChanged( buttonView,  isChecked));
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo position) {
        // These resets undo changes that earlier binds of a recycled row may have made to the file
        // size text and the apply button.
        fileSizeText.setVisibility(View.VISIBLE);
        fileSizeText.setText("");
        applyButton.setEnabled(true);
        // Edit mode comes only from the two editor activity types; any other host keeps it false,
        // which hides the checkbox further down.
        boolean isEditMode = false;
        if (activity instanceof BaseEditActivity) {
            isEditMode = ((BaseEditActivity) getContext()).isEditMode();
        } else if (activity instanceof BaseFitlerEditActivity) {
            isEditMode = ((BaseFitlerEditActivity) getContext()).isEditMode();
        }
        
        loadMoreLayout.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
        final long assignmentId = JsonUtil.jsonElementToLong(item.get("assignmentId"));
        final int assignmentStatus = JsonUtil.jsonElementToInteger(item.get("assignmentStatus"));
        final int rejectTimes = JsonUtil.jsonElementToInteger(item.get("rejectTimes"));
        final String rejectReason = JsonUtil.jsonElementToString(item.get("rejectReason"));
        
        JsonUtil.jsonElementToString(item.get("rewardValue"));
        JsonUtil.jsonElementToString(item.get("rewardPoint"));
        JsonUtil.jsonElementToString(item.get("applyBtnValue"));
        JsonUtil.jsonElementToBoolean(item.get("isImmediatelySubmit"));
        JsonUtil.jsonElementToString(item.get("currentFileSize"));
        JsonUtil.jsonElementToString(item.get("currentFile"));
        // A missing field yields -1, so isPreserve is false. Any present value, for example 0,
        // makes isPreserve true, and it is passed to the button status logic.
        int submittingStatus = JsonUtil.jsonElementToInteger(item.get("submittingStatus"), -1);
        boolean isPreserve = submittingStatus != -1;
        // The badge is shown only when the key exists and its URL is non-empty. Both other cases
        // hide it so a recycled row never shows a stale badge.
        if(item.has("badgeImageLink")){
            String url = JsonUtil.jsonElementToString(item.get("badgeImageLink"));
            if(!url.equals("")){
                badgeImage.setVisibility(View.VISIBLE);
                // Universal Image Loader fetches the image asynchronously and sets it on
                // badgeImage when it is ready.
                ImageLoader.getInstance().displayImage(url, badgeImage);
            }else{
                badgeImage.setVisibility(View.GONE);
            }
        }else{
            badgeImage.setVisibility(View.GONE);
        }
        int referencely = JsonUtil.jsonElementToInteger(item.get("referrableFlag"));
        // Any nonzero referrableFlag, not only 1, shows the recommend icon.
        if(referencely==0){
            recommendIcon.setVisibility(View.GONE);
        }else{
            recommendIcon.setVisibility(View.VISIBLE);
        }
        nameText.setText(JsonUtil.jsonElementToString(item.get("title")));
        // The assignment summary is appended to the subject with no separator.
        goodsText.setText(JsonUtil.jsonElementToString(item.get("subject"))+AnswerService.getInstance().getAssignmentSummary(assignmentId));
        JsonUtil.jsonElementToInteger(item.get("locationFlag"));
        
        // Looks up the status by code with a null default. For an unknown code the status text,
        // color and button state are left unchanged in the block below.
        final StatusDesc statusDesc = (StatusDesc) SystemService.getInstance().getStatusDesc().get(assignmentStatus, null);
        if (statusDesc != null) {
            statusTextView.setText(statusDesc.statusText);
            if (StringUtils.isNotEmpty(statusDesc.statusColor)) {
                statusTextView.setBorderTextColor(Color.parseColor(statusDesc.statusColor));
            } else {
                statusTextView.setBorderTextColor(Color.WHITE);
                // Only in MyTaskGroupsActivity does a status without a color hide the label
                // entirely.
                if(getContext() instanceof MyTaskGroupsActivity)
                    statusTextView.setVisibility(View.GONE);
            }
            // Runs only when statusDesc exists. The non-group branch further down calls it again
            // regardless.
            TaskStatusControl.setButtonStatusByTaskStatus(getContext(), assignmentStatus,applyButton,false, isPreserve);
        }
            // The click listener is attached for every item, even when no status description was
            // found.
            TaskStatusControl.setTaskItemBtnOnClickListener(getContext(),applyButton, item);
        int accuseFlag = JsonUtil.jsonElementToInteger(item.get("complainFlag"));
        // All three conditions must hold: complainFlag is 1, the host is a BaseAssignmentActivity,
        // and it reports the appeal button as visible. Otherwise the button is hidden.
        if (accuseFlag == 1&&getContext() instanceof BaseAssignmentActivity&&((BaseAssignmentActivity)getContext()).isBtnAppealVisible()) {
            appealButton.setVisibility(View.VISIBLE);
            appealButton.setEnabled(true);
            appealButton.setText(getContext().getResources().getString(R.string.msg_com));
            Resources.Theme theme = getContext().getTheme();
            TypedValue value = new TypedValue();
            // Resolves the theme's action bar color the same way as SupportSortViewHolder;
            // value.data is the ARGB color.
            theme.resolveAttribute(R.attr.actionbar_color, value, true);
            int actionbarColor = value.data;
            appealButton.setTextColor(actionbarColor);
            appealButton.setBackgroundResource(R.drawable.selector_task_shensuitem_btn);
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_task_shensu);
            appealButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            // Runs after the defaults above, so anything it sets on appealButton takes precedence.
            Common.setRejectedTasksStatus(getContext(), appealButton, item);
        } else {
            appealButton.setVisibility(View.GONE);
        }
        // Statuses 3 and 4 show the countdown and reject details. Every other status drops the
        // status label's click handler.
        if (assignmentStatus != 4 && assignmentStatus != 3) {
            statusTextView.setOnClickListener(null);
            statusTextView.setClickable(false);
            // For the submitting and waiting-submit statuses, compared by TaskStatus ordinal, this
            // block is skipped. The speed, status and countdown views keep their current
            // visibility.
            if (assignmentStatus != TaskStatus.TASK_STATUS_SUBMITTING.ordinal()
                    && assignmentStatus != TaskStatus.TASK_STATUS_WAITING_SUBMIT.ordinal()) {
                speedText.setVisibility(View.VISIBLE);
                // Status 8 keeps the speed text visible; every other status reaching here hides
                // it.
                if (assignmentStatus == 8) {
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setClickable(false);
                    countdownText.setVisibility(View.GONE);
                } else {
                    statusTextView.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                    speedText.setVisibility(View.GONE);
                }
            }
        } else {
            int intervalTime = JsonUtil.jsonElementToInteger(item.get("submitDuration"));
            // A submitDuration of -1 means there is no countdown to show.
            if (intervalTime == -1) {
                countdownText.setVisibility(View.GONE);
            } else {
                String beginTime = JsonUtil
                        .jsonElementToString(item.get("assignmentUpdateTime"));
                // Computes the remaining time from the duration and assignmentUpdateTime. An empty
                // result hides the countdown.
                String leftTime = DateUtil.getLeftTime(activity, intervalTime, beginTime);
                if (StringUtils.isNotEmpty(leftTime)) {
                    countdownText.setText(leftTime);
                    countdownText.setVisibility(View.VISIBLE);
                } else {
                    countdownText.setVisibility(View.GONE);
                }
            }
            // 任务列表显示驳回原因
            if (StringUtils.isNotEmpty(rejectReason)) {
                statusTextView.setVisibility(View.VISIBLE);
                String message = getContext().getResources().getString(R.string.msg_reject_detail);
                statusTextView.setText(message);
                Resources resource = getContext().getResources();
                int color = resource.getColor(R.color.global_red);
                statusTextView.setBorderTextColor(color);
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_task_shensu);
                statusTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                statusTextView.setVisibility(View.GONE);
            }
            
            // Set even when the label is hidden. It captures this bind's rejectTimes and
            // rejectReason.
            statusTextView.setOnClickListener(v -> showRejectDetail(rejectTimes, rejectReason, v));
        }
        boolean isGroup = CommonJsonCheckTools.isGroup(item);
        // Group items get the group-specific binding. Other items show distance, hide the task
        // count and set the apply button from the status.
        if ( isGroup) {
            bindGroupStatus(item, statusDesc);
        } else {
        	boolean isGroupTask = CommonJsonCheckTools.isGroupTask(item);
        	if(isGroupTask){
        		// Group tasks show the price symbol on the right. Plain tasks clear all compound
        		// drawables so a recycled group row loses its reward icon.
        		Drawable priceDrawable = ResourceReader.readDrawable(getContext(), R.drawable.iv_price_symbol);
                priceText.setCompoundDrawablesWithIntrinsicBounds(null, null, priceDrawable, null);
        	}else{
        		priceText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      
        	}
            distanceText.setVisibility(View.VISIBLE);
            taskCountText.setVisibility(View.GONE);
            TaskStatusControl.setButtonStatusByTaskStatus(getContext(), assignmentStatus,applyButton,false, isPreserve);
        }
        if (isEditMode) {
            taskCheckBox.setVisibility(View.VISIBLE);
            // Two editions use their own checkbox drawables. Others keep the current button
            // drawable.
            if(SystemService.getInstance().isCambodiaEdition())
                taskCheckBox.setButtonDrawable(R.drawable.checkbox_selector_km);
            else if(SystemService.getInstance().isMalaysiaEdition())
                taskCheckBox.setButtonDrawable(R.drawable.checkbox_selector_ms);
            // 用列表item对应位置作为tag
            taskCheckBox.setTag(position);
            // A position missing from the array is treated as unchecked.
            boolean checked = false;
            if (activity instanceof BaseEditActivity) {
                checked = ((BaseEditActivity) activity).getCbCheckedArr().get(
                        position.getPosition(), false);
            } else if (activity instanceof BaseFitlerEditActivity) {
                checked = ((BaseFitlerEditActivity) activity).getCbCheckedArr().get(
                        position.getPosition(), false);
            }
            // setChecked can trigger the listener from onSetListeners. The tag is set first so the
            // listener records the right position, and the value written matches what is already
            // stored.
            taskCheckBox.setChecked(checked);
        } else {
            taskCheckBox.setVisibility(View.GONE);
        }
        
        // A new listener is set on every bind so it captures this item's assignmentId and status.
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
			public boolean onLongClick(@SuppressWarnings("unused") View v) {
                DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
                        // Deletion happens only when the host is a TaskActivity; confirming
                        // anywhere else does nothing.
                        if (getContext() instanceof TaskActivity) {
                            ((TaskActivity) getContext()).delTask(assignmentId);
                        }
                    }
                };
                DialogInterface.OnClickListener noDeleteListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
                        dialog.dismiss();
                    }
                };
                // Only status 4 offers the give-up confirmation; all other statuses show a short
                // toast.
                if (assignmentStatus == 4) {
                    AppDialog.show(
                            getContext(),
                            getContext().getResources().getString(R.string.msg_apply_hint),
                            getContext().getResources().getString(R.string.msg_apply_giveup),
                            new String[] {
                                    getContext().getResources().getString(R.string.ok),
                                    getContext().getResources().getString(
                                            R.string.menu_cancle) }, deleteListener, noDeleteListener);
                } else {
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.msg_toast2), Toast.LENGTH_SHORT)
                    .show();
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }
}
