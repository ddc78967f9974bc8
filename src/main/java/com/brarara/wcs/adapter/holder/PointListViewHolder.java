/*
 * Fills one point-history row from a JSON item. The comment and time are shown as given. The
 * earned amount gets a leading plus sign, and both it and the running balance get the localized
 * point unit appended.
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

@LayoutId(R.layout.activity_point_detail_list_item)
public class PointListViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.actPointTextView)
    public TextView pointText;

    @ViewId(R.id.actCommentsTextView)
    public TextView commentsText;

    @ViewId(R.id.actTimeTextView)
    public TextView timeText;

    @ViewId(R.id.actPointBalanceTextView)
    public TextView pointBalanceText;


    public PointListViewHolder(View view) {
        super(view);

    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        String actComments = JsonUtil.jsonElementToString(item.get("actComments"));
        // Unlike actComments, these three fields go straight to getAsString, so an item lacking
        // actTime, actPoint or actPointBalance throws instead of showing blank text.
        String actTime = item.get("actTime").getAsString();
        String actPoint = item.get("actPoint").getAsString();
        String actPointBalance = item.get("actPointBalance").getAsString();

        commentsText.setText(actComments);
        // For an actPoint of "20" the row reads "+20" followed by the userinfo_point string.
        pointText.setText("+" + actPoint + getContext().getResources().getString(R.string.userinfo_point));
        timeText.setText(actTime);
        pointBalanceText.setText(actPointBalance + getContext().getResources().getString(R.string.userinfo_point));

    }


}
