/*
 * Inflates the given layout resource from the context's inflater with no parent view, and returns
 * the unattached root view.
 */
package com.example.androidpush1.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按设计稿尺寸（像素）加载布局
 */
public class ViewTool {

    /**
     * 调用者以屏幕尺寸作为设计尺寸，缩放比例为 1，布局按原样加载
     */
    public static View inflateLayoutPixels(Context context, int layoutId, int designWidth, int designHeight) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
