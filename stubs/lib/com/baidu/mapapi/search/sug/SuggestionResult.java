// Stand-in for the Baidu map search SDK class com.baidu.mapapi.search.sug.SuggestionResult
// (with its nested SuggestionInfo).
// Kind: plain result holder; the SuggestionSearch stand-in only hands out empty results.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {

    final List<SuggestionInfo> suggestions = new ArrayList<SuggestionInfo>();

    public SuggestionResult() {
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    /** One suggested place: its name (key) and the city it lies in. */
    public static class SuggestionInfo {
        public String key;
        public String city;

        public SuggestionInfo() {
        }
    }
}
