// Stand-in for the Baidu map search SDK class com.baidu.mapapi.search.sug.SuggestionSearchOption.
// Kind: plain request holder; keeps the keyword and city it is given.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

    String keyword;
    String city;

    public SuggestionSearchOption() {
    }

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }
}
