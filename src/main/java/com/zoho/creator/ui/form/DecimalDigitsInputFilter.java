package com.zoho.creator.ui.form;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a decimal field take at most maxChar characters, of which at most maxDecimal come after
 * the decimal point.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int maxChar;
    private final int maxDecimal;

    public DecimalDigitsInputFilter(int maxChar, int maxDecimal) {
        this.maxChar = maxChar;
        this.maxDecimal = maxDecimal;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return accepts(result, maxChar, maxDecimal, '.') ? null : "";
    }

    /** The text has at most maxChar characters and at most maxDecimal after its decimal mark. */
    static boolean accepts(String text, int maxChar, int maxDecimal, char decimalMark) {
        if (maxChar > 0 && text.length() > maxChar) {
            return false;
        }
        int point = text.indexOf(decimalMark);
        if (point < 0) {
            return true;
        }
        if (text.indexOf(decimalMark, point + 1) >= 0) {
            return false;
        }
        return text.length() - point - 1 <= maxDecimal;
    }
}
