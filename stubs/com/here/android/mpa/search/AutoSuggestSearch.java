// Stand-in for the HERE SDK's AutoSuggestSearch: a suggested category search.
package com.here.android.mpa.search;

public class AutoSuggestSearch extends AutoSuggest {
    private final String category;

    AutoSuggestSearch(String title, String category) {
        super(title);
        this.category = category;
    }

    @Override
    public Type getType() {
        return Type.SEARCH;
    }

    public String getCategory() {
        return category;
    }
}
