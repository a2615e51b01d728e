package com.zoho.creator.ui.form

import android.view.View
import android.widget.RelativeLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Keeps the picker's "no choices" and progress layouts filling the visible part of the sheet as
 * it is dragged open (their height at peek plus the distance slid).
 */
internal class SingleSelectBottomSheetCallback(private val listener: SingleSelectOnShowListener,
                                               private val peekLayoutHeight: Int,
                                               private val contentViewHeight: Int) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        if (slideOffset <= 0) {
            return
        }
        val height = peekLayoutHeight + ((contentViewHeight - peekLayoutHeight).coerceAtLeast(0) * slideOffset).toInt()
        bottomSheet.findViewById<View>(R.id.no_choice_available_layout)?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
        bottomSheet.findViewById<View>(R.id.relativelayout_progressbar)?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
    }
}
