/*
 * Binds one task JsonObject to a project-list row and routes taps on it. onSetListeners attaches a
 * single click listener to the content layout, and that listener reads the bound item through
 * getItem() only when a tap happens, so it follows whatever onSetValues last bound. onSetValues
 * fills the title, subject, reward, point and distance texts and toggles the recommend icon. Each
 * of these is written on both branches, so a reused row does not keep values from an earlier task.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_projectlist_task_item)
public class TaskItemViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.imgView_icon)
    public ImageView icon;
    @ViewId(R.id.txtV_task_name)
    public TextView taskName;
    @ViewId(R.id.txtV_subject)
    public TextView subject;
    @ViewId(R.id.txtV_distance)
    public TextView distance;
    @ViewId(R.id.txtV_reward)
    public TextView reward;
    @ViewId(R.id.txtV_score)
    public TextView score;
    @ViewId(R.id.layout_content)
    public RelativeLayout content;
    @ViewId(R.id.iv_recommend)
    public ImageView recommend;

    public TaskItemViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetListeners() {
        super.onSetListeners();

        // Registered once per holder; the task is looked up inside onClick, not captured here.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject task = getItem();
                // type 8: the task is a web page
                if(8 == JsonUtil.jsonElementToInteger(task.get("type"))) {
                    String url = JsonUtil.jsonElementToString(task.get("webUrl"));
                    // The web screen receives the task's webUrl under the "url" key; any other
                    // type goes to the task detail screen with the whole JsonObject.
                    Params params = new Params();
                    params.put("url",url);

                    ActivityUtility.switchTo(getContext(), WebActivity.class, params);
                } else {
                    CommonSwitch.switchToTaskDetail(getContext(), task);
                }

            }
        });
    }

    @Override
    public void onSetValues(JsonObject task, PositionInfo arg1) {
        String title = JsonUtil.jsonElementToString(task.get("title"));
        String sub = JsonUtil.jsonElementToString(task.get("subject"));
        int locationFlag = JsonUtil.jsonElementToInteger(task.get("locationFlag"));
        String rewardValue = JsonUtil.jsonElementToString(task.get("rewardValue"));
        int rewardUnit = JsonUtil.jsonElementToInteger(task.get("rewardUnitValue"));
        String pointValue = JsonUtil.jsonElementToString(task.get("rewardPoint"));

        // A reward of "" or "0" clears the text instead of formatting it, so
        // WcsConstants.getRewardValue only sees real amounts together with the unit code.
        if (StringUtils.isNotEmpty(rewardValue) && !"0".equals(rewardValue)) {
            String value = WcsConstants.getRewardValue(rewardUnit, rewardValue);
            reward.setText(value);
        } else {
            reward.setText("");
        }

        if (StringUtils.isNotEmpty(pointValue) && !"0".equals(pointValue)) {
            // Points get the localized point suffix appended, e.g. "50" followed by the
            // userinfo_point string.
            score.setText(pointValue + getContext().getResources().getString(R.string.userinfo_point));
        } else {
            score.setText("");
        }

        // Any non-zero referrableFlag shows the recommend icon; only 0 hides it.
        if(JsonUtil.jsonElementToInteger(task.get("referrableFlag")) == 0) {
            recommend.setVisibility(View.GONE);
        } else {
            recommend.setVisibility(View.VISIBLE);
        }
        taskName.setText(title);
        subject.setText(sub);

        // The distance view stays visible in all cases; a task without a location just shows an
        // empty string.
        distance.setVisibility(View.VISIBLE);

        // Only locationFlag 1 computes a distance, passing just the task's latitude and longitude
        // to LocationService's calculateDualDistance.
        if (locationFlag == 1) {
            float latitude = JsonUtil.jsonElementToFloat(task.get("latitude"));
            float longitude = JsonUtil.jsonElementToFloat(task.get("longitude"));

            String distanceText = LocationService.getInstance().calculateDualDistance(latitude, longitude);

            distance.setText(distanceText);
        } else {
            distance.setText("");
        }
    }
}
