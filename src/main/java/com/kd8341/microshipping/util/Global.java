/*
 * Mutable static state shared across the app; getLoginParams in KdUtils fills user lazily from the
 * database when it is still null.
 */
package com.kd8341.microshipping.util;

import com.kd8341.microshipping.model.User;

public class Global {
    public static boolean aboutActivity = false;

    public static  boolean refreshOrder = false;

    public static  String HXID;
    public static  String HXPWD;

    public static boolean refreshConcernList = false;

    public static User user;

    public static long time = 0;

    public static String locateCityId = "";

    public static boolean isChatActivityOnForeground = false;
    
}
