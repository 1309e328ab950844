/*
 * Base class for page fragments. It breaks the lifecycle into three hooks that subclasses fill in:
 * initBundle once per instance in onCreate, initView for each view creation, and initData once the
 * activity is created. The host activity is cached in mActivity for subclasses.
 */
package com.kd8341.microshipping.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面 Fragment 的基类。
 * 调用顺序：onCreate 中取 mActivity 并 initBundle()（每个实例一次）；
 * onCreateView 每次都直接返回 initView()（子类可返回缓存的视图）；
 * onActivityCreated 中 initData()（视图已建好并加入容器之后）。
 */
public abstract class BasicFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate, so mActivity is null in code that runs before onCreate.
        mActivity = getActivity();
        initBundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are not passed on, so initView builds its own root. Returning
        // a cached root that is still attached to an old parent would fail when it is added again.
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // At this point initView's views exist, so initData can fill them.
        initData();
    }

    /**
     * 读取 getArguments() 等参数，每个实例只调用一次
     */
    protected abstract void initBundle();

    /**
     * 初始化控件，返回根视图
     */
    protected abstract View initView();

    /**
     * 加载数据，在 initView 之后调用
     */
    protected abstract void initData();
}
