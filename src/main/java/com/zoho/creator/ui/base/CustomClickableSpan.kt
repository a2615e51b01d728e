package com.zoho.creator.ui.base

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable piece of text in its own colour, underlined or not, that tells its listener when it
 * is clicked. The colour can be changed after the span is set (the text is drawn again).
 */
class CustomClickableSpan(var spanColor: Int, private val isUnderlineText: Boolean, private val spanClickListener: SpanClickListener) : ClickableSpan() {

    interface SpanClickListener {
        fun onSpanClicked(view: View)
    }

    override fun onClick(widget: View) {
        spanClickListener.onSpanClicked(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = spanColor
        ds.isUnderlineText = isUnderlineText
    }
}
