// Stand-in for the Baidu map search SDK class com.baidu.mapapi.search.sug.SuggestionSearch.
// Kind: map SERVER stand-in. There is no Baidu map server here, so every request is answered,
// asynchronously on the main looper, with a result that holds no suggestions and whose error is
// not NO_ERROR.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SuggestionResult result = new SuggestionResult();
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                OnGetSuggestionResultListener l = listener;
                if (l != null) {
                    l.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }
}
