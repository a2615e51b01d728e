package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * The app's LinearLayout, for layouts that are inflated as their own root; it grows no taller
 * than maxHeight when one is set.
 */
open class CustomLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /** The most height in pixels; 0 sets no limit. */
    var maxHeight = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (maxHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
