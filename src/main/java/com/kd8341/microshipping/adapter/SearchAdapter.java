package com.kd8341.microshipping.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 搜索界面的 ViewPager 适配器：第 0 页用户，第 1 页话题，标题供 TabLayout 使用。
 */
public class SearchAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private String[] mTabTitles = new String[]{"用户", "话题"};

    public SearchAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < mTabTitles.length ? mTabTitles[position] : "";
    }
}
