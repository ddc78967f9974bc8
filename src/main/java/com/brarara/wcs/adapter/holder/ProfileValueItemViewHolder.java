/*
 * Shows one profile option as a single text row, taking its label from the item's "comment" field
 * rather than a name field.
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

@LayoutId(R.layout.activity_option_value_item)
public class ProfileValueItemViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.tv_optionValue)
    public TextView optionValueText;

    public ProfileValueItemViewHolder(View view) {
        super(view);


    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        String optionValue = JsonUtil.jsonElementToString(item.get("comment"));

        optionValueText.setText(optionValue);
    }


}
