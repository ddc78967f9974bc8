/*
 * Shows one city name in a search list, choosing the Chinese or the English name according to the
 * app language.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.brarara.service.entity.City;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_city_group_item)
public class SearchCityViewHolder extends ItemViewHolder<City>  {
    @ViewId(R.id.txt_city_group_city)
    public TextView cityView;

    public SearchCityViewHolder(View itemView) {
        super(itemView);
        // Vertical padding from city_item_paddingVer is set once per holder. This also sets the
        // left and right padding to 0.
        int paddingVer = itemView.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.city_item_paddingVer);
        cityView.setPadding(0,paddingVer,0,paddingVer);
    }

    @Override
    public void onSetValues(City city, PositionInfo positionInfo) {
        // Only the exact language code "zh" selects getName; every other code, such as "en", uses
        // getEname.
        if (SystemService.getInstance().getLanguage().equals("zh"))
            cityView.setText(city.getName());
        else
            cityView.setText(city.getEname());
    }


}
