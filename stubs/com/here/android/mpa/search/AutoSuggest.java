// Stand-in for the HERE SDK's AutoSuggest: one suggestion of a TextAutoSuggestionRequest.
package com.here.android.mpa.search;

public abstract class AutoSuggest {
    public enum Type {PLACE, QUERY, SEARCH, UNKNOWN}

    private final String title;

    AutoSuggest(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract Type getType();
}
