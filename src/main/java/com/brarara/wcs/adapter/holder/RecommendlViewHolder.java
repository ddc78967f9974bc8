/*
 * Shows one reward-income row: the activity comment, its time, the points followed by the points
 * label, and the reward amount with a leading "+".
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_wage_item_income)
public class RecommendlViewHolder extends ItemViewHolder<JsonObject> {
    @ViewId(R.id.txtV_taskTitle)
    public TextView titleView;

    @ViewId(R.id.txtV_increased)
    public TextView increasedView;

    @ViewId(R.id.txtV_time)
    public TextView timeView;

    @ViewId(R.id.txtV_total)
    public TextView totalView;

    public RecommendlViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onSetValues(JsonObject object, PositionInfo positionInfo) {
        String actComments = JsonUtil.jsonElementToString(object.get("actComments"));
        String actTime = JsonUtil.jsonElementToString(object.get("actTime"));
        // The points text is the raw actPoint value followed by the userinfo_point string, for
        // example "30" followed by the label.
        String actPoint = JsonUtil.jsonElementToString(object.get("actPoint")) + getContext
                ().getResources().getString(R.string.userinfo_point);
        String rewardValue = JsonUtil.jsonElementToString(object.get("actReward"));

        String yuan = null;
        SystemService systemService = SystemService.getInstance();
        if (systemService.isChinaEdition()) { // 中国版：金额在前，货币单位在后
            yuan = "+"+rewardValue + getContext().getResources().getString(R.string.msg_money);
        } else {
            // Other editions put the msg_money label before the amount. A reward of "5" shows as
            // "+", then the label, then "5". An empty reward still shows the "+" and the label.
            yuan  = "+"+getContext().getResources().getString(R.string.msg_money) + rewardValue;
        }

        titleView.setText(actComments);
        increasedView.setText(yuan);
        timeView.setText(actTime);
        totalView.setText(actPoint);

    }

}
