/*
 * Shows a short toast through the Application held by Utils, so Utils.init has to run first.
 */
package com.vallatia.supernest.utils;

import android.widget.Toast;

public class ToastUtils {

    public static void showShort(CharSequence text) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
