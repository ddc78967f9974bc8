// Stand-in for the Baidu map SDK's PoiDetailResult (the stand-in PoiSearch never sends one).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
