// Stand-in for the HERE SDK's TextAutoSuggestionRequest. Suggestions come from the places of
// stubs/com/baidu/mapapi/search/places.json whose name, kind or address holds the text (any place
// for an empty text), nearest to the search center first, at most 10:
// PLACE (a place), SEARCH (a kind of place matched by the text), QUERY (a place name completing the
// text), as the filters allow (all when none are set). The result arrives on the main looper.
package com.here.android.mpa.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class TextAutoSuggestionRequest {
    public enum AutoSuggestFilterType {ADDRESS, PLACE, QUERY, SEARCH}

    private final String query;
    private GeoCoordinate searchCenter;
    private EnumSet<AutoSuggestFilterType> filters = EnumSet.allOf(AutoSuggestFilterType.class);
    private boolean cancelled;

    public TextAutoSuggestionRequest(String query) {
        this.query = query == null ? "" : query.trim();
    }

    public TextAutoSuggestionRequest setSearchCenter(GeoCoordinate center) {
        searchCenter = center;
        return this;
    }

    public TextAutoSuggestionRequest setFilters(EnumSet<AutoSuggestFilterType> filters) {
        this.filters = EnumSet.copyOf(filters);
        return this;
    }

    public ErrorCode execute(ResultListener<List<AutoSuggest>> listener) {
        List<PoiInfo> matches = new ArrayList<>();
        for (PoiInfo info : PoiInfo.all()) {
            if (query.isEmpty() || info.name.contains(query) || info.tag.contains(query) || info.address.contains(query)) {
                matches.add(info);
            }
        }
        if (searchCenter != null) {
            LatLng center = new LatLng(searchCenter.getLatitude(), searchCenter.getLongitude());
            matches.sort((a, b) -> Double.compare(PoiInfo.distance(center, a.location), PoiInfo.distance(center, b.location)));
        }
        List<AutoSuggest> result = new ArrayList<>();
        for (PoiInfo info : matches) {
            if (result.size() >= 10) {
                break;
            }
            if (filters.contains(AutoSuggestFilterType.QUERY) && !query.isEmpty() && info.name.startsWith(query) && !info.name.equals(query)) {
                result.add(new AutoSuggestQuery(info.name, info.name.substring(query.length())));
            }
            if (filters.contains(AutoSuggestFilterType.SEARCH) && !query.isEmpty() && info.tag.contains(query) && !hasSearch(result, info.tag)) {
                result.add(new AutoSuggestSearch(info.tag, info.tag));
            }
            if (filters.contains(AutoSuggestFilterType.PLACE) && result.size() < 10) {
                result.add(new AutoSuggestPlace(info.name, info.street + info.street_id + "<br/>" + info.area + ", " + info.city,
                        new GeoCoordinate(info.location.latitude, info.location.longitude), info.tag));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled && listener != null) {
                listener.onCompleted(result, ErrorCode.NONE);
            }
        });
        return ErrorCode.NONE;
    }

    private static boolean hasSearch(List<AutoSuggest> result, String tag) {
        for (AutoSuggest suggest : result) {
            if (suggest instanceof AutoSuggestSearch && suggest.getTitle().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    public boolean cancel() {
        cancelled = true;
        return true;
    }
}
