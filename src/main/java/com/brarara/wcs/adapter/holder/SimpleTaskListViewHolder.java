/*
 * Binds one task row in a list hosted by a BaseEditActivity. That activity owns edit mode, the
 * check permission, a Handler and the checked-position array that all rows share. onSetValues
 * first resets the load-more, divider and apply views, then fills in the reward, points, title,
 * subject, settlement icon, status badge, submit countdown and apply button from assignmentStatus
 * and SystemService's status descriptions. In edit mode it shows a checkbox whose tag holds the
 * row's PositionInfo, which the checkbox listener uses to record selection in the activity's
 * array. A tap opens the task detail screen, and a long press sends message 101 to the activity's
 * handler.
 */
package com.brarara.wcs.adapter.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.system.DateUtil;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_simple_tasklist_item)
public class SimpleTaskListViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.layout_loadMore)
    public FrameLayout loadMoreLayout;

    @ViewId(R.id.layout_content)
    public RelativeLayout contentLayout;

    @ViewId(R.id.cb_task)
    public CheckBox checkBox;

    @ViewId(R.id.borderTxtV_status)
    public BorderTextView statusView;

    @ViewId(R.id.btn_apply)
    public Button applyButton;

    @ViewId(R.id.divider_solid)
    public View dividerView;

    @ViewId(R.id.txtV_countdown)
    public TextView countdownView;

    /**
     * The context is cast when the holder is constructed, so the holder can only be created inside
     * a BaseEditActivity. Any other context throws ClassCastException.
     */
    private BaseEditActivity editActivity = (BaseEditActivity) getContext();

    @ViewId(R.id.img_settlementstatus)
    public ImageView settlementImage;

    @ViewId(R.id.txt_name)
    public TextView nameView;

    @ViewId(R.id.txtV_price)
    public TextView priceView;

    @ViewId(R.id.txtV_score)
    public TextView scoreView;

    @ViewId(R.id.txt_goods)
    public TextView goodsView;

    @ViewId(R.id.txt_distance)
    public TextView distanceView;


    public SimpleTaskListViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Static accessor that the listeners below use to reach the owning activity.
     */
    public static BaseEditActivity getEditActivity(SimpleTaskListViewHolder holder){
        return holder.editActivity;
    }


    @Override
    public void onSetListeners() {
        super.onSetListeners();

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getItem is read at the moment of the click, so the detail screen gets whichever
                // item the recycled row currently shows.
                CommonSwitch.switchToTaskDetail(getContext(), getItem());
            }
        });
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press acts only when the checkbox is hidden, that is outside edit mode,
                // and the activity allows checking. Returning false leaves the long press
                // unconsumed.
                if (checkBox.getVisibility() == View.GONE && getEditActivity(SimpleTaskListViewHolder.this).isCanCheck()) {
                    getEditActivity(SimpleTaskListViewHolder.this).getHandler().sendEmptyMessage(101);
                }
                return false;
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The position comes from the tag set in onSetValues rather than from a captured
                // value, because this one listener serves every item the row is recycled for.
                PositionInfo positionInfo = (PositionInfo) checkBox.getTag();
                int position = positionInfo.getPosition();
                if (isChecked) {
                    // A checked row is stored as its position mapped to true. Unchecking deletes
                    // the key instead of storing false, so the array holds only checked positions.
                    getEditActivity(SimpleTaskListViewHolder.this).getCbCheckedArr().put(position, true);
                } else {
                    getEditActivity(SimpleTaskListViewHolder.this).getCbCheckedArr().delete(position);
                }

            }
        });
    }


    @Override
    public void onSetValues(JsonObject object, PositionInfo positionInfo) {

        // Edit mode is read once per bind, so rows already on screen change only when they are
        // bound again.
        boolean editMode = editActivity.isEditMode();

        //重置
        loadMoreLayout.setVisibility(View.GONE);
        // These defaults must be reset first because the row is recycled; the status branches
        // below then override them.
        dividerView.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.VISIBLE);

        int assignmentStatus = JsonUtil.jsonElementToInteger(object.get("assignmentStatus"));
        String objRewardValue = JsonUtil.jsonElementToString(object.get("rewardValue"));
        int rewardUnitValue = JsonUtil.jsonElementToInteger(object.get("rewardUnitValue"));
        int settlementStatus = JsonUtil.jsonElementToInteger(object.get("settlementStatus"));
        long id = JsonUtil.jsonElementToLong(object.get("id"));


        //赏金(特殊单位转换)
        if (StringUtils.isNotEmpty(objRewardValue)&&!"0".equals(objRewardValue)) {
            // The reward is shown only when rewardValue is non-empty and not the string "0". The
            // text comes from getRewardValue with rewardUnitValue. In every other case the price
            // is cleared.
            priceView.setText(WcsConstants.getRewardValue(rewardUnitValue,objRewardValue));
        } else {
            priceView.setText("");
        }
        //积分
        String objRewardPoint = JsonUtil.jsonElementToString(object.get("rewardPoint"));
        // Points follow the same rule: "0" or an empty value clears the view. Otherwise, for
        // example, "20" shows as "20" followed by the points label.
        if (StringUtils.isNotEmpty(objRewardPoint)&&!"0".equals(objRewardPoint)) {
            scoreView.setText(objRewardPoint + getContext().getResources().getString(R
                    .string.userinfo_point));
        } else {
            scoreView.setText("");
        }
        //标题
        String objTitle = JsonUtil.jsonElementToString(object.get("title"));
        nameView.setText(objTitle);

        //内容
        String objSubject = JsonUtil.jsonElementToString(object.get("subject"));
        goodsView.setText(objSubject);


        int locationFlag = JsonUtil.jsonElementToInteger(object.get("locationFlag"));


        // Settlement icons apply only to status 7 in the China edition. Value 1 shows the settled
        // icon and 0 the in-settlement icon, and both are brought above sibling views. Any other
        // value, status or edition shows the empty icon, so the image view is always VISIBLE.
        if (assignmentStatus == 7 && SystemService.getInstance().isChinaEdition()) {
            //结算状态
            if (settlementStatus == 1) {//已结算
                settlementImage.setVisibility(View.VISIBLE);
                settlementImage.bringToFront();
                settlementImage.setImageResource(R.drawable.ic_task_settled);

            } else if (settlementStatus == 0) {//结算中
                settlementImage.setVisibility(View.VISIBLE);
                settlementImage.bringToFront();
                settlementImage.setImageResource(R.drawable.ic_task_settlement);
            } else {
                settlementImage.setVisibility(View.VISIBLE);
                settlementImage.setImageResource(R.drawable.ic_task_settled_empty);
            }
        } else {
            settlementImage.setVisibility(View.VISIBLE);
            settlementImage.setImageResource(R.drawable.ic_task_settled_empty);
        }

        // When the status is unknown, statusDesc is null. The badge and countdown are then hidden,
        // and the apply button becomes INVISIBLE.
        StatusDesc statusDesc = SystemService.getInstance().getStatusDesc()
                .get(assignmentStatus, null);
        int multipleAssignmentAllow = JsonUtil.jsonElementToInteger(object.get("multipleAssignmentAllow"));

        if (statusDesc != null) {

            // The badge appears only for statuses in shouldShowStatusBorder that have non-empty
            // statusText. Its border text colour is statusColor, or black when no colour is given.
            if (shouldShowStatusBorder(assignmentStatus)) {
                if (StringUtils.isNotEmpty(statusDesc.statusText)) {
                    //有状态
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(statusDesc.statusText);
                    if (StringUtils.isNotEmpty(statusDesc.statusColor)) { // 判断 status color
                        statusView.setBorderTextColor(Color.parseColor(statusDesc.statusColor));
                    } else {
                        statusView.setBorderTextColor(Color.BLACK);
                    }
                } else {
                    //无状态
                    statusView.setVisibility(View.GONE);
                }
            } else {
                statusView.setVisibility(View.GONE);
            }

            // The countdown applies only to statuses 3 and 4. DateUtil.getLeftTime builds the text
            // from submitDuration and the assignment update time, and an empty result hides the
            // view.
            if (isSubmittable(assignmentStatus)) {
                int submitDuration = JsonUtil.jsonElementToInteger(object.get
                        ("submitDuration"));// -1没有时间
                if (submitDuration == -1) {
                    countdownView.setVisibility(View.GONE);
                } else {
                    String updateTime = JsonUtil.jsonElementToString(object.get
                            ("assignmentUpdateTime"));
                    String show = DateUtil.getLeftTime(getContext(), submitDuration, updateTime);
                    if (StringUtils.isNotEmpty(show)) {
                        countdownView.setText(show);
                        countdownView.setVisibility(View.VISIBLE);
                    } else {
                        countdownView.setVisibility(View.GONE);
                    }

                }
            } else {
                countdownView.setVisibility(View.GONE);
            }
            // Statuses 3, 4 and 8 get a visible apply button whose label and click handler come
            // from TaskStatusControl. None of these statuses is in the badge list, so these rows
            // show the button instead of a badge.
            if (assignmentStatus == 4 || assignmentStatus == 8 || assignmentStatus == 3) {

                applyButton.setVisibility(View.VISIBLE);
                TaskStatusControl.setButtonStatusByTaskStatus(getContext(), assignmentStatus, applyButton, false);

                TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), applyButton, object);

            } else {

                // INVISIBLE rather than GONE keeps the button's space, so the row's layout does
                // not shift.
                applyButton.setVisibility(View.INVISIBLE);
            }
        } else {
            statusView.setVisibility(View.GONE);
            countdownView.setVisibility(View.GONE);
            applyButton.setVisibility(View.INVISIBLE);
        }


        // In edit mode the checkbox uses its own drawable in the Cambodia and Malaysia editions.
        // Other editions keep the drawable the checkbox already has.
        if (editMode) {
            checkBox.setVisibility(View.VISIBLE);
            if(SystemService.getInstance().isCambodiaEdition()){
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_km);
            } else if(SystemService.getInstance().isMalaysiaEdition()){
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_ms);
            }

            // The tag must be set before setChecked, because setChecked fires the listener when
            // the state changes, and the listener reads this tag to find the position to store.
            checkBox.setTag(positionInfo);

            // The checked state is restored from the activity's array, defaulting to false for
            // positions never checked.
            boolean isChecked = editActivity.getCbCheckedArr().get(positionInfo.getPosition(), false);
            checkBox.setChecked(isChecked);
        } else {
            checkBox.setVisibility(View.GONE);
        }


    }


    /**
     * Statuses 3 and 4 are the only ones that get a submit countdown.
     */
    private boolean isSubmittable(int status) {
        return status == 4 || status == 3;
    }

    /**
     * Statuses -1, 1, 2, 5, 6, 7 and 9 may show the badge; any other status never does.
     */
    private boolean shouldShowStatusBorder(int status) {
        return status == -1
                || status == 1
                || status == 2
                || status == 5
                || status == 6
                || status == 7
                || status == 9;
    }


}
