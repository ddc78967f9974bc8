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

/**
 * This class is a Custom ViewHolder for each place of the list
 * Have the @LayoutId with the layout resource that will represent an item of the list 
 * Have the @ViewId that are contained in the layout
 * You need to override onSetListeners() and OnSetValue methods
 */
@LayoutId(R.layout.ranking_list_item)
public class RankListViewHolder extends ItemViewHolder<JsonObject> {


    @ViewId(R.id.rankingTextView)
    public TextView rankingText;

    @ViewId(R.id.customerNameTextView)
    public TextView customerNameText;

    @ViewId(R.id.rewardTextView)
    public TextView rewardText;

    public RankListViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        // Position is zero-based, so the rank is position plus one. The sum is evaluated before
        // the string concatenation, so position 0 shows "1", not "01".
        rankingText.setText(positionInfo.getPosition() + 1 + "");
        String customerName = JsonUtil.jsonElementToString(item.get("customerName"));
        String reward = JsonUtil.jsonElementToString(item.get("reward"));
        customerNameText.setText(customerName);
        rewardText.setText(reward);
    }
}
