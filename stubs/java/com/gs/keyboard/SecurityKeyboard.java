// Stands in for com.gs.keyboard.SecurityKeyboard of the secure-keyboard library (no registry serves it).
// It attaches to the password field (the first EditText) of the given content view: the field takes the focus and
// the system keyboard opens on it and does the typing, with the field's own input type, so that a password
// holding letters can be typed too (a system number pad has no letters).
package com.gs.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SecurityKeyboard {

    public SecurityKeyboard(Activity activity, View root, SecurityConfigure configure) {
        final EditText editText = findEditText(root);
        editText.requestFocus();
        final InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        root.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText editText = findEditText(group.getChildAt(i));
                if (editText != null) {
                    return editText;
                }
            }
        }
        return null;
    }
}
