/*
 * Pager adapter for the search screen: it reuses HomeAdapter with the given fragments and only
 * swaps in two tab titles, users and topics.
 */
package com.kd8341.microshipping.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 搜索界面的 ViewPager 适配器：第 0 页用户，第 1 页话题。
 */
public class SearchAdapter extends HomeAdapter {

    public SearchAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
        setTabTitles(new String[]{"用户", "话题"});
    }
}
