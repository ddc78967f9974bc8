/*
 * Requests are set up through setters that return the same object so calls can be chained; the
 * setters only fill protected fields that subclasses read in search(). execute() passes the
 * listener on in a WeakReference, runs search(), and then returns whatever getErrorCode() reports
 * at that moment. deliver() hands a result and an error code straight to the listener's
 * onCompleted.
 */
package app.map.view;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.TextAutoSuggestionRequest;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Locale;

/**
 * A search of one type; subclasses run it in search() and hand the outcome to deliver().
 */
public abstract class SearchRequest<T> {

    protected final SearchTypes type;
    protected String query;
    /**
     * Each request takes the MapEngine singleton when it is constructed.
     */
    protected MapEngine engine = MapEngine.getInstance();
    protected GeoCoordinate center;
    protected GeoBoundingBox bounds;
    protected String language;
    protected Locale locale;
    protected String sort;
    protected EnumSet<TextAutoSuggestionRequest.AutoSuggestFilterType> filter;

    protected SearchRequest(SearchTypes type) {
        this.type = type;
    }

    public abstract void search(WeakReference<ResultListener<T>> listenerRef);

    public abstract boolean cancel();

    public abstract ErrorCode getErrorCode();

    /**
     * The listener is held weakly from here on, so the caller must keep it.
     */
    public ErrorCode execute(ResultListener<T> listener) {
        // If the caller holds no other reference to the listener, it can be garbage-collected
        // before the search completes, and the reference then yields null.
        search(new WeakReference<ResultListener<T>>(listener));
        // This reads the code the subclass has recorded by the time search() returns, which may
        // not be the final outcome of the search.
        return getErrorCode();
    }

    /**
     * The listener must not be null here; a null listener throws NullPointerException.
     */
    protected void deliver(ResultListener<T> listener, T result, ErrorCode error) {
        listener.onCompleted(result, error);
    }

    public SearchTypes getType() {
        return type;
    }

    public SearchRequest<T> setCenter(GeoCoordinate center) {
        this.center = center;
        return this;
    }

    public SearchRequest<T> setBounds(GeoBoundingBox bounds) {
        this.bounds = bounds;
        return this;
    }

    public SearchRequest<T> setLanguage(String language) {
        this.language = language;
        return this;
    }

    public SearchRequest<T> setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public SearchRequest<T> setSort(String sort) {
        this.sort = sort;
        return this;
    }

    public SearchRequest<T> setFilter(EnumSet<TextAutoSuggestionRequest.AutoSuggestFilterType> filter) {
        this.filter = filter;
        return this;
    }
}
