/*
 * Sets a TextView's text with one substring colored by a foreground span. The red and yellow
 * methods pass their fixed color to makeSomeColor.
 */
package com.vallatia.supernest.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextUtil {

    public static void makeSomeRed(TextView tv, String text, String part) {
        makeSomeColor(tv, text, part, Color.parseColor("#E53935"));
    }

    public static void makeSomeYellow(TextView tv, String text, String part) {
        makeSomeColor(tv, text, part, Color.parseColor("#F5A623"));
    }

    /**
     * 设置文字，并把其中 part 一段标色
     */
    private static void makeSomeColor(TextView tv, String text, String part, int color) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(part);
        // Only the first occurrence is colored, and part has to occur in text. For "Fee 0.1 ETH"
        // and "0.1", start is 4 and the span covers 4 to 7.
        spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannable);
    }
}
