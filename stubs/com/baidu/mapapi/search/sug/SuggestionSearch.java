// Stand-in for the Baidu map SDK's SuggestionSearch: suggests the places of
// stubs/com/baidu/mapapi/search/places.json whose name, tag or address holds the typed text, those of
// the given city first; RESULT_NOT_FOUND when none does. The result arrives on the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed || option == null || option.keyword == null || option.keyword.trim().isEmpty()) {
            return false;
        }
        List<SuggestionResult.SuggestionInfo> inCity = new ArrayList<>();
        List<SuggestionResult.SuggestionInfo> others = new ArrayList<>();
        for (PoiInfo info : PoiInfo.all()) {
            if (!info.matches(option.keyword.trim())) {
                continue;
            }
            SuggestionResult.SuggestionInfo suggestion = new SuggestionResult.SuggestionInfo();
            suggestion.key = info.name;
            suggestion.city = info.city;
            suggestion.district = info.area;
            suggestion.uid = info.uid;
            suggestion.pt = info.location;
            boolean sameCity = option.city != null && (info.city.startsWith(option.city) || option.city.startsWith(info.city));
            (sameCity ? inCity : others).add(suggestion);
        }
        inCity.addAll(others);
        SuggestionResult result = new SuggestionResult();
        if (inCity.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.suggestions = inCity;
        }
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
