/*
 * A numeric input field that limits the digits after the decimal separator and the total text
 * length, both read from layout attributes. init reads the two limits, then installs a filter
 * chain in which a custom filter checks each edit before a LengthFilter caps the length. The
 * custom filter reads decimal on every edit, while maxLength is copied into the LengthFilter when
 * it is built.
 */
package com.vallatia.supernest.cumtom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import com.vallatia.supernest.R;

/**
 * 设置不同精度值的输入框，小数位和输入的最大数字位数由布局来控制
 */
public class AmountEdittext extends AppCompatEditText {

    /**
     * Digits allowed after the separator; 0 when the layout leaves it unset.
     */
    private int decimal;
    /**
     * Total character cap; 18 when the layout leaves it unset.
     */
    private int maxLength;

    public AmountEdittext(Context context) {
        super(context, null);
        init(context, null);
    }

    public AmountEdittext(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        init(context, attrs);
    }

    public AmountEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Indices 0 and 1 are positions in the AmountEdittext styleable array, so they follow the
        // order its attributes are declared in.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AmountEdittext);
        decimal = array.getInteger(0, 0);
        maxLength = array.getInteger(1, 18);

        array.recycle();
        // Filters run in array order, so the length cap applies to whatever the custom filter lets
        // through.
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String sourceText = source.toString();
                String destText = dest.toString();
                // 如果第一个字符是"."
                if (sourceText.startsWith(".")) {
                    // 且当前输入框为空，则忽略本次输入
                    if (destText.length() == 0) {
                        return "";
                    }
                }
                //已经是0时再输入0，则忽略
                if (sourceText.equals("0") && destText.equals("0")) {
                    return "";
                }
                //删除字符串至小数点的时候，变成0
                if (start == 0
                        && end == 0
                        && destText != null
                        && destText.contains(".")
                        && dstart == 0
                        && dend == destText.indexOf('.')) {
                    // An empty replacement of all the digits before the point inserts "0", so
                    // "12.5" becomes "0.5" rather than ".5".
                    return "0";
                }

                // 如果插入符位于小数点后，且输入框小数位的位数大于指定的位数，则忽略本次输入。
                int index = -1;
                // Finds the first point or comma already present; a comma counts as a separator
                // too.
                for (int i = 0, len = dest.length(); i < len; i++) {
                    char c = dest.charAt(i);
                    if (c == '.' || c == ',') {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    // 已经有小数点，如果再输入小数点，则不允许
                    if (sourceText.equals(".") || sourceText.equals(",")) {
                        return "";
                    }

                    // 插入位置在小数点之前，不做限制
                    if (dend <= index) {
                        return null;
                    }
                    // 在小数点后面的小数位数
                    int length = dest.length() - index;
                    if (length > decimal) {
                        return "";
                    }
                    //上面两个都不满足就是在小数点后面，在小数位数的限制
                    //范围内
                }
                //输入不大于decimal位小数
                return null;
            }
        }, new InputFilter.LengthFilter(maxLength)}); //设置输入最大长度
    }
}
