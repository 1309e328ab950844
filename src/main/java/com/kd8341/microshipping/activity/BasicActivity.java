package com.kd8341.microshipping.activity;

import android.content.Intent;
import android.os.Bundle;

import newx.app.BaseFragmentActivity;

/**
 * 页面 Activity 的基类。子类在构造方法（或实例初始化块）中设置 mLayoutResID。
 * 调用顺序：setContentView(mLayoutResID) → initIntent → initView → initObserver → initData；
 * onPause 时 saveData。
 */
public abstract class BasicActivity extends BaseFragmentActivity {
    /**
     * 布局ID
     */
    protected int mLayoutResID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that leaves mLayoutResID at 0 gets no content view here, and must set one
        // itself before initView looks up views.
        if (mLayoutResID != 0) {
            setContentView(mLayoutResID);
        }
        // initIntent 先于 initView：多个子类在 initView 中使用从 Intent 读出的数据；
        // initObserver 先于 initData：initData 中设置的监听要覆盖 initObserver 中的。
        initIntent();
        initView();
        initObserver();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, not only when the screen is left for good, so saveData must
        // cope with being called many times.
        saveData();
    }

    /**
     * 打开另一个界面，bundle 放在 extra "bundle" 中（对方用 getBundleExtra("bundle") 读取）
     */
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            // With no bundle, no extra is added, so getBundleExtra("bundle") returns null on the
            // opened screen.
            intent.putExtra("bundle", bundle);
        }
        startActivity(intent);
    }

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 设置监听
     */
    public abstract void initObserver();

    /**
     * 读取 Intent 中的数据
     */
    public abstract void initIntent();

    /**
     * 加载数据
     */
    public abstract void initData();

    /**
     * 离开界面时保存数据
     */
    public abstract void saveData();
}
