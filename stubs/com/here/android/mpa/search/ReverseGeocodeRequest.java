// Stand-in for the HERE SDK's ReverseGeocodeRequest. The address is that of the nearest place of
// stubs/com/baidu/mapapi/search/places.json within 50 km of the position (NOT_FOUND beyond); the
// result arrives on the main looper.
package com.here.android.mpa.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.here.android.mpa.common.GeoCoordinate;

public class ReverseGeocodeRequest {
    private final GeoCoordinate location;
    private boolean cancelled;

    public ReverseGeocodeRequest(GeoCoordinate location) {
        this.location = location;
    }

    public ErrorCode execute(ResultListener<Address> listener) {
        if (location == null || !location.isValid()) {
            return ErrorCode.BAD_LOCATION;
        }
        PoiInfo place = PoiInfo.nearest(new LatLng(location.getLatitude(), location.getLongitude()), 50000);
        Address address = null;
        if (place != null) {
            // The country name is the same fixed value for every position, unlike the HERE
            // service, which reports the country it found.
            address = new Address().setCountryName("中国").setState(place.province).setCity(place.city).setDistrict(place.area)
                    .setStreet(place.street).setHouseNumber(place.street_id)
                    .setText(place.province.equals(place.city) ? place.city + place.address : place.province + place.city + place.address);
        }
        final Address result = address;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled && listener != null) {
                listener.onCompleted(result, result == null ? ErrorCode.NOT_FOUND : ErrorCode.NONE);
            }
        });
        return ErrorCode.NONE;
    }

    public boolean cancel() {
        cancelled = true;
        return true;
    }
}
