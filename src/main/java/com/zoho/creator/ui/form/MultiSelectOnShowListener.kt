/*
 * When the multi-select bottom sheet dialog is shown, finds its sheet container, sets the
 * behavior's peek height and sizes the empty-state and progress layouts to fit. It then lifts the
 * count footer and registers a callback that carries the computed heights. The listener reads and
 * writes state held by the owning fragment, so the fragment's views must already be inflated and
 * measured. If the container is missing, only an analytics event is logged.
 */
package com.zoho.creator.ui.form

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zoho.creator.framework.utils.ZOHOCreator
import java.util.HashMap

internal class MultiSelectOnShowListener(private val owner: MultiSelectBottomSheetFragment) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        val dialog = di as BottomSheetDialog
        owner.bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (owner.bottomSheet != null) {
            val bottomSheet = owner.bottomSheet
            owner.behavior = BottomSheetBehavior.from<View>(bottomSheet!!)
            // Peek height is offset times scale truncated to Int, so an offset of 300 and a scale
            // of 2 give 600 px.
            owner.behavior!!.peekHeight = (owner.offset * owner.scale).toInt()
            val totalViewHeight = owner.fragmentView!!.measuredHeight
            var contentViewHeight = owner.contentLayout!!.measuredHeight
            // This is the space left for the list at peek height: with a total of 1000 and content
            // of 800, 600 minus 200 leaves 400.
            val noChoiceAvailableTextViewLayoutHeight = (owner.offset * owner.scale).toInt() - (totalViewHeight - contentViewHeight)
            val footerLayoutHeight = totalViewHeight - (owner.offset * owner.scale).toInt()
            owner.noChoiceAvailableLayout!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, noChoiceAvailableTextViewLayoutHeight)
            owner.progressBarLayout!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, noChoiceAvailableTextViewLayoutHeight)
            // Lift the count footer by the part of the sheet hidden below the peek height
            owner.selected_choices_count_layout!!.translationY = (0 - footerLayoutHeight).toFloat()
            owner.behavior!!.setBottomSheetCallback(MultiSelectBottomSheetCallback(this, noChoiceAvailableTextViewLayoutHeight, contentViewHeight, footerLayoutHeight))
        } else {
            val props = HashMap<String, String>(2)
            props["Error Message"] = "Multi Select design_bottom_sheet is null"
            props["Module"] = "Form"
            ZOHOCreator.addJAnalyticsEvent(12006, props)
        }

    }
}
