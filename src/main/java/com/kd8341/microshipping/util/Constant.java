/*
 * Holds the app's shared constants: request parameter keys, fragment indices, photo cache location
 * and size, range bounds, stored key names and payment type codes.
 */
package com.kd8341.microshipping.util;

import newx.app.Config;

public class Constant {

    public interface Photo {
        /**
         * Fixed once when the interface is initialized, so a later change to Config.cachePath is
         * not reflected here.
         */
        String PATH = Config.cachePath + "/photo";
        int WIDTH = 600;
        int HEIGHT = 600;
    }

    /**
     * Used as request parameter names; getLoginParams in KdUtils puts ACCESS_TOKEN into every
     * logged-in request map.
     */
    public static final String ACCESS_TOKEN = "access-token";
    public static final String PER_PAGE = "per-page";
    public static final String PAGE = "page";

    public static final int FRGEMENT_HOME = 0;
    public static final int FRGEMENT_MSG = 1;
    public static final int FRGEMENT_MY = 2;

    /**
     * All values are compile-time constants, so callers inline them.
     */
    public interface Range {
        int MIN = 5;
        int MAX = 500;
        int DEFAULT = 5;
        int MIN_HELP = 5;
    }

    public interface sp {
        String NAME = "kdsp";
        String LASTTIME_MSG = "lastmsg";
        String LASTTIME_NOTICE = "lastnotice";
        String NOTICE = "notice";
    }

    public static final String HX = "hx";
    public static final String HXID = "hx_id";
    public static final String HXPWD = "hx_pwd";

    public static final int PAYTYPE_ZFB = 1;
    public static final int PAYTYPE_WEIXIN = 2;
}
