package com.zoho.creator.ui.report.base

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only when the resulting text parses as a number within the inclusive range; the
 * constructor used decides integer or float parsing.
 */
class MinMaxInputFilter : InputFilter {

    private var min = 0
    private var max = 0
    private var minF: Float = 0.0f
    private var maxF: Float = 0.0f
    private var modeFloat = false

    constructor(min: Int, max: Int) {
        this.min = min
        this.max = max
        modeFloat = false
    }

    constructor(minF: Float, maxF: Float) {
        this.minF = minF
        this.maxF = maxF
        modeFloat = true
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // The text as it would be after the edit: source[start, end) replaces dest[dstart, dend).
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)
        try {
            if(modeFloat) {
                val input = result.toFloat()
                if (minF <= input && maxF >= input)
                    return null
            }else{
                // Example: range 1..100, field holds "1", typed "5" after it parses as 15 and is kept.
                var input = result.toInt()
                if (min <= input && max >= input)
                    return null
            }


        } catch (nfe: NumberFormatException) {
        }
        // Returning "" drops the typed characters, including when parsing fails.
        return ""
    }
}
