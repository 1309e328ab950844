// Stand-in for the Baidu map search SDK class com.baidu.mapapi.search.core.SearchResult.
// Kind: plain result holder of the map-server stand-ins (GeoCoder, SuggestionSearch).
package com.baidu.mapapi.search.core;

public class SearchResult {

    /** Outcome of a search. Only NO_ERROR means the result carries data. */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;

    public SearchResult() {
    }
}
