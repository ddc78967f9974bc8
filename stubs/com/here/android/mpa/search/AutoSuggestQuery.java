// Stand-in for the HERE SDK's AutoSuggestQuery: a suggested completion of the query text.
package com.here.android.mpa.search;

public class AutoSuggestQuery extends AutoSuggest {
    private final String queryCompletion;

    AutoSuggestQuery(String title, String queryCompletion) {
        super(title);
        this.queryCompletion = queryCompletion;
    }

    @Override
    public Type getType() {
        return Type.QUERY;
    }

    public String getQueryCompletion() {
        return queryCompletion;
    }
}
