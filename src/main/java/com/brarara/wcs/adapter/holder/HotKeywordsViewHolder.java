/*
 * Shows one search keyword, read from the item's "keyword" field, as a button in the item_city_hot
 * layout shared with the city holder.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId( R.layout.item_city_hot )
public class HotKeywordsViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId( R.id.btn_cityname )
    public Button keywordButton;

    public HotKeywordsViewHolder(View view) {
        super(view);
    }

    /**
     * Passes the item straight to the ItemViewHolder base, so the holder is tied to an item from
     * the moment it is built.
     */
    public HotKeywordsViewHolder(View view, JsonObject item) {
        super(view, item);
    }

    @Override
    public void onSetValues(final JsonObject item, PositionInfo positionInfo) {

        String keyword = JsonUtil.jsonElementToString(item.get("keyword"));
        keywordButton.setText(keyword);
    }

}
