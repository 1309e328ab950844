/*
 * Gives a ViewPager its fragments by index, straight from the caller's list. Each page is named
 * from a titles array, which holds four default titles.
 */
package com.kd8341.microshipping.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment 列表的 ViewPager 适配器，标题供 TabLayout 使用。
 * 默认标题是首页的四个页面；其他页面用 setTabTitles 设置自己的标题。
 */
public class HomeAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private String[] mTabTitles = new String[]{"关注", "发现", "同城", "录音屋"};

    public HomeAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    public void setTabTitles(String[] tabTitles) {
        mTabTitles = tabTitles;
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
        // A null or short titles array gives blank tabs. For example, three titles with four
        // fragments leaves the fourth tab empty.
        if (mTabTitles != null && position < mTabTitles.length) {
            return mTabTitles[position];
        }
        return "";
    }
}
