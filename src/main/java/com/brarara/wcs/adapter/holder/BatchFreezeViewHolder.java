/*
 * Fills one row of a batch-settlement list from a JSON object, writing the creation time, name, an
 * amount and a count, and choosing the deal icon from the numeric status. Statuses 0 and 1 show
 * either a partial "unfrozen/total" form or the total alone, while any other status sets empty
 * amount and count text and leaves the icon as it was.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_item_freeze_batch)
public class BatchFreezeViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.txtV_time)
    public TextView timeView;

    @ViewId(R.id.txtV_name)
    public TextView nameView;

    @ViewId(R.id.txtV_price)
    public TextView priceView;

    @ViewId(R.id.txtV_number)
    public TextView numberView;

    @ViewId(R.id.img_deal_with)
    public ImageView dealIcon;

    public BatchFreezeViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        String name = JsonUtil.jsonElementToString(item.get("name"));
        String createTime = JsonUtil.jsonElementToString(item.get("createTime"));
        String totalAmount = JsonUtil.jsonElementToString(item.get("totalAmount"));
        int totalNum = JsonUtil.jsonElementToInteger(item.get("totalNum"));
        int unfreezeNum = JsonUtil.jsonElementToInteger(item.get("unfreezeNum"));
        String unfreezeAmount = JsonUtil.jsonElementToString(item.get("unfreezeAmount"));
        int status = JsonUtil.jsonElementToInteger(item.get("status"));

        String mNumber ="",mAmount ="";
        // For status 0 the partial form is used only when unfreezeNum lies strictly between 0 and
        // totalNum. For example, 3 of 10 gives "3/10个" and "￥<unfreezeAmount>/<totalAmount>",
        // while 0, 10 or 12 of 10 all show only "10个".
        if (0 == status){
            if (0 < unfreezeNum && unfreezeNum < totalNum){
                mNumber = unfreezeNum+"/"+totalNum+"个";
                mAmount = "￥"+unfreezeAmount+"/"+totalAmount;

            }else {
                //已结算
                mNumber = totalNum+"个";
                mAmount = "￥"+totalAmount;
            }
            dealIcon.setVisibility(View.VISIBLE);
            // bringToFront raises the icon above sibling views in the same parent, so it is drawn
            // over the row's other content where they overlap.
            dealIcon.bringToFront();
            dealIcon.setImageResource(R.drawable.ic_task_settled_empty);
        }else if (1 == status){
            //正在结算
            if (0 == unfreezeNum || unfreezeNum == totalNum ){
                mNumber = totalNum+"个";
                mAmount = "￥"+totalAmount;
            }else{
                mNumber = unfreezeNum+"/"+totalNum+"个";
                mAmount = "￥"+unfreezeAmount+"/"+totalAmount;
            }
            dealIcon.setVisibility(View.VISIBLE);
            dealIcon.bringToFront();
            dealIcon.setImageResource(R.drawable.ic_task_deal);
        }
        timeView.setText(createTime);
        nameView.setText(name);
        priceView.setText(mAmount);
        numberView.setText(mNumber);
    }
}
