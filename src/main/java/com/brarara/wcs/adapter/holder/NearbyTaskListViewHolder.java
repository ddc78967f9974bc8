/*
 * Fills a task row from a JSON item and wires two taps on it. The constructor caches the host
 * activity and the application. onSetListeners attaches the handlers once. onSetValues runs on
 * every bind and resets or overwrites each view it touches, because rows are reused for other
 * items. The row tap checks the host activity's runtime type and its edit or offline mode before
 * it opens task detail. The price tap shows a toast for group items.
 */
package com.brarara.wcs.adapter.holder;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.LabaActivity;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.BaseFitlerEditActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.WcsNetSpeed;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.dialog_tasklist_item)
public class NearbyTaskListViewHolder extends ItemViewHolder<JsonObject> {

    private static final String STATUS_TASK_LIST_TAG = "StatusTaskList";

    @ViewId(R.id.layout_content)
    public RelativeLayout contentLayout;

    @ViewId(R.id.cb_task)
    public CheckBox taskCheckBox;

    @ViewId(R.id.divider_solid)
    public View solidDivider;
    @ViewId(R.id.borderTxtV_status)
    public BorderTextView statusBorderText;
    @ViewId(R.id.txt_name)
    public TextView nameText;
    @ViewId(R.id.txtV_price)
    public TextView priceText;

    @ViewId(R.id.txt_goods)
    public TextView goodsText;
    @ViewId(R.id.txt_distance)
    public TextView distanceText;

    @ViewId(R.id.iv_recommend)
    public ImageView recommendImage;


    @ViewId(R.id.img_badge)
    public ImageView badgeImage;

    @ViewId(R.id.txt_taskCount)
    public TextView taskCountText;
    @ViewId(R.id.txtV_score)
    public TextView scoreText;

    @ViewId(R.id.txt_filesize)
    public TextView fileSizeText;

    @ViewId(R.id.txtV_speed)
    public TextView speedText;


    /**
     * Host activity, cast once in the constructor; openTaskDetail and onSetValues branch on its
     * runtime type.
     */
    private LabaActivity activity;

    /**
     * The listener writes each speed string it receives straight into speedText, so speedText must
     * already be injected whenever a speed is reported.
     */
    public WcsNetSpeed netSpeed = new WcsNetSpeed(new WcsNetSpeed.ShowNetSpeedListener() {
        @Override
        public void getSpeed(String s) {
            speedText.setText(s);
        }
    });

    public BaseApplication app;

    public NearbyTaskListViewHolder(View itemView) {
        super(itemView);
        // The cast throws ClassCastException if the holder is created under any context that is
        // not a LabaActivity.
        activity = (LabaActivity) getContext();
        app = (BaseApplication) activity.getApplicationContext();
    }


    /**
     * Price tap handler: the centered 2000 ms toast appears only for items that
     * CommonJsonCheckTools.isGroup accepts; for other items the tap does nothing.
     */
    private void showGroupToast(View view) {
        if (CommonJsonCheckTools.isGroup(getItem())) {
            SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast1), 2000).setGravity(Gravity.CENTER).show();
        }
    }

    /**
     * Hosts that are not a BaseEditActivity always open task detail. A BaseEditActivity in edit
     * mode opens nothing. Otherwise a MyTaskGroupsActivity host opens detail after flagging the
     * item. Any other BaseEditActivity host is cast to BaseAssignmentActivity and opens detail
     * only when it is not in offline task mode.
     */
    private void openTaskDetail(View view) {
        if (activity instanceof BaseEditActivity) {
            if (!((BaseEditActivity) getContext()).isEditMode()) {
                if (activity instanceof MyTaskGroupsActivity) {
                    // Sets the flag on the bound item itself, so the detail switch receives it in
                    // the same object, and it stays on that item for later binds.
                    getItem().addProperty("taskGroupFlag", 1);
                    CommonSwitch.switchToTaskDetail(this.getContext(), getItem());
                } else if (!((BaseAssignmentActivity) activity).isOffLineTaskMode()) {
                    CommonSwitch.switchToTaskDetail(this.getContext(), getItem());
                } else {
                    BaseAssignmentActivity assignmentActivity = ((BaseAssignmentActivity) getContext());


                }
            }
        } else {
            CommonSwitch.switchToTaskDetail(this.getContext(), getItem());
        }
    }


    @Override
    public void onSetListeners() {
        super.onSetListeners();

        // Listeners are attached once per holder; the handlers read getItem() at tap time, so they
        // always act on the item bound at that moment.
        priceText.setOnClickListener(this::showGroupToast);
        contentLayout.setOnClickListener(this::openTaskDetail);
    }

    @Override
    public void onSetValues(JsonObject jsonObject, PositionInfo positionInfo) {

        // Reset on every bind so a reused row does not keep file-size text from its previous item.
        fileSizeText.setVisibility(View.VISIBLE);
        fileSizeText.setText("");
        boolean isEditMode = false;


        if (activity instanceof BaseEditActivity) {
            isEditMode = ((BaseEditActivity) getContext()).isEditMode();
        } else if (activity instanceof BaseFitlerEditActivity) {
            isEditMode = ((BaseFitlerEditActivity) getContext()).isEditMode();
        }
        long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));

        int status = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));

        int customerGroupStatus = 0;
        // For group items the group's own status replaces assignmentStatus, so the
        // status-description lookup below is keyed by customerGroupStatus.
        if (CommonJsonCheckTools.isGroup(jsonObject)) {
            customerGroupStatus = JsonUtil.jsonElementToInteger(jsonObject.get("customerGroupStatus"));
            status = customerGroupStatus;
        }

        int rejectTimes  = JsonUtil.jsonElementToInteger(jsonObject.get("rejectTimes"));

        String rejectReason  = JsonUtil.jsonElementToString(jsonObject.get("rejectReason"));
        String rewardValue = JsonUtil.jsonElementToString(jsonObject.get("rewardValue"));
        int rewardUnitValue = JsonUtil.jsonElementToInteger(jsonObject.get("rewardUnitValue"));
        String rewardPoint = JsonUtil.jsonElementToString(jsonObject.get("rewardPoint"));
        String buttonValue = JsonUtil.jsonElementToString(jsonObject.get("applyBtnValue"));
        boolean isImmediatelySubmit = JsonUtil.jsonElementToBoolean(jsonObject.get("isImmediatelySubmit"));
        String currentFileSize = JsonUtil.jsonElementToString(jsonObject.get("currentFileSize"));
        String currentFile = JsonUtil.jsonElementToString(jsonObject.get("currentFile"));
        int submittingStatus = JsonUtil.jsonElementToInteger(jsonObject.get("submittingStatus"), -1);

        // The badge shows only when the key exists and its value is non-empty. In every other case
        // it is set to GONE, so a reused row drops the previous item's badge.
        if (jsonObject.has("badgeImageLink")) {
            String badgeLink = JsonUtil.jsonElementToString(jsonObject.get("badgeImageLink"));
            if (!badgeLink.equals("")) {
                badgeImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(badgeLink, badgeImage);
            } else {
                badgeImage.setVisibility(View.GONE);
            }
        } else {
            badgeImage.setVisibility(View.GONE);
        }

        // The check compares strings, so "0" hides the reward but "0.00" is still shown, formatted
        // by WcsConstants.getRewardValue with the unit value.
        if (StringUtils.isNotEmpty(rewardValue) && !"0".equals(rewardValue)) {


            priceText.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardValue));

        } else {
            // Cleared rather than hidden, so the price view keeps its place in the layout.
            priceText.setText("");
        }


        nameText.setText(JsonUtil.jsonElementToString(jsonObject.get("title")));
        goodsText.setText(JsonUtil.jsonElementToString(jsonObject.get("subject")));

        int locationFlag = JsonUtil.jsonElementToInteger(jsonObject.get("locationFlag"));
        // Distance is shown only when locationFlag is 1. In MyTaskGroupsActivity the view is set
        // to GONE, and it is made visible again when locationFlag is 1.
        if (locationFlag == 1) {
            float lat = JsonUtil.jsonElementToFloat(jsonObject.get("latitude"));
            float lng = JsonUtil.jsonElementToFloat(jsonObject.get("longitude"));

            // Passes only the task's coordinates; LocationService.calculateDualDistance supplies
            // the other end and the formatting.
            String distance = LocationService.getInstance().calculateDualDistance(lat, lng);
            distanceText.setText(distance);
            distanceText.setVisibility(View.VISIBLE);
        } else {
            // Outside MyTaskGroupsActivity the view keeps whatever visibility it already had and
            // only its text is emptied.
            distanceText.setText("");
            if (getContext() instanceof MyTaskGroupsActivity) {
                distanceText.setVisibility(View.GONE);
            }
        }


        SparseArray<StatusDesc> statusDescList = SystemService.getInstance().getStatusDesc();
        // get(status, null) returns null when the status has no description entry.
        StatusDesc statusDesc = statusDescList.get(status, null);


    }


}
