// Stand-in for the Baidu map SDK's GeoCoder. Reverse geocoding answers with the nearest place of
// stubs/com/baidu/mapapi/search/places.json within 50 km of the position (RESULT_NOT_FOUND beyond),
// with the places within 1 km as its POI list; the result arrives on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * The SDK sends the position to its server; this stub builds the whole answer locally before
     * returning and only delivers it later through the main-looper post, which is dropped if
     * destroy() runs first.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        PoiInfo place = PoiInfo.nearest(option.location, 50000);
        if (place == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            detail.province = place.province;
            detail.city = place.city;
            detail.district = place.area;
            detail.street = place.street;
            detail.streetNumber = place.street_id;
            result.addressDetail = detail;
            result.address = place.province.equals(place.city) ? place.city + place.address : place.province + place.city + place.address;
            result.poiList = new ArrayList<>();
            for (PoiInfo info : PoiInfo.all()) {
                if (PoiInfo.distance(option.location, info.location) <= 1000) {
                    result.poiList.add(info);
                }
            }
        }
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
