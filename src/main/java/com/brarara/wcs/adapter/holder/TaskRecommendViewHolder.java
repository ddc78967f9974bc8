/*
 * Binds a recommended-task JsonObject to a row with a title and a formatted reward, and attaches
 * no listeners. The reward text is cleared when rewardValue is empty or "0"; otherwise
 * WcsConstants.getRewardValue combines the amount with the rewardUnitValue code.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.common.WcsConstants;
import com.brarara.wcs.R;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_recommend_task_item)
public class TaskRecommendViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.txtV_task_title)
    public TextView titleView;
    @ViewId(R.id.txtV_task_rewardvale)
    public TextView rewardView;

    public TaskRecommendViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(JsonObject recommend, PositionInfo arg1) {
        long id = JsonUtil.jsonElementToLong(recommend.get("id"));
        String title = JsonUtil.jsonElementToString(recommend.get("title"));
        String rewardValue = JsonUtil.jsonElementToString(recommend.get("rewardValue"));
        int rewardUnit = JsonUtil.jsonElementToInteger(recommend.get("rewardUnitValue"));

        // Both text views are written on every bind, so a reused row never shows the previous
        // task's reward or title; e.g. a reward of "0" becomes an empty string rather than a
        // formatted zero.
        if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
            rewardView.setText("");
        } else {
            String value = WcsConstants.getRewardValue(rewardUnit, rewardValue);
            rewardView.setText(value);
        }

        titleView.setText(title);
    }
}
