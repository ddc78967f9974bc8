/*
 * Binds one coupon row from a JSON object: the numeric status picks a valid or an invalid
 * background and colour set, and then the reward value, subject, expiry line and title are
 * written. Colours are read from resources on each bind and both branches restyle every view, so a
 * reused row carries no styling over from the item it showed before.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_coupons_item)
public class CouponsViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.tv_value)
    public TextView valueView;

    @ViewId(R.id.tv_couponsTitle)
    public TextView titleView;

    @ViewId(R.id.tv_couponsDetail)
    public TextView detailView;

    @ViewId(R.id.tv_couponsDate)
    public TextView dateView;

    @ViewId(R.id.layout_couponsBg)
    public LinearLayout couponsBgLayout;

    @ViewId(R.id.tv_valueLabel)
    public TextView valueLabelView;

    public CouponsViewHolder(View view) {
        super(view);
    }

    /**
     * Only delegates to the base class, so no listeners are attached to the coupon views.
     */
    @Override
    public void onSetListeners() {
        super.onSetListeners();
    }


    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {

        int status = JsonUtil.jsonElementToInteger(item.get("status"));
        String beginTime = JsonUtil.jsonElementToString(item.get("beginTime"));
        int pointValue = JsonUtil.jsonElementToInteger(item.get("pointValue"));
        int rewardValue = JsonUtil.jsonElementToInteger(item.get("rewardValue"));
        String title = JsonUtil.jsonElementToString(item.get("title"));
        String expiredTime = JsonUtil.jsonElementToString(item.get("expiredTime"));
        String subject = JsonUtil.jsonElementToString(item.get("subject"));

        String ruleDesc = JsonUtil.jsonElementToString(item.get("ruleDesc"));

        // Only status 1 gets the valid styling; any other value, such as 0 or 2, falls to the
        // invalid branch. Both branches set the background and all five text colours, which keeps
        // the two styles from mixing on one row.
        if(status == 1){
            couponsBgLayout.setBackgroundResource(R.drawable.bg_coupons_valid);
            titleView.setTextColor(ResourceReader.readColor(getContext(), R.color.item_coupons_title));
            valueLabelView.setTextColor(ResourceReader.readColor(getContext(), R.color.item_coupons_title)) ;
            detailView.setTextColor(ResourceReader.readColor(getContext(), R.color.item_coupons_subject));
            dateView.setTextColor(ResourceReader.readColor(getContext(), R.color.item_coupons_subject));
            valueView.setTextColor(ResourceReader.readColor(getContext(), R.color.item_coupons_title));

        }else{
            titleView.setTextColor(ResourceReader.readColor(getContext(), R.color.item_coupons_invalid));
            detailView.setTextColor(ResourceReader.readColor(getContext(), R.color.item_coupons_invalid));
            dateView.setTextColor(ResourceReader.readColor(getContext(), R.color.item_coupons_invalid));
            valueView.setTextColor(ResourceReader.readColor(getContext(), R.color.item_coupons_invalid));
            valueLabelView.setTextColor(ResourceReader.readColor(getContext(), R.color.item_coupons_invalid));
            couponsBgLayout.setBackgroundResource(R.drawable.bg_coupons_invalid);
        }
        // Appending an empty string turns the integer into text, because passing the int straight
        // to setText would be treated as a string resource id.
        valueView.setText(rewardValue+"");
        detailView.setText(subject);
        // The expiry line is the msg_to string, then expiredTime, then the msg_useful string,
        // joined with no separators added between them.
        dateView.setText(getContext().getResources().getString(R.string.msg_to) + expiredTime +getContext().getResources().getString(R.string.msg_useful));
        titleView.setText(title);
    }
}
