/*
 * Shows the user's questions in three swipeable tabs (answered, not yet answered, rejected), each
 * backed by its own fragment. initData builds the fragments, gives them to a HomeAdapter with
 * matching titles and links the TabLayout to the ViewPager.
 */
package com.kd8341.microshipping.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.adapter.HomeAdapter;
import com.kd8341.microshipping.fragment.HasAnsweredFragment;
import com.kd8341.microshipping.fragment.HasRejectedFragment;
import com.kd8341.microshipping.fragment.NoAnsweredFragment;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionListActivity extends BasicActivity {
    private TabLayout tab_question;
    private ViewPager viewPager;
    private List<Fragment> mFragmentList;
    private HomeAdapter mAdapter;

    public MyQuestionListActivity() {
        mLayoutResID = R.layout.acitivity_myquestion_list;
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager_question);
        tab_question = (TabLayout) findViewById(R.id.tab_question);
    }

    @Override
    public void initObserver() {

    }

    @Override
    public void initIntent() {

    }

    @Override
    public void initData() {
        mFragmentList = new ArrayList<>();
        HasAnsweredFragment fragment1 = new HasAnsweredFragment();
        NoAnsweredFragment fragment2 = new NoAnsweredFragment();
        HasRejectedFragment fragment3 = new HasRejectedFragment();
        mFragmentList.add(fragment1);
        mFragmentList.add(fragment2);
        mFragmentList.add(fragment3);
        mAdapter = new HomeAdapter(getSupportFragmentManager(), mFragmentList);
        // Titles are matched to fragments by index, so their order must follow the order in which
        // the fragments were added.
        mAdapter.setTabTitles(new String[]{"已经回答", "还未回答", "拒绝回答"});
        viewPager.setAdapter(mAdapter);
        // With only three pages, a limit of 3 keeps every fragment alive while switching tabs
        // instead of recreating it.
        viewPager.setOffscreenPageLimit(3);
        tab_question.setupWithViewPager(viewPager);
    }

    @Override
    public void saveData() {

    }
}
