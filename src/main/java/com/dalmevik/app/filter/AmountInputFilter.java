/*
 * Keeps a field a decimal amount with at most digit places after the point: each edit is returned
 * as is, replaced by an empty string to reject it, or by "0".
 */
package com.dalmevik.app.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框控制
 */
public class AmountInputFilter implements InputFilter {

    /**
     * Most characters allowed after the decimal point.
     */
    private int digit;

    public AmountInputFilter(int digit) {
        this.digit = digit;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String oldText = dest.toString();
        if (oldText.length() == 0 && ".".equals(source)) {
            source = "";
        } else if (oldText.equals("0") && "0".equals(source)) {
            source = "";
        } else if (oldText.contains(".")) {
            // A deletion that would leave the dot at the front puts a zero there instead.
            if (dstart == 0 && source.length() == 0 && oldText.startsWith(".", dend)) {
                source = "0";
            } else if (".".equals(source)) {
                source = "";
            } else if (dstart > oldText.indexOf(".")
                    && oldText.length() - oldText.indexOf(".") - 1 - (dend - dstart) + (end - start) > digit) {
                // Example with digit 2 and text "1.23": typing "4" at the end gives 4-1-1-0+1 = 3,
                // which is more than 2, so the edit is rejected.
                source = "";
            }
        } else if (".".equals(source) && oldText.length() - dend > digit) {
            // A dot is refused if more than digit characters would follow it, e.g. "1234" with
            // digit 2 and the dot at position 1 leaves 3.
            source = "";
        }
        return source;
    }
}
