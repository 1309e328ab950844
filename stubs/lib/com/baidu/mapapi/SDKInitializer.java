// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer.
// Kind: plain stand-in (no native map engine); it only keeps the application context it is given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    private SDKInitializer() {
    }

    /** Keeps the application context; there is no engine or API key check to run. */
    public static void initialize(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }
}
