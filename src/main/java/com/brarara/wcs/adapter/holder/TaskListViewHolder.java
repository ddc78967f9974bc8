/*
 * Binds one task or task-group JsonObject to a task-list row and handles its taps. onSetValues
 * first fills the fields common to every row: tags, reward, points, distance, countdown and the
 * status label. It then stores the PositionInfo as the tag of the content layout and the apply
 * button, and branches on whether the entry is a group. Group entries go through setGroupValues,
 * which overwrites distance, points, countdown and the price icon; other entries reset those views
 * and let TaskStatusControl style the apply button. The click handlers attached in onSetListeners
 * read the bound item and the stored PositionInfo at tap time, so they depend on onSetValues
 * having run for the row.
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

@LayoutId(R.layout.activity_simple_tasklist_item)
public class TaskListViewHolder extends ItemViewHolder<JsonObject> {
    /**
     * Application instance resolved once in the constructor from the view's context.
     */
    public BaseApplication application;

	@ViewId(R.id.layout_loadMore)
	public FrameLayout loadMoreLayout;
	@ViewId(R.id.layout_tags)
	public LinearLayout tagsLayout;
	@ViewId(R.id.layout_content)
	public RelativeLayout contentLayout;
	@ViewId(R.id.cb_task)
	public CheckBox taskCheckBox;
	@ViewId(R.id.divider_solid)
	public View divider;
    @ViewId(R.id.borderTxtV_status)
    public BorderTextView statusText;
    @ViewId(R.id.txt_name)
	public TextView name;
	@ViewId(R.id.txt_goods)
	public TextView goods;
    @ViewId(R.id.storeAddress)
    public TextView storeAddress;

    @ViewId(R.id.txtV_price)
	public TextView price;
	@ViewId(R.id.txtV_score)
	public TextView points;
	@ViewId(R.id.btn_apply)
	public Button applyButton;
    @ViewId(R.id.txt_distance)
	public TextView distance;
	@ViewId(R.id.txtV_address)
	public TextView address;
	@ViewId(R.id.txtV_countdown)
	public TextView countdown;
    @ViewId(R.id.iv_recommend)
    public ImageView recommend;

    @ViewId(R.id.img_badge)
    public ImageView badge;

	@ViewId(R.id.txt_taskCount)
	public TextView taskCount;

    public TaskListViewHolder(View view) {
		super(view);
        application = (BaseApplication) getContext().getApplicationContext();
	}

    /**
     * True only when the key exists and its string value is non-empty; a present but empty link
     * counts as no badge.
     */
    private boolean hasBadgeImage(JsonObject task) {
        return task.has("badgeImageLink") && !JsonUtil.jsonElementToString(task.get("badgeImageLink")).equals("");
    }

	@Override
	public void onSetListeners() {
		super.onSetListeners();
        // Each listener delegates to a private method, and each method reads its state when
        // clicked rather than at registration.
        contentLayout.setOnClickListener((v) -> onContentClick(v));
        name.setOnClickListener((v) -> onNameClick(v));
        badge.setOnClickListener((v) -> onBadgeClick(v));
        price.setOnClickListener((v) -> onPriceClick(v));
	}

    private void onContentClick(View view) {
        // Relies on onSetValues having stored this row's PositionInfo as the content layout's tag.
        PositionInfo info = (PositionInfo)contentLayout.getTag();
        // page of the clicked item, 8 items per page
        int positionPage = info.getPosition() / 8 + 1;

        JsonObject task = getItem();
        // type 8: the task is a web page
        if(8 == JsonUtil.jsonElementToInteger(task.get("type"))) {
            String url = JsonUtil.jsonElementToString(task.get("webUrl"));
            Params params = new Params();
            params.put("url",url);

            ActivityUtility.switchTo(getContext(), WebActivity.class, params);
        } else {
            // For non-web tasks the position and computed page are written into the task
            // JsonObject itself before it is passed on; e.g. position 17 gives clickPage 17 / 8 +
            // 1 = 3. The same page and position are then posted on the default EventBus as a
            // PagePositionEvent.
            task.addProperty("position", info.getPosition());
            task.addProperty("clickPage", positionPage);
            CommonSwitch.switchToTaskDetail(getContext(), task);
            EventBus.getDefault().post(new PagePositionEvent(positionPage, info.getPosition(),true));
        }
    }

    private void onNameClick(View view) {
        // The name reacts only when the task carries a badge link, showing the same centered
        // two-second toast as tapping the badge.
        if (hasBadgeImage(getItem())){
            SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast3), 2000)
                    .setGravity(Gravity.CENTER)
                    .show();
        }
    }

    private void onBadgeClick(View view) {
        SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast3), 2000)
                .setGravity(Gravity.CENTER)
                .show();
    }

    private void onPriceClick(View view) {
        // The two checks are independent, so an entry that is a group and also has taskGroupFlag 1
        // shows both toasts one after the other.
        if(CommonJsonCheckTools.isGroup(getItem())) {
            SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast1), 2000)
                    .setGravity(Gravity.CENTER)
                    .show();
        }
        if(JsonUtil.jsonElementToInteger(getItem().get("taskGroupFlag")) == 1) {
            SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_apply_toast), 2000)
                    .setGravity(Gravity.CENTER)
                    .show();
        }
    }

    /**
     * Called at the end of onSetValues, so the values it sets replace the ones written there for
     * group entries.
     */
    private void setGroupValues(JsonObject task) {
        Common.setGroupStatus(task, applyButton);
        // The reward icon goes on the left with a 5 dp gap converted to pixels; non-group rows
        // clear this drawable or place one on the right in onSetValues.
        price.setCompoundDrawablesWithIntrinsicBounds(ResourceReader.readDrawable(getContext(),R.drawable.iv_reward), null, null, null);
        price.setCompoundDrawablePadding( DensityUtils.dipTopx(getContext(), 5.0f));

        distance.setVisibility(View.GONE);
        taskCount.setVisibility(View.VISIBLE);
        // Shows the group's task count followed by the localized task suffix, e.g. 4 and the
        // msg_task string.
        taskCount.setText(JsonUtil.jsonElementToInteger(task.get("taskCount")) + getContext().getResources().getString(R.string.msg_task));

        // Group points come from pointValue read as an integer; zero or a negative value clears
        // the text.
        if (JsonUtil.jsonElementToInteger(task.get("pointValue")) > 0){
            points.setText( JsonUtil.jsonElementToInteger(task.get("pointValue")) + getContext().getResources().getString(R.string.userinfo_point));
        }else{
            points.setText("");
        }

        int submitDuration =JsonUtil.jsonElementToInteger(task.get("submitDuration"));
        String beginTime =JsonUtil.jsonElementToString(task.get("beginTime"));
        String updateTime =JsonUtil.jsonElementToString(task.get("updateTime"));

        // The group countdown is computed from updateTime, whereas the common path in onSetValues
        // uses assignmentUpdateTime.
        String countdownText = DateUtil.getLeftTimeForGroup(getContext(), submitDuration, updateTime);
        // The countdown is hidden when the text is empty or the group has not been applied for; it
        // is shown only when both conditions hold.
        if (!StringUtils.isNotEmpty(countdownText) || !CommonJsonCheckTools.isGroupHasApply(task)){
            countdown.setVisibility(View.GONE);
        }else{
            countdown.setText(countdownText);
            countdown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Straight-line distance between two coordinate pairs, returned as kilometres with two
     * decimals and a "km" suffix.
     */
    public String calculateDualDistance(double currentLatitude, double currentLongitude,
                                         double targetLatitude, double targetLongitude) {

        float[] distance = new float[1];
        // Location.distanceBetween writes metres into distance[0], and dividing by 1000 gives
        // kilometres. E.g. 1234.5 m becomes 1.2345 and formats as "1.23km", while 350 m gives
        // "0.35km" because the "#0" pattern keeps the leading zero.
        Location.distanceBetween(targetLatitude, targetLongitude, currentLatitude,
                currentLongitude, distance);
        double dis = distance[0] / 1000.0f;
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(dis) + "km";
    }

	@Override
	public void onSetValues(JsonObject task, PositionInfo info) {
        // The load-more footer and checkbox are hidden on every bind; the edition checks only
        // choose which selector drawable the checkbox uses.
        loadMoreLayout.setVisibility(View.GONE);
        taskCheckBox.setVisibility(View.GONE);
        if (SystemService.getInstance().isCambodiaEdition()){
            taskCheckBox.setButtonDrawable(R.drawable.checkbox_selector_km);
        } else if (SystemService.getInstance().isMalaysiaEdition()){
            taskCheckBox.setButtonDrawable(R.drawable.checkbox_selector_ms);
        }

        divider.setVisibility(View.VISIBLE);
		String title = JsonUtil.jsonElementToString(task.get("title"));
		String sub = JsonUtil.jsonElementToString(task.get("subject"));
		// Both address views are filled from the same storeAddress field.
		String address = JsonUtil.jsonElementToString(task.get("storeAddress"));
        String storeAddressStr = JsonUtil.jsonElementToString(task.get("storeAddress"));
        String rewardValue = JsonUtil.jsonElementToString(task.get("rewardValue"));
        int rewardUnit = JsonUtil.jsonElementToInteger(task.get("rewardUnitValue"));
		String pointValue = JsonUtil.jsonElementToString(task.get("rewardPoint"));
		String rewardRange = JsonUtil.jsonElementToString(task.get("taskRewardMin"));
		int status = JsonUtil.jsonElementToInteger(task.get("assignmentStatus"));
        int type = JsonUtil.jsonElementToInteger(task.get("type"));
        int locationFlag = JsonUtil.jsonElementToInteger(task.get("locationFlag"));
        int selectPosition = JsonUtil.jsonElementToInteger(task.get("selectPositionFlag"));
        JsonArray tags = JsonUtil.jsonElementToArray(task.get("tags"));

        if (tags.size()>0){
            tagsLayout.setVisibility(View.VISIBLE);
            // Old tag views are removed first; otherwise a reused row would keep the previous
            // task's tags and add the new ones after them.
            tagsLayout.removeAllViews();
            int padding = ResourceReader.readDimen(getContext(), R.dimen.category_padding);
            int textSize = ResourceReader.readDimen(getContext(), R.dimen.text_size_h10);
            // Each tag adds two views: a bordered label in the tag's color and an invisible copy
            // with 2 px padding that takes up space as a gap before the next label.
            for (int i = 0; i < tags.size(); i++){
                JsonObject tag = tags.get(i).getAsJsonObject();
                String color = JsonUtil.jsonElementToString(tag.get("color"));
                String name = JsonUtil.jsonElementToString(tag.get("name"));
                // The color string must be in a form Color.parseColor accepts, such as "#RRGGBB";
                // otherwise that call throws IllegalArgumentException.
                BorderTextView textView = new BorderTextView(getContext(), Color.parseColor(color));
                textView.setText(name);
                // Horizontal padding is the category_padding dimension plus 7 on each side, and
                // the text size is applied as raw pixels (COMPLEX_UNIT_PX).
                textView.setPadding(padding + 7, padding, padding + 7, padding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textView.setSingleLine(true);
                tagsLayout.addView(textView);
                BorderTextView spTextView = new BorderTextView(getContext(), Color.parseColor(color));
                spTextView.setPadding(2, 2, 2, 2);
                spTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                spTextView.setVisibility(View.INVISIBLE);
                tagsLayout.addView(spTextView);
            }
        }else{
            tagsLayout.setVisibility(View.GONE);
        }

        // Web-page tasks (type 8) show no apply button.
        if (type == 8 ) {
            applyButton.setVisibility(View.GONE);
        } else {
            applyButton.setVisibility(View.VISIBLE);
        }

        if(JsonUtil.jsonElementToInteger(task.get("referrableFlag")) == 0) {
            recommend.setVisibility(View.GONE);
        } else {
            recommend.setVisibility(View.VISIBLE);
        }

        if (hasBadgeImage(task)){
            badge.setVisibility(View.VISIBLE);
            String badgeImageLink = JsonUtil.jsonElementToString(task.get("badgeImageLink"));
            ImageLoader.getInstance().displayImage(badgeImageLink, badge);
        }else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // between rows with and without a badge.
            badge.setVisibility(View.INVISIBLE);
        }

        // 是否允许重复做任务
        boolean isMultipleAllow = JsonUtil.jsonElementToInteger(task.get("multipleAssignmentAllow")) == 1 ? true : false;

		name.setText(title);
		this.address.setText(address);
		goods.setText(sub);
		storeAddress.setText(storeAddressStr);

		// An empty or "0" reward hides the price but keeps its space. When taskRewardMin is
		// non-empty, the text is formatted from both taskRewardMin and rewardValue; otherwise it
		// uses rewardValue alone.
		if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
			price.setVisibility(View.INVISIBLE);
		} else {

			if ((rewardRange != null) && rewardRange.length() > 0) {
				price.setVisibility(View.VISIBLE);
				String value = WcsConstants.getRewardValue(rewardUnit, rewardRange, rewardValue);
				price.setText(value);
			} else {
				price.setVisibility(View.VISIBLE);
				String value = WcsConstants
						.getRewardValue(rewardUnit, rewardValue);
				price.setText(value);

			}
		}

		if (StringUtils.isNotEmpty(pointValue) && !"0".equals(pointValue)) {
			points.setText(pointValue + getContext().getResources()
					.getString(R.string.userinfo_point));
		} else {
			points.setText("");
		}

        // Distance is shown only for locationFlag 1. With selectPositionFlag 1 it is measured
        // between the task's latitude/longitude and its tolatitude/tolongitude using the local
        // calculateDualDistance; otherwise LocationService is given the task coordinates alone.
        if (locationFlag == 1) {
            float latitude = JsonUtil.jsonElementToFloat(task.get("latitude"));
            float longitude = JsonUtil.jsonElementToFloat(task.get("longitude"));

            if(selectPosition == 1) {
                double toLatitude = JsonUtil.jsonElementToDouble(task.get("tolatitude"));
                double toLongitude = JsonUtil.jsonElementToDouble(task.get("tolongitude"));

                String distanceText = calculateDualDistance(latitude, longitude,
                        toLatitude, toLongitude);
                distance.setText(distanceText);

            } else {
                String distanceText = LocationService.getInstance().calculateDualDistance(latitude, longitude);
                distance.setText(distanceText);
            }
        } else {
            distance.setText("");
        }

        // The countdown applies only to assignment status 3 or 4, and a submitDuration of -1 turns
        // it off. Group entries use the group-specific left-time function, and an empty result
        // hides the view.
        if((status == 4) || (status == 3)) {
            int submitDuration =JsonUtil.jsonElementToInteger(task.get("submitDuration"));
            if(submitDuration == -1) {
                countdown.setVisibility(View.GONE);

            } else {
                String updateTime =JsonUtil.jsonElementToString(task.get("assignmentUpdateTime"));
                String countdownText = CommonJsonCheckTools.isGroup(task) ? DateUtil.getLeftTimeForGroup(getContext(), submitDuration, updateTime) : DateUtil.getLeftTime(getContext(), submitDuration, updateTime);

                if(StringUtils.isNotEmpty(countdownText)) {
                    countdown.setText(countdownText);
                    countdown.setVisibility(View.VISIBLE);
                } else {
                    countdown.setVisibility(View.GONE);
                }

            }

        } else {
            countdown.setVisibility(View.GONE);
        }

        // The status label starts hidden. It is shown only when the status-description table has
        // an entry for this status with non-empty text and the status is 5, 6 or 7; a missing
        // color falls back to black.
        SparseArray<StatusDesc> statusArray = SystemService.getInstance().getStatusDesc();
        statusText.setVisibility(View.GONE);

        if (statusArray != null) {
            StatusDesc statusDesc = statusArray.get(status, null);

            if (statusDesc != null) {
                if (StringUtils.isNotEmpty(statusDesc.statusText) && isStatusBorderVisible(status)) {
                    statusText.setText(statusDesc.statusText);
                    statusText.setVisibility(View.VISIBLE);
                    if (StringUtils.isNotEmpty(statusDesc.statusColor)) {
                        statusText.setBorderTextColor(Color.parseColor(statusDesc.statusColor));
                    } else {
                        statusText.setBorderTextColor(Color.BLACK);
                    }
                } else {
                    statusText.setVisibility(View.GONE);
                }

            }
        }

        // onContentClick reads the content layout's tag to find the row position, and the same
        // PositionInfo is attached to the apply button.
        contentLayout.setTag(info);
        applyButton.setTag(info);
        // Group entries get the group layout. Other entries must undo it explicitly, because the
        // holder may have shown a group before: the price gets a right-side icon for group tasks
        // or none, distance is made visible, and the task count is hidden.
        if (CommonJsonCheckTools.isGroup(task)){
            setGroupValues(task);
        }else{
            if(CommonJsonCheckTools.isGroupTask(task)){
                price.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceReader.readDrawable(getContext(),R.drawable.iv_price_symbol), null);
            }else{
                price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            distance.setVisibility(View.VISIBLE);
            taskCount.setVisibility(View.GONE);
            // Apply button styling depends on the assignment status and on whether
            // multipleAssignmentAllow is 1.
            TaskStatusControl.setButtonStatusByTaskStatus(getContext(), status, applyButton, isMultipleAllow);
        }

        // The button listener is set on every bind, for group and non-group entries alike, with
        // the currently bound item.
        TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), applyButton, getItem());

	}

    /**
     * Only statuses 5, 6 and 7 can show the bordered status label.
     */
    private boolean isStatusBorderVisible(int status) {
        return status == 5 || status == 6 || status == 7;
    }
}
