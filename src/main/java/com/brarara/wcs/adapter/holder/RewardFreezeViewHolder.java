/*
 * Fills one frozen-reward row from a JsonObject: the title, the reward with a yuan sign, the
 * submit time, and the freeze comment and update time, each of the last two shown only when
 * present.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_item_freeze)
public class RewardFreezeViewHolder extends ItemViewHolder<JsonObject> {
    @ViewId(R.id.txtV_title)
    public TextView titleView;

    @ViewId(R.id.txtV_reward)
    public TextView rewardView;

    @ViewId(R.id.txtV_freeze_comments)
    public TextView freezeCommentsView;

    @ViewId(R.id.txtV_submit_time)
    public TextView submitTimeView;

    @ViewId(R.id.txtV_update_time)
    public TextView updateTimeView;

    @ViewId(R.id.txtV_update_time_hint)
    public TextView updateTimeHintView;




    public RewardFreezeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onSetValues(JsonObject object, PositionInfo positionInfo) {

        // title.replace below requires jsonElementToString to return a non-null string for this
        // key.
        String title = JsonUtil.jsonElementToString(object.get("taskTitle"));
        String submitTime = JsonUtil.jsonElementToString(object.get("assignmentSubmitTime"));
        String updateTime = JsonUtil.jsonElementToString(object.get("updateTime"));
        String assignmentReward=JsonUtil.jsonElementToString(object.get("assignmentReward"));
        String freezeComments = JsonUtil.jsonElementToString(object.get("freezeComments"));
        int actDeferFlag = JsonUtil.jsonElementToInteger(object.get("actDeferFlag"));

        // Breaks the title after every ASCII colon. For example, "Store:Check" becomes "Store:" on
        // one line and "Check" on the next. A full-width colon is not matched.
        title = title.replace(":", ":\n");
        // The yuan sign is added whatever the value, so an empty reward shows just "￥".
        assignmentReward="￥"+assignmentReward;

        titleView.setText(title);
        rewardView.setText(assignmentReward);

        // Each optional view is set to VISIBLE or GONE on every bind, so a recycled row does not
        // keep the visibility from an earlier item.
        if (StringUtils.isNotEmpty(freezeComments)) {
            freezeCommentsView.setVisibility(View.VISIBLE);
            freezeCommentsView.setText(freezeComments);
        } else {
            freezeCommentsView.setVisibility(View.GONE);
        }

        // The update time and its hint label are shown or hidden together, depending only on
        // updateTime.
        if (StringUtils.isNotEmpty(updateTime)) {
            updateTimeHintView.setVisibility(View.VISIBLE);
            updateTimeView.setVisibility(View.VISIBLE);
            updateTimeView.setText(updateTime);
        } else {
            updateTimeHintView.setVisibility(View.GONE);
            updateTimeView.setVisibility(View.GONE);
        }

        submitTimeView.setText(submitTime);
    }


}
