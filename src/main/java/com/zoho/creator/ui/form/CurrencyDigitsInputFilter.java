package com.zoho.creator.ui.form;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * A currency field's limit: at most maxChar characters and maxDecimal decimals, with the decimal
 * mark of the field's number format ("," for formats 2 and 3, else "."); the format's thousands
 * separators do not count.
 */
public class CurrencyDigitsInputFilter implements InputFilter {

    private final int maxChar;
    private final int maxDecimal;
    private final int numberFormat;

    public CurrencyDigitsInputFilter(int maxChar, int maxDecimal, int numberFormat) {
        this.maxChar = maxChar;
        this.maxDecimal = maxDecimal;
        this.numberFormat = numberFormat;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        String separator = com.zoho.creator.framework.model.components.form.ZCField.getThousandSeparatorForFormat(numberFormat);
        if (!separator.isEmpty()) {
            result = result.replace(separator, "");
        }
        char decimalMark = numberFormat == 2 || numberFormat == 3 ? ',' : '.';
        return DecimalDigitsInputFilter.accepts(result, maxChar, maxDecimal, decimalMark) ? null : "";
    }
}
