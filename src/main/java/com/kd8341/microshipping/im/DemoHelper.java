package com.kd8341.microshipping.im;

import android.content.Context;

/**
 * 环信IM的初始化与当前用户
 */
public class DemoHelper {
    private static DemoHelper instance;
    private Context appContext;

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context;
    }
}
