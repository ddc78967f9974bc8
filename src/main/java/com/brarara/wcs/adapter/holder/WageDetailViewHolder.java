/*
 * Shows one wage or income record, given as a JSON object, in a list row. Task comments, time,
 * reward and status are read as strings and put into four text views that the annotations bind to
 * the row layout.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_wage_item_income)
public class WageDetailViewHolder extends ItemViewHolder<JsonObject> {

	@ViewId(R.id.txtV_total)
	public TextView totalText;
	
	@ViewId(R.id.txtV_increased)
	public TextView increasedText;

	@ViewId(R.id.txtV_time)
	public TextView timeText;

	@ViewId(R.id.txtV_taskTitle)
	public TextView taskTitleText;
	
    public WageDetailViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(JsonObject object, PositionInfo position) {
        String actComments = JsonUtil.jsonElementToString(object.get("actComments"));//任务名称
        String actTime = JsonUtil.jsonElementToString(object.get("actTime"));//任务时间
        String actReward = JsonUtil.jsonElementToString(object.get("actReward"));//多少奖励
        String actStatus = JsonUtil.jsonElementToString(object.get("actStatus"));
        JsonUtil.jsonElementToInteger(object.get("actDeferFlag"));
        // Adds a line break after each colon, so a comment like "A:B" shows as "A:" on one line
        // and "B" on the next.
        actComments = actComments.replace(":",":\n");
        taskTitleText.setText(actComments);
        increasedText.setText(actReward);
        timeText.setText(actTime);
        // This view shows the status string, not a total.
        totalText.setText(actStatus);
    }

}
