/*
 * A LinearLayoutManager that always lays items out vertically, in normal rather than reversed
 * order.
 */
package com.kd8341.microshipping.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 竖直方向的 LinearLayoutManager。
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
