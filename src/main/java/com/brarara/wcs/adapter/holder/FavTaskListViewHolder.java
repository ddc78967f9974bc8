/*
 * Binds one favourite-task row from a JSON object and supports a multi-select edit mode driven by
 * the hosting activity. onSetValues first captures the host as a BaseEditActivity and reads its
 * edit flag. bindSelection then shows the checkbox and restores its state from the activity's
 * position-keyed checked map, which the checkbox listener keeps up to date. The row's reward,
 * points, distance, status badge, action button and countdown come from the item and from
 * SystemService's status table. A click opens the task detail except in edit mode, and a long
 * press outside edit mode posts a menu command on the default EventBus.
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
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.mine.FavoritesActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_simple_tasklist_item)
public class FavTaskListViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.layout_loadMore)
    public FrameLayout loadMoreLayout;

    @ViewId(R.id.layout_content)
    public RelativeLayout contentLayout;

    @ViewId(R.id.cb_task)
    public CheckBox taskCheckBox;

    @ViewId(R.id.btn_apply)
    public Button applyButton;

    @ViewId(R.id.divider_solid)
    public View dividerView;

    @ViewId(R.id.borderTxtV_status)
    public BorderTextView statusBadgeView;

    @ViewId(R.id.txtV_countdown)
    public TextView countdownView;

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

    @ViewId(R.id.iv_recommend)
    public ImageView recommendView;

    @ViewId(R.id.img_badge)
    public ImageView badgeImageView;

    /**
     * This field carries the same txtV_price id as priceView, so both fields refer to one TextView
     * and text set through either replaces the other's.
     */
    @ViewId(R.id.txtV_price)
    public TextView priceWithIconView;

    /**
     * Set in onSetValues when the context is a BaseEditActivity; its checked-position map is where
     * every row records its selection.
     */
    private BaseEditActivity editActivity;

    private boolean editMode = false;

    public FavTaskListViewHolder(View view) {
        super(view);
    }

    /**
     * The anonymous listeners reach the captured activity through this accessor; it returns null
     * before the first bind or when the host is not a BaseEditActivity.
     */
    public static BaseEditActivity getEditActivity(FavTaskListViewHolder simpleViewHolder) {
        return simpleViewHolder.editActivity;
    }

    /**
     * In edit mode the checkbox is shown and given an edition-specific drawable for the Cambodia
     * or Malaysia edition, while other editions keep the layout's default. Its checked state comes
     * from the activity map, which gives false for positions it does not hold.
     */
    private void bindSelection(boolean editModel, PositionInfo positionInfo) {

        if (editModel) {
            taskCheckBox.setVisibility(View.VISIBLE);
            if (SystemService.getInstance().isCambodiaEdition()) {
                taskCheckBox.setButtonDrawable(R.drawable.checkbox_selector_km);
            } else if (SystemService.getInstance().isMalaysiaEdition()) {
                taskCheckBox.setButtonDrawable(R.drawable.checkbox_selector_ms);
            }
            // The tag must be set before setChecked, because setChecked fires the change listener,
            // which reads the tag to learn which position to record.
            taskCheckBox.setTag(positionInfo);
            boolean isChecked = editActivity != null ? editActivity.getCbCheckedArr().get(positionInfo.getPosition(), false) : false;
            taskCheckBox.setChecked(isChecked);
        } else {
            taskCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSetListeners() {
        super.onSetListeners();
        this.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is ignored while FavoritesActivity is in edit mode, so tapping a row to
                // select it does not also open the task detail.
                if (getContext() instanceof FavoritesActivity) {
                    if (((FavoritesActivity) getContext()).isEditMode()) {
                        return;
                    }
                }
                CommonSwitch.switchToTaskDetail(getContext(), getItem());
            }
        });
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Command 100 is posted only when the checkbox is hidden, that is, outside edit
                // mode. Returning false leaves the long press unconsumed.
                if (taskCheckBox.getVisibility() == View.GONE) {
                    if (getContext() instanceof FavoritesActivity) {
                        EventBus.getDefault().post(new MenuCommandEvent(100));
                    }
                }
                return false;
            }
        });
        taskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PositionInfo info = (PositionInfo) taskCheckBox.getTag();
                int position = info.getPosition();

                // Unchecking deletes the position instead of storing false, so the map holds only
                // checked positions and lookups fall back to false.
                if (getEditActivity(FavTaskListViewHolder.this) == null) return;
                if (isChecked) {
                    getEditActivity(FavTaskListViewHolder.this).getCbCheckedArr().put(position, isChecked);
                } else {
                    getEditActivity(FavTaskListViewHolder.this).getCbCheckedArr().delete(position);
                }
            }
        });
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        // The button is made visible first because the no-status branch below sets it INVISIBLE,
        // and that state would otherwise persist into later binds.
        applyButton.setVisibility(View.VISIBLE);


        // Any BaseEditActivity host must also be a FavoritesActivity, since the edit flag is read
        // through a cast that throws ClassCastException otherwise.
        if (getContext() instanceof BaseEditActivity) {
            this.editActivity = (BaseEditActivity) getContext();
        }
        int position = positionInfo.getPosition();
        if (editActivity != null) {
            editMode = ((FavoritesActivity) getContext()).isEditMode();
        }

        bindSelection(editMode, positionInfo);

        this.loadMoreLayout.setVisibility(View.GONE);
        this.dividerView.setVisibility(View.VISIBLE);

        int assignmentStatus = JsonUtil.jsonElementToInteger(item.get("assignmentStatus"));
        String rewardValue = JsonUtil.jsonElementToString(item.get("rewardValue"));
        int rewardUnitValue = JsonUtil.jsonElementToInteger(item.get("rewardUnitValue"));
        int referrable = JsonUtil.jsonElementToInteger(item.get("referrableFlag"));
        String taskRewardMin =  JsonUtil.jsonElementToString(item.get("taskRewardMin"));
        badgeImageView.setVisibility(View.GONE);
        // The badge image is hidden first and shown only when badgeImageLink is present and
        // non-empty; ImageLoader then fetches it into the view.
        if(item.has("badgeImageLink")){
            String badgeLink = JsonUtil.jsonElementToString(item.get("badgeImageLink"));
            if(!badgeLink.equals("")){
                badgeImageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(badgeLink,badgeImageView);
            }
        }
        if (referrable == 0) {
            recommendView.setVisibility(View.GONE);
        } else {
            recommendView.setVisibility(View.VISIBLE);
        }
        // A missing, empty or "0" reward clears the price text. Otherwise, when taskRewardMin is
        // set, the three-argument getRewardValue formats the minimum together with the reward;
        // without it, only rewardUnitValue and rewardValue are passed.
        if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
            priceView.setText("");
        } else {
            if(taskRewardMin != null && taskRewardMin.length() > 0) {
                priceWithIconView.setVisibility(View.VISIBLE);
                priceWithIconView.setText(WcsConstants.getRewardValue(rewardUnitValue, taskRewardMin, rewardValue));
            } else{
                priceWithIconView.setVisibility(View.VISIBLE);
                priceView.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardValue));
            }
        }
        String rewardPoint = JsonUtil.jsonElementToString(item.get("rewardPoint"));
        // Points are shown as the number followed by the userinfo_point string; an empty or "0"
        // value clears the text.
        if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)) {
            scoreView.setText(rewardPoint + getContext().getResources().getString(R.string.userinfo_point));
        } else {
            scoreView.setText("");
        }

        String title = JsonUtil.jsonElementToString(item.get("title"));
        nameView.setText(title);
        String subject = JsonUtil.jsonElementToString(item.get("subject"));
        goodsView.setText(subject);
        int locFlag = JsonUtil.jsonElementToInteger(item.get("locationFlag"));
        String distance = "";
        // Distance is computed by LocationService from the item's latitude and longitude only when
        // locationFlag is 1; any other flag clears the text.
        if (locFlag == 1) {
            float lat = JsonUtil.jsonElementToFloat(item.get("latitude"));
            float lng = JsonUtil.jsonElementToFloat(item.get("longitude"));
            distance = LocationService.getInstance().calculateDualDistance(lat, lng);
            distanceView.setText(distance);
        } else {
            distanceView.setText("");
        }

        int multipleAllow = JsonUtil.jsonElementToInteger(item.get("multipleAssignmentAllow"));

        // Normalises the flag so that any value other than 1, for example 2 or -1, becomes 0
        // before it is passed to TaskStatusControl as a boolean.
        if(multipleAllow == 1){

            multipleAllow = 1;
        }else{

            multipleAllow = 0;

        }

        // When the status has no entry, the badge is hidden and the button becomes INVISIBLE.
        StatusDesc sampleDO = SystemService.getInstance().getStatusDesc().get(assignmentStatus, null);
        if (sampleDO != null) {
            // The badge appears only for statuses -1, 1, 5, 6, 7 and 9 that have non-empty status
            // text. A non-empty statusColor must be in a form Color.parseColor accepts, such as
            // "#FF0000", or it throws IllegalArgumentException.
            if(isStatusBadgeVisible(assignmentStatus) && StringUtils.isNotEmpty(sampleDO.statusText)){
                statusBadgeView.setVisibility(View.VISIBLE);
                statusBadgeView.setText(sampleDO.statusText);
                if (StringUtils.isNotEmpty(sampleDO.statusColor)) {
                    statusBadgeView.setBorderTextColor(Color.parseColor(sampleDO.statusColor));
                } else {
                    statusBadgeView.setBorderTextColor(Color.BLACK);
                }
            }else{
                statusBadgeView.setVisibility(View.GONE);
            }
            // The button's look is set from the status and the multiple-assignment flag, and then
            // its click handler is attached with this row's item.
            TaskStatusControl.setButtonStatusByTaskStatus(getContext(), assignmentStatus, applyButton, multipleAllow == 1);
            TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), applyButton,item);

        } else {
            statusBadgeView.setVisibility(View.GONE);
            applyButton.setVisibility(View.INVISIBLE);
        }

        int leftTimeMinutes = JsonUtil.jsonElementToInteger(item.get("submitDuration"));
        // A countdown is considered only for statuses 3 and 4 with a submitDuration other than -1.
        // DateUtil.getLeftTime combines those minutes with assignmentUpdateTime, and an empty
        // result hides the view.
        if (isSubmittableStatus(assignmentStatus) && leftTimeMinutes != -1) {
            String lastUpdateTime =
                    JsonUtil.jsonElementToString(item.get("assignmentUpdateTime"));
            String leftTime =
                    DateUtil.getLeftTime(getContext(), leftTimeMinutes, lastUpdateTime);
            if (StringUtils.isNotEmpty(leftTime)) {
                countdownView.setText(leftTime);
                countdownView.setVisibility(View.VISIBLE);
            } else {
                countdownView.setVisibility(View.GONE);
            }

        } else {
            countdownView.setVisibility(View.GONE);
        }

        // Group tasks get the price-symbol drawable on the right of the price text; all other rows
        // have every compound drawable cleared, so they never show the symbol.
        if(CommonJsonCheckTools.isGroupTask(getItem())) {
            priceWithIconView
                    .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    ResourceReader.readDrawable(getContext(),
                                    R.drawable.iv_price_symbol),
                                    null);
        }else{
            priceWithIconView
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private boolean isSubmittableStatus(int status) {
        return (status == 4 || status == 3);
    }
    private boolean isStatusBadgeVisible(int status) {
        return (status == -1 || status == 1 ||status == 5 || status == 6 || status == 7 || status == 9);
    }


}
