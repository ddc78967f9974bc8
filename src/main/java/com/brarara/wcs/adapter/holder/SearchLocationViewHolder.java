/*
 * Shows one location search result: its name, its distance, and its address, with the city name in
 * front when one is present.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_search_location_item)
public class SearchLocationViewHolder extends ItemViewHolder<JsonObject> {
    @ViewId(R.id.textview_locationName)
    public TextView locationNameView;

    @ViewId(R.id.textview_distance)
    public TextView distanceView;

    @ViewId(R.id.textview_location_address)
    public TextView addressView;

    public SearchLocationViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onSetValues(JsonObject object, PositionInfo positionInfo) {
        // Each field is read with Gson's getAsString directly. A missing key therefore fails with
        // a NullPointerException, and a JSON null throws instead of showing blank text.
        String name = object.get("name").getAsString();
        locationNameView.setText(name);

        String distance = object.get("distance").getAsString();
        distanceView.setText(distance);

        // An empty cityName shows the address alone. Otherwise the city and the address are joined
        // by a hyphen; for example, "Springfield" and "Main St" give "Springfield-Main St".
        if("".equals(object.get("cityName").getAsString())){
            String address = object.get("address").getAsString();
            addressView.setText(address);
        }else {
            String city = object.get("cityName").getAsString() + "-";
            String address = object.get("address").getAsString();
            addressView.setText(city + address);
        }
    }


}
