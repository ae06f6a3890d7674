/*
 * The two public methods differ only in layout. Each inflates into a full-width, content-height
 * PopupWindow that closes on an outside touch.
 */
package com.vallatia.supernest.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vallatia.supernest.R;

/**
 * 底部弹出的确认窗口，由调用方填内容并 showAtLocation
 */
public class PopupWindowUtil {

    /**
     * 转账确认
     */
    public static PopupWindow transferPopupWindow(Activity activity) {
        return bottomPopupWindow(activity, R.layout.popup_transfer);
    }

    /**
     * 合约交易确认（含 gas 选择）
     */
    public static PopupWindow contracTransactionPopupWindow(Activity activity) {
        return bottomPopupWindow(activity, R.layout.popup_contrac_transaction);
    }

    private static PopupWindow bottomPopupWindow(Activity activity, int layoutId) {
        // Inflating with a null root ignores the layout's own root parameters, so the size comes
        // from the PopupWindow constructor.
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        // The final true makes the window focusable, so it takes input focus from the activity
        // while it is shown.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景才能点外部关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }
}
