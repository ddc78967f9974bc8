/*
 * Lists HERE map auto-suggestions for a location search, showing each one's title plus, by
 * suggestion type, an address line, a query completion or nothing. For place suggestions that have
 * a vicinity, getView also shows the distance from the place to the location given at
 * construction, computed by getDistance on a sphere.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.AutoSuggestPlace;
import com.here.android.mpa.search.AutoSuggestQuery;
import com.here.android.mpa.search.AutoSuggestSearch;
import com.brarara.wcs.R;

import java.math.BigDecimal;
import java.util.List;

public class AutoSuggestAdapter extends ArrayAdapter<AutoSuggest> {

    /**
     * The same list handed to the superclass; getCount and getItem read it directly.
     */
    private List<AutoSuggest> suggestions;
    private GeoCoordinate currentLocation;
    public AutoSuggestAdapter(Context context, int TextViewId, List<AutoSuggest> suggestions, GeoCoordinate currentLocation) {
        super(context, TextViewId, suggestions);
        this.suggestions = suggestions;
        this.currentLocation = currentLocation;
    }
    @Override
    public int getCount() {
        return suggestions.size();
    }

    /***
     * Calculates the great-circle distance between two coordinates,
     * in metres below 1 km and in kilometres otherwise.
     */
    public String getDistance(GeoCoordinate fromPosition, GeoCoordinate toPosition){
        // Converts degrees to radians, since Math.sin and Math.cos take radians.
        double radLng1 = fromPosition.getLongitude() * (Math.PI / 180);
        double radLng2 = toPosition.getLongitude() * (Math.PI / 180);
        double radLat1 = fromPosition.getLatitude() * (Math.PI / 180);
        double radLat2 = toPosition.getLatitude() * (Math.PI / 180);
        // Spherical law of cosines with an Earth radius of 6371 km. The argument is clamped to
        // [-1, 1] because rounding can push it slightly outside for nearby points, and Math.acos
        // would then return NaN.
        double s = Math.acos(Math.min(1.0, Math.max(-1.0, Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1)))) * 6371.0;
        if(s < 1){
            // Below 1 km the result is rounded to whole metres. Since rounded is a double, 0.4567 km
            // gives "457.0m".
            BigDecimal   distanceDecimal   =   new   BigDecimal(s *1000);
            double   rounded =  distanceDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
            return rounded + "m";
        }else {
            // One kilometre or more is rounded half-up to two decimals, so 2.3456 km gives
            // "2.35Km".
            BigDecimal   distanceDecimal   =   new   BigDecimal(s);
            double   rounded =  distanceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            return rounded + "Km";
        }

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AutoSuggest suggestion = getItem(position);
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.activity_search_location_item, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.textview_locationName);
        textView.setText(suggestion.getTitle());
        // Hidden by default so a recycled row used for a query or search suggestion does not keep
        // an earlier distance.
        view.findViewById(R.id.textview_distance).setVisibility(View.GONE);
        switch (suggestion.getType()) {
            case PLACE:
                AutoSuggestPlace place = (AutoSuggestPlace) suggestion;
                TextView addressView = (TextView) view.findViewById(R.id.textview_location_address);
                addressView.setVisibility(View.VISIBLE);
                if(place.getVicinity() != null) {
                    // Line breaks in the vicinity markup are replaced with spaces to keep the
                    // address on one line.
                    addressView.setText(place.getVicinity().replaceAll("<br/>", " "));
                } else {
                    addressView.setText("");
                }
                String distance = "";
                TextView distanceView = (TextView) view.findViewById(R.id.textview_distance);
                distanceView.setVisibility(View.VISIBLE);
                // The distance is shown only when a vicinity exists; otherwise the view stays
                // visible with empty text.
                if(place.getVicinity() != null) {
                    distance = getDistance(place.getPosition(), currentLocation);
                    distanceView.setText(distance);
                } else {
                    distanceView.setText("");
                }
                break;
            case QUERY:
                AutoSuggestQuery autoSuggestQuery = (AutoSuggestQuery)suggestion;
                TextView completionView = (TextView) view.findViewById(R.id.textview_location_address);
                completionView.setVisibility(View.VISIBLE);
                // Query suggestions show their completion text after a leading space in the
                // address line.
                completionView.setText(" " + autoSuggestQuery.getQueryCompletion());
                break;
            case SEARCH:
                AutoSuggestSearch autoSuggestSearch = (AutoSuggestSearch)suggestion;
                TextView searchAddressView = (TextView) view.findViewById(R.id.textview_location_address);
                // Search suggestions show only the title, so the address line is removed.
                searchAddressView.setVisibility(View.GONE);
                break;
        }
        return view;
    }

    @Override
    public AutoSuggest getItem(int position) {
        return suggestions.get(position);
    }
}
