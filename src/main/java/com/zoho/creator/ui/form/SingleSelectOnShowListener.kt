/*
 * Sets up the single-select bottom sheet once its dialog is shown: it gets the sheet behavior,
 * sets the peek height, sizes the empty-state and progress layouts and registers a callback with
 * the computed heights. Unlike the multi-select listener, there is no footer to lift. Every step
 * runs inside a try, so any exception is reported as non-fatal and setup stops there.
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

internal class SingleSelectOnShowListener(private val owner: SingleSelectBottomSheetFragment) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        try {
            val dialog = di as BottomSheetDialog
            owner.bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            // A missing container is logged as analytics event 12006 and setup ends early.
            if (owner.bottomSheet == null) {
                val props = HashMap<String, String>(2)
                props["Error Message"] = "Single Select design_bottom_sheet is null"
                props["Module"] = "Form"
                ZOHOCreator.addJAnalyticsEvent(12006, props)
                return
            }
            val bottomSheet = owner.bottomSheet
            owner.behavior = BottomSheetBehavior.from<View>(bottomSheet!!)
            owner.behavior!!.peekHeight = (owner.offset * owner.scale).toInt()
            val totalViewHeight = owner.fragmentView!!.measuredHeight
            val contentViewHeight = owner.contentLayout!!.measuredHeight
            // Peek height minus the space outside contentLayout; a peek of 600, a total of 1000
            // and content of 800 give 400.
            val noChoiceAvailableTextViewLayoutHeight = (owner.offset * owner.scale).toInt() - (totalViewHeight - contentViewHeight)
            owner.noChoiceAvailableLayout!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, noChoiceAvailableTextViewLayoutHeight)
            owner.progressBarLayout!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, noChoiceAvailableTextViewLayoutHeight)

            owner.behavior!!.setBottomSheetCallback(SingleSelectBottomSheetCallback(this, noChoiceAvailableTextViewLayoutHeight, contentViewHeight))

        } catch (e: Exception) {
            ZOHOCreator.addJAnalyticsNonFatelException("SingleSelectBottomSheetFragment.onCreateDialog OnShowlistener onShow", e)
            return
        }
    }
}
