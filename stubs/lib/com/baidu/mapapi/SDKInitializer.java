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

    /**
     * Not part of Baidu's API: the application context given to initialize (or null), for the
     * search stand-ins that hand on to Android's own services.
     */
    public static Context getContext() {
        return appContext;
    }
}
