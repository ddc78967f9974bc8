/*
 * Binds a task-list row from a JSON item and routes taps from it. onSetValues runs on every bind:
 * it rebuilds the tag chips and hides the apply and status areas for type 8. It fills price,
 * points, distance, countdown and status, then branches into bindGroupInfo or the single-task
 * button state. It stores the row's PositionInfo as the tag of contentLayout. openTaskDetail reads
 * that tag, so a row tap needs a prior bind; it then opens a web page or the task detail and posts
 * a page-position event.
 */
package com.brarara.wcs.adapter.holder;

import android.graphics.Color;
import android.location.Location;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.receiver.eventbus.PagePositionEvent;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_simple_new_tasklist_item)
public class NewTaskListViewHolder extends ItemViewHolder<JsonObject> {

    /**
     * Hidden on every bind; no path in this holder shows it.
     */
    @ViewId(R.id.layout_loadMore)
    public FrameLayout loadMoreLayout;


    @ViewId(R.id.layout_content)
    public RelativeLayout contentLayout;

    @ViewId(R.id.cb_task)
    public CheckBox taskCheckBox;

    @ViewId(R.id.layout_tags)
    public LinearLayout tagsLayout;

    @ViewId(R.id.divider_solid)
    public View solidDivider;
    @ViewId(R.id.borderTxtV_status)
    public BorderTextView statusBorderText;
    @ViewId(R.id.txt_name)
    public TextView nameText;

    @ViewId(R.id.txt_goods)
    public TextView goodsText;

    @ViewId(R.id.txtV_price)
    public TextView priceText;

    @ViewId(R.id.txtV_score)
    public TextView scoreText;

    @ViewId(R.id.btn_apply)
    public Button applyButton;

    @ViewId(R.id.txtV_address1)
    public TextView addressText;

    @ViewId(R.id.layout_status)
    public RelativeLayout statusLayout;

    @ViewId(R.id.divider_dash_item)
    public View dashDivider;

    @ViewId(R.id.txt_distance)
    public TextView distanceText;

    @ViewId(R.id.txtV_countdown)
    public TextView countdownText;

    @ViewId(R.id.iv_recommend)
    public ImageView recommendImage;


    @ViewId(R.id.img_badge)
    public ImageView badgeImage;

    @ViewId(R.id.txt_taskCount)
    public TextView taskCountText;

    public BaseApplication app;

    public NewTaskListViewHolder(View itemView) {
        super(itemView);
        app = (BaseApplication) getContext().getApplicationContext();
    }

    /**
     * True only when badgeImageLink is present and non-empty; both the badge display and the
     * title-tap toast use it, so the two always agree.
     */
    private boolean hasBadgeImage(JsonObject singleTask) {
        boolean flag = false;
        if (singleTask.has("badgeImageLink")) {
            String badgeLink = JsonUtil.jsonElementToString(singleTask.get("badgeImageLink"));
            if (!badgeLink.equals("")) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Reads the PositionInfo stored by onSetValues, so it relies on the row having been bound
     * before it is tapped.
     */
    private void openTaskDetail(View view) {
        PositionInfo positionInfo = (PositionInfo) contentLayout.getTag();

        // pages hold 8 items each
        int currentPage = positionInfo.getPosition() / 8;

        // The result is a 1-based page in which a position that is an exact non-zero multiple of 8
        // counts toward the page before it. Position 0 gives 0 + 1 = 1, 5 gives 0 + 1 = 1, 8 gives
        // 1 with no bump, 9 gives 1 + 1 = 2, and 16 gives 2.
        if (positionInfo.getPosition() == 0
                || (positionInfo.getPosition() % 8 > 0)) {
            currentPage = currentPage + 1;
        }

        JsonObject singleTask = getItem();

        int type = JsonUtil.jsonElementToInteger(singleTask.get("type"));
        // Type 8 items open WebActivity with their webUrl under the "url" key; they skip task
        // detail and post no page event.
        if (8 == type) {
            String webUrl = JsonUtil.jsonElementToString(singleTask.get("webUrl"));
            Params params = new Params();
            params.put("url", webUrl);
            ActivityUtility.switchTo(this.getContext(), WebActivity.class, params);

        } else {
            // Writes position and page onto the item before switching, so the detail screen
            // receives them in the same JsonObject. The event is then posted on the default bus
            // with the same page and position.
            singleTask.addProperty("position", positionInfo.getPosition());
            singleTask.addProperty("clickPage", currentPage);
            CommonSwitch.switchToTaskDetail(this.getContext(), singleTask);
            EventBus.getDefault().post(new PagePositionEvent(currentPage, positionInfo.getPosition(), true));
        }
    }

    /**
     * Title tap: the toast appears only when the item has a badge per hasBadgeImage.
     */
    private void showBadgeToast(View view) {
        if (hasBadgeImage(getItem())) {
            SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast3), 2000).setGravity(Gravity.CENTER).show();
        }
    }

    /**
     * Badge-image tap shows the same message as the title tap, with no check on the item.
     */
    private void showRewardToast(View view) {
        SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast3), 2000).setGravity(Gravity.CENTER).show();
    }

    /**
     * The two checks are independent, so an item that is a group and also has taskGroupFlag 1
     * shows both toasts on one tap.
     */
    private void showGroupToast(View view) {
        if (CommonJsonCheckTools.isGroup(getItem())) {
            SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast1), 2000).setGravity(Gravity.CENTER).show();
        }
        if (JsonUtil.jsonElementToInteger(getItem().get("taskGroupFlag")) == 1) {
            SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_apply_toast), 2000).setGravity(Gravity.CENTER).show();
        }
    }

    /**
     * Runs after the common binding in onSetValues and overrides part of it for group items. It
     * moves the reward icon to the left with 5 dp padding, hides distance and shows the task
     * count. It replaces the score with pointValue, or clears it when pointValue is 0 or less. The
     * apply button state comes from Common.setGroupStatus instead of TaskStatusControl.
     */
    private void bindGroupInfo(JsonObject singleTask) {
        Common.setGroupStatus(singleTask, applyButton);

        priceText.setCompoundDrawablesWithIntrinsicBounds(ResourceReader.readDrawable(getContext(), R.drawable.iv_reward), null, null, null);
        priceText.setCompoundDrawablePadding(DensityUtils.dipTopx(getContext(), 5.0F));
        distanceText.setVisibility(View.GONE);

        taskCountText.setVisibility(View.VISIBLE);
        taskCountText.setText(JsonUtil.jsonElementToInteger(singleTask.get("taskCount")) + getContext().getResources().getString(R.string.msg_task));

        if (JsonUtil.jsonElementToInteger(singleTask.get("pointValue")) > 0) {
            scoreText.setText(JsonUtil.jsonElementToInteger(singleTask.get("pointValue")) + getContext().getResources().getString(R.string.userinfo_point));
        } else {
            scoreText.setText("");
        }

        int submitDuration = JsonUtil.jsonElementToInteger(singleTask.get("submitDuration"));
        String beginTime = JsonUtil.jsonElementToString(singleTask.get("beginTime"));
        String updateTime = JsonUtil.jsonElementToString(singleTask.get("updateTime"));
        // Uses updateTime here, whereas the non-group countdown in onSetValues reads
        // assignmentUpdateTime.
        String countdownStr = DateUtil.getLeftTimeForGroup(getContext(), submitDuration, updateTime);

        // The countdown shows only when the string is non-empty and the group has an application
        // per isGroupHasApply; otherwise it is GONE.
        if (StringUtils.isNotEmpty(countdownStr) && CommonJsonCheckTools.isGroupHasApply(singleTask)) {
            countdownText.setText(countdownStr);
            countdownText.setVisibility(View.VISIBLE);
        } else {
            countdownText.setVisibility(View.GONE);
        }
    }

    /**
     * Location.distanceBetween writes metres into results[0], measured from the second pair of
     * coordinates to the first. The value is turned into km and formatted to two decimals with a
     * leading zero: 1500 m gives "1.50km" and 800 m gives "0.80km".
     */
    public String calculateDualDistance(double latitude, double longitude, double latitude2, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude2, longitude2, latitude, longitude, results);
        double distance = results[0] / 1000f;
        DecimalFormat format = new DecimalFormat("#0.00");
        String distanceStr = format.format(distance);
        return distanceStr + "km";
    }


    @Override
    public void onSetListeners() {
        super.onSetListeners();
        // Four views get separate tap handlers; the apply button's handler is set per bind at the
        // end of onSetValues, not here.
        contentLayout.setOnClickListener(this::openTaskDetail);
        nameText.setOnClickListener(this::showBadgeToast);
        badgeImage.setOnClickListener(this::showRewardToast);
        priceText.setOnClickListener(this::showGroupToast);
    }

    @Override
    public void onSetValues(JsonObject jsonObject, PositionInfo positionInfo) {
        loadMoreLayout.setVisibility(View.GONE);

        // The checkbox is always hidden in this holder, yet its drawable is still switched for two
        // editions; other editions keep the layout's default drawable.
        taskCheckBox.setVisibility(View.GONE);
        if(SystemService.getInstance().isCambodiaEdition()){
            taskCheckBox.setButtonDrawable(R.drawable.checkbox_selector_km);
        } else if(SystemService.getInstance().isMalaysiaEdition()) {
            taskCheckBox.setButtonDrawable(R.drawable.checkbox_selector_ms);
        }
        solidDivider.setVisibility(View.VISIBLE);

        String name = JsonUtil.jsonElementToString(jsonObject.get("title"));
        String goods = JsonUtil.jsonElementToString(jsonObject.get("subject"));
        String address = JsonUtil.jsonElementToString(jsonObject.get("storeAddress"));
        String price = JsonUtil.jsonElementToString(jsonObject.get("rewardValue"));
        int rewardUnitValue = JsonUtil.jsonElementToInteger(jsonObject.get("rewardUnitValue"));
        String scoreString = JsonUtil.jsonElementToString(jsonObject.get("rewardPoint"));

        String taskMinPrice = JsonUtil.jsonElementToString(jsonObject.get("taskRewardMin"));

        int assignmentStatus = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));
        int type = JsonUtil.jsonElementToInteger(jsonObject.get("type"));
        int locationFlag = JsonUtil.jsonElementToInteger(jsonObject.get("locationFlag"));

        int selectPositionFlag = JsonUtil.jsonElementToInteger(jsonObject.get("selectPositionFlag"));

        //taskTag
        JsonArray tagsJsonArray = JsonUtil.jsonElementToArray(jsonObject.get("tags"));
        // Old chips are removed before new ones are added because the row is reused. Each tag adds
        // two children, a bordered label and an invisible spacer, so n tags leave 2n views.
        // Color.parseColor throws IllegalArgumentException if a tag's color string cannot be
        // parsed.
        if (tagsJsonArray.size() > 0) {
            tagsLayout.setVisibility(View.VISIBLE);
            tagsLayout.removeAllViews();
            int tagPadding = ResourceReader.readDimen(getContext(), R.dimen.category_padding);
            int tagTextSize = ResourceReader.readDimen(getContext(), R.dimen.text_size_h10);

            for (int i = 0; i < tagsJsonArray.size(); i++) {
                JsonObject singleTag = tagsJsonArray.get(i).getAsJsonObject();
                String txtColorString = JsonUtil.jsonElementToString(singleTag.get("color"));
                String txtNameString = JsonUtil.jsonElementToString(singleTag.get("name"));

                TextView tv = new BorderTextView(getContext(), Color.parseColor(txtColorString));
                tv.setText(txtNameString);
                // Horizontal padding is 7 px wider than the vertical padding on each side.
                tv.setPadding(tagPadding + 7, tagPadding, tagPadding + 7, tagPadding);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
                tv.setSingleLine(true);

                tagsLayout.addView(tv);


                // invisible spacer between tags
                TextView blankTxtView = new BorderTextView(getContext(), Color.parseColor(txtColorString));
                blankTxtView.setPadding(2, 2, 2, 2);
                blankTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
                // INVISIBLE keeps the spacer's measured size in the layout, which puts a gap
                // between adjacent chips.
                blankTxtView.setVisibility(View.INVISIBLE);
                tagsLayout.addView(blankTxtView);
            }
        } else {
            tagsLayout.setVisibility(View.GONE);
        }


        // Type 8 items hide the apply, status and dash areas, matching the web-page branch in
        // openTaskDetail; other items show them again because the row may have been type 8 before.
        if (type == 8) {
            applyButton.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            dashDivider.setVisibility(View.GONE);
        } else {
            applyButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            dashDivider.setVisibility(View.VISIBLE);
        }

        // Any non-zero referrableFlag shows the recommend image.
        if (JsonUtil.jsonElementToInteger(jsonObject.get("referrableFlag")) == 0) {
            recommendImage.setVisibility(View.GONE);
        } else {
            recommendImage.setVisibility(View.VISIBLE);
        }

        if (hasBadgeImage(jsonObject)) {
            badgeImage.setVisibility(View.VISIBLE);
            String badgeLink = JsonUtil.jsonElementToString(jsonObject.get("badgeImageLink"));
            ImageLoader.getInstance().displayImage(badgeLink, badgeImage);
        } else {
            // INVISIBLE rather than GONE, so the badge keeps its slot and the row layout does not
            // shift between items.
            badgeImage.setVisibility(View.INVISIBLE);
        }


        int multipleAssignmentAllow = JsonUtil.jsonElementToInteger(jsonObject.get("multipleAssignmentAllow"));
        boolean multipleFlag = multipleAssignmentAllow == 1;

        nameText.setText(name);
        goodsText.setText(goods);
        addressText.setText(address);

        // The price is hidden when empty or exactly "0". Otherwise, a non-empty taskRewardMin
        // produces the min-and-max form of getRewardValue, and a missing one the single-value
        // form.
        if (StringUtils.isEmpty(price) || "0".equals(price)) {
            priceText.setVisibility(View.INVISIBLE);
        } else {
            if(taskMinPrice != null && taskMinPrice.length() > 0){
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(WcsConstants.getRewardValue(rewardUnitValue, taskMinPrice, price));

            } else {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(WcsConstants.getRewardValue(rewardUnitValue, price));
            }


        }

        // The points text is the raw rewardPoint plus the point suffix; empty or "0" clears it.
        if (StringUtils.isNotEmpty(scoreString) && !"0".equals(scoreString)) {
            scoreText.setText(scoreString + getContext().getResources().getString(R.string.userinfo_point));
        } else {
            scoreText.setText("");
        }


        if (locationFlag == 1) {
            float lat = JsonUtil.jsonElementToFloat(jsonObject.get("latitude"));
            float lng = JsonUtil.jsonElementToFloat(jsonObject.get("longitude"));
            String distance = "";
            // With selectPositionFlag 1 the distance is computed locally between the task and the
            // item's tolatitude and tolongitude; otherwise LocationService computes it from the
            // task coordinates alone.
            if (selectPositionFlag == 1) {
                double tolatitude = JsonUtil.jsonElementToDouble(jsonObject.get("tolatitude"));
                double tolongitude = JsonUtil.jsonElementToDouble(jsonObject.get("tolongitude"));
                distance = calculateDualDistance(lat, lng, tolatitude, tolongitude);
            } else {
                distance = LocationService.getInstance().calculateDualDistance(lat, lng);
            }
            distanceText.setText(distance);
        } else {
            distanceText.setText("");
        }


        // The countdown is considered only for assignment statuses 3 and 4. A submitDuration of -1
        // hides it, and group items use the group variant of the left-time calculation.
        if (assignmentStatus == 4 || assignmentStatus == 3) {
            int submitDuration = JsonUtil.jsonElementToInteger(jsonObject.get("submitDuration"));
            if (submitDuration == -1) {
                countdownText.setVisibility(View.GONE);
            } else {
                String updateTime = JsonUtil.jsonElementToString(jsonObject.get("assignmentUpdateTime"));
                String countdownStr = null;
                if (CommonJsonCheckTools.isGroup(jsonObject)) {
                    countdownStr = DateUtil.getLeftTimeForGroup(getContext(), submitDuration, updateTime);
                } else {
                    countdownStr = DateUtil.getLeftTime(getContext(), submitDuration, updateTime);
                }

                if (StringUtils.isNotEmpty(countdownStr)) {
                    countdownText.setText(countdownStr);
                    countdownText.setVisibility(View.VISIBLE);
                } else {
                    countdownText.setVisibility(View.GONE);
                }
            }
        } else {
            countdownText.setVisibility(View.GONE);
        }

        // Each lookup step is null-checked, so a missing table or a status without a description
        // leaves statusBorderText untouched.
        SparseArray<StatusDesc> statusDescList = SystemService.getInstance().getStatusDesc();
        if (null != statusDescList) {
            StatusDesc statusDesc = statusDescList.get(assignmentStatus, null);
            if (null != statusDesc) {
                // The status label shows only for statuses 5, 6 and 7 with a non-empty text. An
                // empty statusColor falls back to black, and a non-empty one must parse as a color
                // or Color.parseColor throws.
                if (StringUtils.isNotEmpty(statusDesc.statusText) && isActiveStatus(assignmentStatus)) {
                    statusBorderText.setText(statusDesc.statusText);
                    statusBorderText.setVisibility(View.VISIBLE);
                    if (StringUtils.isNotEmpty(statusDesc.statusColor)) {
                        statusBorderText.setBorderTextColor(Color.parseColor(statusDesc.statusColor));
                    } else {
                        statusBorderText.setBorderTextColor(Color.BLACK);
                    }

                } else {
                    statusBorderText.setVisibility(View.GONE);
                }
            }
        }


        // openTaskDetail reads the contentLayout tag to work out the page; the same PositionInfo
        // is also stored on applyButton.
        contentLayout.setTag(positionInfo);
        applyButton.setTag(positionInfo);

        if (CommonJsonCheckTools.isGroup(jsonObject)) {
            bindGroupInfo(jsonObject);
        } else {
            // Group tasks get the price symbol at the end of the price text. Others have all
            // compound drawables cleared, which also removes the left reward icon a reused group
            // row may carry.
            if (CommonJsonCheckTools.isGroupTask(jsonObject)) {
                priceText.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceReader.readDrawable(getContext(), R.drawable.iv_price_symbol), null);
            } else {
                priceText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Restores distance and hides the task count, undoing what bindGroupInfo may have set
            // on this reused row.
            distanceText.setVisibility(View.VISIBLE);
            taskCountText.setVisibility(View.GONE);
            TaskStatusControl.setButtonStatusByTaskStatus(getContext(), assignmentStatus, applyButton, multipleFlag);
        }

        // Set for every item after the button state is chosen, with the item currently bound.
        TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), applyButton, getItem());
    }


    /**
     * True only for statuses 5, 6 and 7; onSetValues uses it to decide whether the status label is
     * shown.
     */
    private boolean isActiveStatus(int assignmentStatus) {
        return assignmentStatus == 5
                || assignmentStatus == 6
                || assignmentStatus == 7;
    }


}
