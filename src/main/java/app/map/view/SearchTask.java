/*
 * Builds a TextAutoSuggestionRequest only when execute() runs, so the setters must be called
 * before it. The request's callback casts the suggestion list to T and passes it to onResult when
 * the code is NONE, or wraps any other code in an Outcome for onError. A code other than NONE
 * returned when the request starts is also sent to onError. cancel() sets a volatile flag that the
 * callback checks, so results that arrive afterwards are dropped, and it cancels the request if
 * one was started.
 */
package app.map.view;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.TextAutoSuggestionRequest;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Runs one text auto-suggest search and reports it to onResult or onError. The search is centered
 * on the given center, else the middle of the bounds, else the engine's position when it has one.
 */
public abstract class SearchTask<T> {

    private final MapEngine engine;
    private final String query;
    private GeoCoordinate center;
    private GeoBoundingBox bounds;
    private String language;
    private Locale locale;
    private String sort;
    private EnumSet<TextAutoSuggestionRequest.AutoSuggestFilterType> filter;
    private TextAutoSuggestionRequest request;
    private volatile boolean cancelled;

    public SearchTask(MapEngine engine) {
        // Without a query the search text is the empty string.
        this(engine, "");
    }

    public SearchTask(MapEngine engine, String query) {
        this.engine = engine;
        this.query = query;
    }

    public abstract void onResult(T results);

    public abstract void onError(Outcome outcome);

    public void setCenter(GeoCoordinate center) {
        this.center = center;
    }

    public void setBounds(GeoBoundingBox bounds) {
        this.bounds = bounds;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setFilter(EnumSet<TextAutoSuggestionRequest.AutoSuggestFilterType> filter) {
        this.filter = filter;
    }

    /**
     * The suggestions arrive as List<AutoSuggest> and are cast to T unchecked, so T must be a type
     * that such a list can be used as, or a ClassCastException appears where onResult uses it.
     */
    @SuppressWarnings("unchecked")
    public void execute() {
        request = new TextAutoSuggestionRequest(query);
        GeoCoordinate searchCenter = center;
        // An explicit center takes precedence; the middle of the bounds is used only when no
        // center was set.
        if (searchCenter == null && bounds != null) {
            searchCenter = bounds.getCenter();
        }
        // A longitude of 180 or more is taken to mean the engine has no position, so such an
        // engine adds no center.
        if (searchCenter == null && engine != null && engine.longitude < 180.0) {
            searchCenter = new GeoCoordinate(engine.latitude, engine.longitude);
        }
        if (searchCenter != null) {
            request.setSearchCenter(searchCenter);
        }
        // A null or empty filter set is not passed on, so the request keeps its own default
        // filters.
        if (filter != null && !filter.isEmpty()) {
            request.setFilters(filter);
        }
        ErrorCode code = request.execute(new ResultListener<List<AutoSuggest>>() {
            @Override
            public void onCompleted(List<AutoSuggest> data, ErrorCode error) {
                // Reading the volatile flag here means a cancel() on another thread stops any
                // later onResult or onError call from this callback.
                if (cancelled) {
                    return;
                }
                if (error == ErrorCode.NONE) {
                    onResult((T) data);
                } else {
                    onError(new Outcome(error));
                }
            }
        });
        // This reports a request that fails to start to onError, even if its callback never runs.
        if (code != ErrorCode.NONE) {
            onError(new Outcome(code));
        }
    }

    /**
     * This returns true whether or not execute() has run; before execute() it only sets the flag.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (request != null) {
            request.cancel();
        }
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
