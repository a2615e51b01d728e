package com.zoho.creator.ui.form

import android.view.View
import android.widget.RelativeLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * While a multi-choice picker sheet is dragged open, its "no choices" and progress layouts grow
 * with the visible part, and the count bar, lifted by footerLayoutHeight at peek, comes down to
 * the sheet's bottom.
 */
internal class MultiSelectBottomSheetCallback(private val listener: MultiSelectOnShowListener,
                                              private val peekLayoutHeight: Int,
                                              private val contentViewHeight: Int,
                                              private val footerLayoutHeight: Int) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        if (slideOffset < 0) {
            return
        }
        val height = peekLayoutHeight + ((contentViewHeight - peekLayoutHeight).coerceAtLeast(0) * slideOffset).toInt()
        bottomSheet.findViewById<View>(R.id.no_choice_available_layout)?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
        bottomSheet.findViewById<View>(R.id.relativelayout_progressbar)?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
        bottomSheet.findViewById<View>(R.id.selected_choices_count_layout)?.translationY = -footerLayoutHeight * (1 - slideOffset)
    }
}
