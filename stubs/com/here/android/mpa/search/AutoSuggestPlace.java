// Stand-in for the HERE SDK's AutoSuggestPlace: a suggested place, its vicinity (address lines
// joined by "<br/>") and position.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class AutoSuggestPlace extends AutoSuggest {
    private final String vicinity;
    private final GeoCoordinate position;
    private final String category;

    AutoSuggestPlace(String title, String vicinity, GeoCoordinate position, String category) {
        super(title);
        this.vicinity = vicinity;
        this.position = position;
        this.category = category;
    }

    @Override
    public Type getType() {
        return Type.PLACE;
    }

    public String getVicinity() {
        return vicinity;
    }

    public GeoCoordinate getPosition() {
        return position;
    }

    public String getCategory() {
        return category;
    }
}
