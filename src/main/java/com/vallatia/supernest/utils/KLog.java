/*
 * Thin wrapper over android.util.Log with one fixed tag. A static flag, on by default and set by
 * init, decides for every method whether anything is written.
 */
package com.vallatia.supernest.utils;

import android.util.Log;

/**
 * 日志工具，init(false) 后不再输出
 */
public class KLog {

    private static final String TAG = "KLog";
    private static boolean IS_SHOW_LOG = true;

    public static void init(boolean isShowLog) {
        IS_SHOW_LOG = isShowLog;
    }

    public static void d(String msg) {
        if (IS_SHOW_LOG) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (IS_SHOW_LOG) Log.i(TAG, msg);
    }

    public static void w(Object msg) {
        // String.valueOf lets w take any object, and it writes "null" for null.
        if (IS_SHOW_LOG) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (IS_SHOW_LOG) Log.e(TAG, msg);
    }
}
