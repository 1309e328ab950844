/*
 * Wraps android.util.Log so every message carries one fixed tag and all output can be switched off
 * at once. Each method checks LOG_ENABLED on each call, so changing it at runtime takes effect
 * immediately.
 */
package com.kd8341.microshipping.util;

import android.util.Log;

public class LogUtils {
    /**
     * Public and non-final, so any caller can change it; while false, every method returns without
     * logging.
     */
    public static boolean LOG_ENABLED = true;// 是否输出日志
    private static final String TAG = "LOG_TAG";// LOG前缀

    public static void v(String msg) {
        if (LOG_ENABLED) {
            Log.v(TAG, msg);
        }
    }

    public static void v(String msg, Throwable tr) {
        if (LOG_ENABLED) {
            Log.v(TAG, msg, tr);
        }
    }

    public static void d(String msg) {
        if (LOG_ENABLED) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String msg, Throwable tr) {
        if (LOG_ENABLED) {
            Log.d(TAG, msg, tr);
        }
    }

    public static void i(String msg) {
        if (LOG_ENABLED) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String msg, Throwable tr) {
        if (LOG_ENABLED) {
            Log.i(TAG, msg, tr);
        }
    }

    public static void w(String msg) {
        if (LOG_ENABLED) {
            Log.w(TAG, msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (LOG_ENABLED) {
            Log.w(TAG, msg, tr);
        }
    }

    /**
     * Logs only the throwable, with no message.
     */
    public static void w(Throwable tr) {
        if (LOG_ENABLED) {
            Log.w(TAG, tr);
        }
    }

    public static void e(String msg) {
        if (LOG_ENABLED) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (LOG_ENABLED) {
            Log.e(TAG, msg, tr);
        }
    }
}
