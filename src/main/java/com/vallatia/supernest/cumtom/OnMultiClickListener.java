/*
 * Debounces clicks: onMultiClick runs only if at least 1500 ms have passed since the last accepted
 * click.
 */
package com.vallatia.supernest.cumtom;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener{

    /**
     * Static, so one 1500 ms window is shared by every instance and every view.
     */
    private static long lastClickTime;

    private static final int MIN_CLICK_DELAY_TIME = 1500;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME){
            lastClickTime = curClickTime;
            onMultiClick(v);
        }
    }
}
