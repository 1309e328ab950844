// Stand-in for the Baidu map search SDK class com.baidu.mapapi.search.sug.SuggestionSearchOption.
// Kind: plain request holder; the SuggestionSearch stand-in answers every request with no
// suggestions, so the keyword and city it is given are not kept.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

    public SuggestionSearchOption() {
    }

    public SuggestionSearchOption keyword(String keyword) {
        return this;
    }

    public SuggestionSearchOption city(String city) {
        return this;
    }
}
