/*
 * Shows one store from a store list as a name line and a second line with its ID and address, all
 * read from a JsonObject.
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

/**
 * 用法：展示门店信息
 */
@LayoutId(R.layout.local_store_item)
public class LocalchangeStoreViewHolder extends ItemViewHolder<JsonObject> {
	
	private static final String TAG = "LocalchangeStoreViewHolder";
	@ViewId(R.id.txt_name)
	public TextView nameText;
	@ViewId(R.id.txt_goods)
	public TextView goodsText;
	public LocalchangeStoreViewHolder(View view) {
		super(view);
	}

	@Override
	public void onSetValues(final JsonObject jsonObject, PositionInfo positionInfo) {
		long storeId = JsonUtil.jsonElementToLong(jsonObject.get("storeId"));
		String address=  JsonUtil.jsonElementToString(jsonObject.get("storeAddress"));
		String storeName=JsonUtil.jsonElementToString(jsonObject.get("storeName"));
		nameText.setText(storeName);
		// The address is appended directly after the id: storeId 12 with address "Main St" gives
		// "ID: 12Main St".
		goodsText.setText("ID: " + storeId+address);
	}



}
