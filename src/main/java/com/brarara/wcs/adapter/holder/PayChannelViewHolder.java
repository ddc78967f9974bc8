/*
 * Binds one withdrawal channel row. onSetValues puts the item's name in the label and loads its
 * icon URL through the shared ImageLoader. The click listener registered in onSetListeners reads
 * the bound item again through getItem when the row is tapped. A tap opens WithDrawActivity with
 * the item's withdrawType passed in Params, but only for types 3 and 1.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.mine.WithDrawActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_pay_channels_item)
public class PayChannelViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.imgV_channel_icon)
    public ImageView channelIcon;

    @ViewId(R.id.txtV_channel_name)
    public TextView channelName;

    @ViewId(R.id.layout_channel)
    public RelativeLayout channelLayout;

    public PayChannelViewHolder(View view) {
        super(view);

    }

    @Override
    public void onSetListeners() {
        super.onSetListeners();

        channelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Params params = new Params();
                // getItem is read at click time, so a tap uses the item most recently bound to
                // this recycled row. Types 3 and 1 take the same path and pass the same value on.
                // Any other type, for example 2, makes the tap do nothing.
                if (JsonUtil.jsonElementToInteger(getItem().get("withdrawType")) == 3) {
                    params.put("withdrawType", JsonUtil.jsonElementToInteger(getItem().get("withdrawType")));
                    ActivityUtility.switchTo(getContext(), WithDrawActivity.class, params, 1);
                } else if (JsonUtil.jsonElementToInteger(getItem().get("withdrawType")) == 1) {
                    params.put("withdrawType", JsonUtil.jsonElementToInteger(getItem().get("withdrawType")));
                    ActivityUtility.switchTo(getContext(), WithDrawActivity.class, params, 1);
                }
            }
        });
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        String channelIconStr = JsonUtil.jsonElementToString(item.get("icon"));
        JsonUtil.jsonElementToLong(item.get("id"));
        String channelNameStr = JsonUtil.jsonElementToString(item.get("name"));


        // Loading is skipped when the icon string is empty or missing.
        if (StringUtils.isNotEmpty(channelIconStr)) {
            ImageLoader.getInstance().displayImage(channelIconStr, channelIcon);
        }

        channelName.setText(channelNameStr);
    }
}
