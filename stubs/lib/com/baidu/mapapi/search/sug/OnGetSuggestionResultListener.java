// Stand-in for the Baidu map search SDK interface
// com.baidu.mapapi.search.sug.OnGetSuggestionResultListener.
// Kind: plain callback interface.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

    void onGetSuggestionResult(SuggestionResult result);
}
