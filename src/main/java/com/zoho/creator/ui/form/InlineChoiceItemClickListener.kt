/*
 * Handles taps on an inline single-choice list inside a form field layout. Each tap toggles the
 * adapter's checked row and mirrors the result into the layout's record value and the visible
 * field text box. Picking the "other" entry reveals a free-text box instead. The listener then
 * runs the field's actions if the field is a condition field and rebuilds the form, may flash a
 * tooltip, and reports the input. The fragment's isRulesRunning flag keeps the rule steps from
 * running again while a run is already in progress.
 */
package com.zoho.creator.ui.form

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.LinearLayout

import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.ExpandableHeightListViewConditions
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * Owns no state of its own; it only updates the views and the layout passed in.
 */
class InlineChoiceItemClickListener internal constructor(
    private val layout: ConnectionZCFieldLayout,
    private val inlineChoiceListView: ExpandableHeightListViewConditions,
    private val allowOtherChoiceEdittext: ZCCustomEditText,
    private val allowOtherChoiceEdittextContainer: LinearLayout,
    private val fieldValueEditText: ZCCustomEditText,
    private val fieldDisplayNameTextView: ZCCustomTextView
) : AdapterView.OnItemClickListener {

    /**
     * Flags the form so leaving it prompts an alert, since the user has now changed a value.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        this.layout.fragment.setExitFormWithAlert(true)
        this.layout.requestFocus()
        var showToolTip: Boolean
        // The keyboard is hidden only when a view has focus, because the window token comes from
        // that focused view.
        if (this.layout.mActivity!!.currentFocus != null) {
            val inputMethodManager = this.layout.mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(this.layout.mActivity!!.currentFocus!!.windowToken, 0)
        }
        val singleSelectAdapter = this.inlineChoiceListView.adapter as SingleSelectAdapter
        singleSelectAdapter.toggleChecked(position)
        // After the toggle, a null checked item is treated as an empty selection, which clears
        // both values and the text box.
        val checkedItem = singleSelectAdapter.getCheckedItem()
        if (checkedItem != null) {
            // For the "other" entry, the field text shows the item's value rather than its
            // displayValue, and otherChoiceValue is left untouched here.
            if (checkedItem.key == ZCRecordValue.allowOtherChoiceKey) {
                this.allowOtherChoiceEdittext.setText("")
                this.allowOtherChoiceEdittextContainer.visibility = View.VISIBLE
                this.fieldValueEditText.setText(checkedItem.value)
                this.allowOtherChoiceEdittextContainer.clearFocus()
                val inputMethodManager = this.layout.mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Focus the "other" text box and open the keyboard once the container is shown
                this.allowOtherChoiceEdittext.postDelayed({
                    this.allowOtherChoiceEdittext.requestFocus()
                    inputMethodManager.showSoftInput(this.allowOtherChoiceEdittext, 0)
                }, 100)
                this.layout.recValue!!.choiceValue = checkedItem
                showToolTip = false
            } else {
                this.allowOtherChoiceEdittextContainer.visibility = View.GONE
                this.layout.recValue!!.choiceValue = checkedItem
                this.layout.recValue!!.otherChoiceValue = null
                this.fieldValueEditText.setText(checkedItem.displayValue)
                showToolTip = true
            }
        } else {
            this.allowOtherChoiceEdittextContainer.visibility = View.GONE
            this.fieldValueEditText.setText("")
            this.layout.recValue!!.choiceValue = null
            this.layout.recValue!!.otherChoiceValue = null
            showToolTip = true
        }
        // Outside a rules run, the current choice is copied into previousRecordValue.
        if (!this.layout.fragment.isRulesRunning && ZCFieldType.isSingleChoiceField(this.layout.zcField.type)) {
            this.layout.zcField.previousRecordValue!!.choiceValue = this.layout.zcField.recordValue!!.choiceValue
        }
        if (this.layout.zcField.isFieldActionsExists && this.layout.zcField.isConditionField && !this.layout.fragment.isRulesRunning) {
            // The flag is set before executeFieldActions and rebuilding, so any listener they
            // trigger skips both rule blocks; it is cleared afterwards.
            this.layout.fragment.isRulesRunning = true
            this.layout.zcField.executeFieldActions()
            this.layout.fragment.reBuildUI()
            this.layout.fragment.isRulesRunning = false
        }
        // The tooltip is shown only when none is already visible, and it is dismissed after 3000
        // ms.
        if (this.layout.zcField.descriptiontype == 1 && showToolTip) {
            if (ConnectionZCFieldLayout.toolTipPopUpWindow == null || !ConnectionZCFieldLayout.toolTipPopUpWindow!!.isShowing) {
                this.layout.constructToolTipPopupWindow(this.fieldDisplayNameTextView, true)
                Handler().postDelayed({ ConnectionZCFieldLayout.toolTipPopUpWindow!!.dismiss() }, 3000)
            }
        }
        // The input callback is skipped when "other" is the selection.
        if (checkedItem == null || checkedItem.key != ZCRecordValue.allowOtherChoiceKey) {
            this.layout.fragment.checkAndCallOnUserInput(this.layout.zcField)
        }
    }
}
