/*
 * Shows one City as a button labelled with its name, using the item_city_hot layout that the
 * keyword holder also uses.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.Button;

import com.brarara.service.entity.City;
import com.brarara.wcs.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId( R.layout.item_city_hot )
public class HotCityViewHolder extends ItemViewHolder<City> {

    @ViewId( R.id.btn_cityname )
    public Button cityButton;

    public HotCityViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(final City domain, PositionInfo positionInfo) {
        cityButton.setText(domain.getName());
    }

}
