// Stand-in for the Baidu map SDK's PoiSearch: filters the places of stubs/com/baidu/mapapi/search/places.json
// by the query (keyword in name, tag or address; city; distance from the centre, nearest first) and
// answers one page of them on the main looper. A page past the end, or no match, has no POI list.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo info : PoiInfo.all()) {
            boolean inCity = option.city == null || info.city.startsWith(option.city) || option.city.startsWith(info.city);
            if (option.keyword != null && !option.keyword.isEmpty() && info.matches(option.keyword) && (inCity || !option.cityLimit)) {
                found.add(info);
            }
        }
        if (option.city != null) {
            // places of the named city come first
            found.sort(Comparator.comparing(info -> !(info.city.startsWith(option.city) || option.city.startsWith(info.city))));
        }
        answer(found, option.pageNum, option.pageCapacity);
        return true;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo info : PoiInfo.all()) {
            if (PoiInfo.distance(option.location, info.location) <= option.radius && info.matches(option.keyword) && info.matches(option.tag)) {
                found.add(info);
            }
        }
        found.sort(Comparator.comparingDouble(info -> PoiInfo.distance(option.location, info.location)));
        answer(found, option.pageNum, option.pageCapacity);
        return true;
    }

    private void answer(List<PoiInfo> found, int pageNum, int pageCapacity) {
        PoiResult result = new PoiResult();
        int capacity = Math.max(1, pageCapacity);
        result.totalPoiNum = found.size();
        result.totalPageNum = (found.size() + capacity - 1) / capacity;
        result.currentPageNum = pageNum;
        int from = pageNum * capacity;
        if (from < found.size()) {
            result.allPoi = new ArrayList<>(found.subList(from, Math.min(found.size(), from + capacity)));
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetPoiResult(result);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
