/*
 * Creates a short Snackbar for the given view without showing it, so callers can adjust it before
 * showing.
 */
package com.vallatia.supernest.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarUtil {

    /**
     * 默认样式的短时 Snackbar，由调用方 show()
     */
    public static Snackbar DefaultSnackbar(View view, String message) {
        return Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
    }
}
