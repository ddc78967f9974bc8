/*
 * Names the two kinds of search a SearchRequest can be made for, which its getType() returns.
 */
package app.map.view;

public enum SearchTypes {
    TEXT_AUTOSUGGEST, REVERSE_GEOCODE
}
