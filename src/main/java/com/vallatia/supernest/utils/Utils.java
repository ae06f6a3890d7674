/*
 * Keeps the Application in a static field set by init; getApp returns null until init runs.
 */
package com.vallatia.supernest.utils;

import android.app.Application;

/**
 * 持有 Application，供 ToastUtils 等工具类使用
 */
public class Utils {

    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}
