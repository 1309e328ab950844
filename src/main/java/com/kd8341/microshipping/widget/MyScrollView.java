/*
 * A ScrollView that adds no behaviour of its own; its three constructors pass straight to
 * ScrollView, so it can be built in code or inflated from XML.
 */
package com.kd8341.microshipping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 登录页外层的滚动视图
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
