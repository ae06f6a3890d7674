/*
 * Dialog without a title bar whose content is the given layout. It keeps the root of that layout
 * so the wrapper classes can find its child views.
 */
package com.vallatia.supernest.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 居中显示自定义布局的对话框
 */
public class CenterDialog extends Dialog {

    private View contentView;

    public CenterDialog(int layoutId, Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        // The layout's root is the first child of the window's content frame.
        contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    public View getContentView() {
        return contentView;
    }
}
