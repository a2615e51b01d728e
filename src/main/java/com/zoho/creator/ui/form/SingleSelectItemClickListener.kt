/*
 * Handles a tap on a single-select row: it sets the host form's exit-with-alert flag, toggles the
 * row in the adapter and stores the checked choice in the record value. The allow-other choice
 * keeps the sheet open and shows the other-value field; any other choice clears the other value
 * and dismisses the sheet.
 */
package com.zoho.creator.ui.form

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import com.zoho.creator.framework.model.components.report.ZCRecordValue

internal class SingleSelectItemClickListener(private val owner: SingleSelectBottomSheetFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        if (owner.fragment != null) {
            val fragment = owner.fragment
            if (fragment is FormFragment) {
                (fragment as FormFragment).exitFormWithAlert = true
            } else if (fragment is ConnectionFormFragment) {
                (fragment as ConnectionFormFragment).setExitFormWithAlert(true)
            }
        }

        owner.singleSelectAdapter!!.toggleChecked(position)
        owner.selChoice = owner.singleSelectAdapter!!.getCheckedItem()
        // If getCheckedItem returns null, control goes to the else branch, which stores null and
        // dismisses.
        if (owner.selChoice != null && owner.selChoice?.key.equals(ZCRecordValue.allowOtherChoiceKey)) {
            owner.bottomSheetListView!!.addFooterView(owner.otherChoiceFooterLayout)
            owner.recordValue!!.choiceValue = owner.selChoice
            // Carries over any text already in the other-choice field.
            val otherChoiceValue = owner.otherChoiceValueEditText!!.text.toString()
            owner.recordValue!!.otherChoiceValue = otherChoiceValue
            owner.otherChoiceLayout!!.visibility = View.VISIBLE
            val inputManager = owner.mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard work is posted to run 100 ms later, after this click handling returns.
            owner.otherChoiceValueEditText!!.postDelayed(SingleSelectInputMethodRunnable(this, inputManager), 100)
        } else {
            owner.recordValue!!.choiceValue = owner.selChoice
            owner.recordValue!!.otherChoiceValue = null
            owner.dismiss()
        }
    }
}
