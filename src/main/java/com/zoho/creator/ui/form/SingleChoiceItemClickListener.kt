/*
 * Handles a tap on a row of the inline radio list. It hides the keyboard, checks the tapped row in
 * the SingleSelectAdapter and writes the choice into the field's record value. The "other" choice
 * shows its text box and opens the keyboard on it; any other choice hides the box and clears the
 * other text. The field's actions then run while the fragment's isRulesRunning flag is held, and
 * the user-input callback comes last.
 */
package com.zoho.creator.ui.form

import android.content.Context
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
 * A tap on a choice of an inline radio list (a form's single-choice field): the choice becomes
 * the field's value (the "other" choice opens its text box), the form's rules and the field's
 * scripts run. The form's twin of InlineChoiceItemClickListener.
 */
internal class SingleChoiceItemClickListener(
    private val layout: ZCFieldlLayoutAndroid,
    private val inlineChoiceListView: ExpandableHeightListViewConditions,
    private val allowOtherChoiceEdittext: ZCCustomEditText,
    private val allowOtherChoiceEdittextContainer: LinearLayout,
    private val fieldValueEditText: ZCCustomEditText,
    private val fieldDisplayNameTextView: ZCCustomTextView
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val fragment = layout.fragment
        fragment.exitFormWithAlert = true
        // Focus moves to the field layout first, so no text box keeps the keyboard; if a view
        // still holds focus, the keyboard is hidden from its window.
        layout.requestFocus()
        val activity = layout.mActivity!!
        if (activity.currentFocus != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
        val adapter = inlineChoiceListView.adapter as SingleSelectAdapter
        // toggleChecked always checks the tapped row; a second tap on a checked row keeps it
        // checked.
        adapter.toggleChecked(position)
        val checkedItem = adapter.getCheckedItem()
        val recValue = layout.recValue!!
        if (checkedItem != null && checkedItem.key == ZCRecordValue.allowOtherChoiceKey) {
            allowOtherChoiceEdittext.setText("")
            allowOtherChoiceEdittextContainer.visibility = View.VISIBLE
            fieldValueEditText.setText(checkedItem.value)
            recValue.choiceValue = checkedItem
            // Focus and the keyboard come 100 ms later, after the box has been made visible.
            allowOtherChoiceEdittext.postDelayed({
                allowOtherChoiceEdittext.requestFocus()
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(allowOtherChoiceEdittext, 0)
            }, 100)
        } else {
            allowOtherChoiceEdittextContainer.visibility = View.GONE
            recValue.choiceValue = checkedItem
            recValue.otherChoiceValue = null
            fieldValueEditText.setText(checkedItem?.displayValue ?: "")
        }
        recValue.setChoiceValueChange(true, true)
        // While rules are running, the previous value is left as it was; otherwise it follows each
        // tap.
        if (!fragment.isRulesRunning && ZCFieldType.isSingleChoiceField(layout.zcField.type)) {
            layout.zcField.previousRecordValue?.choiceValue = recValue.choiceValue
        }
        if (layout.zcField.isFieldActionsExists && layout.zcField.isConditionField && !fragment.isRulesRunning) {
            // The flag stays up through the actions and the rebuild. Anything that reaches this
            // listener in the meantime skips both the previous-value sync and the actions.
            fragment.isRulesRunning = true
            layout.zcField.executeFieldActions()
            fragment.reBuildUI()
            fragment.isRulesRunning = false
        }
        // Not called for the "other" choice, whose text box was just cleared and holds nothing
        // typed yet.
        if (checkedItem == null || checkedItem.key != ZCRecordValue.allowOtherChoiceKey) {
            fragment.checkAndCallOnUserInput(layout.zcField)
        }
    }
}
