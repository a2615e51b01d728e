package com.zoho.creator.ui.form

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.ExpandableHeightListViewConditions
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView

class ZCFieldlLayoutAndroid : LinearLayout {
    var recValue: ZCRecordValue? = null
    private var v: View? = null
    val zcField: ZCField
    val formLayoutType: Int
    val inlineChoiceMaxCount: Int
    var mActivity: AppCompatActivity? = null
    private var scale = 0f

    var bottomSheetDialogFragment: BottomSheetDialogFragment? = null

    companion object {
        /**
         * This is shared by every field layout, so only one tooltip popup is tracked at a time.
         */
        var toolTipPopUpWindow: PopupWindow? = null
    }

    // Shows a multi-choice field either as an inline list or as a bottom-sheet selector.
    fun buildMultiChoiceList(fieldType: ZCFieldType) {
        val editText = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
        val inlineChoiceListView = v!!.findViewById<View>(R.id.inlineChoiceListView) as ExpandableHeightListViewConditions
        val noChoiceAvailableTextView = v!!.findViewById<View>(R.id.no_choice_available_text) as ZCCustomTextView
        val mandatoryAlertViewLayout = v!!.findViewById<View>(R.id.mandatoryAlertView) as LinearLayout
        val fieldValueContainerLayout = v!!.findViewById<View>(R.id.fieldValueContainerLayout) as LinearLayout
        val fieldDispalyNameTextView = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
        val inlineChoiceToolTipViewLayout = v!!.findViewById<View>(R.id.inlineChoiceToolTipViewLayout) as LinearLayout
        val toolTipViewLayout = v!!.findViewById<View>(R.id.toolTipViewLayout) as LinearLayout

        val selChoices = recValue!!.getChoiceValues()
        val allChoices = recValue!!.getChoices()

        // The inline list is used only for non-lookup checkbox fields whose choice count is at
        // most inlineChoiceMaxCount. Every other case falls through to the edit text that opens
        // the bottom sheet.
        if (fieldType == ZCFieldType.CHECKBOXES && !zcField!!.isLookup()
                && (allChoices.size <= inlineChoiceMaxCount)) {

            if (allChoices.size == 0) {
                // choice count is 0
                noChoiceAvailableTextView.visibility = View.VISIBLE
                inlineChoiceListView.visibility = View.GONE
                editText.visibility = View.GONE
            } else if (inlineChoiceListView.adapter != null) {
                // listview already bined with adapter.so we have to add choices and select choice to listview by notifyDataSetChanged().
                noChoiceAvailableTextView.visibility = View.GONE
                inlineChoiceListView.visibility = View.VISIBLE
                editText.visibility = View.GONE
                // Reusing the existing adapter keeps the item click listener, which is attached
                // only when the adapter is first created.
                val adapter = inlineChoiceListView.adapter as MultiChoiceAdapter
                adapter.setZCChoicesAndSelChoice(allChoices, selChoices)
                adapter.notifyDataSetChanged()
            } else {
                noChoiceAvailableTextView.visibility = View.GONE
                inlineChoiceListView.visibility = View.VISIBLE
                editText.visibility = View.GONE
                inlineChoiceListView.setExpanded(true)
                inlineChoiceListView.adapter = MultiChoiceAdapter(null, mActivity, recValue!!.getChoices(),
                        recValue!!.getChoiceValues(), fieldType, true, formLayoutType)

                inlineChoiceListView.setOnItemClickListener { parent, view, position, id ->
                    requestFocus()

                    if (mActivity!!.currentFocus != null) {
                        val mm = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        mm.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
                    }
                    fragment!!.exitFormWithAlert = true
                    val listView = inlineChoiceListView.adapter as MultiChoiceAdapter
                    listView.toggleChecked(position)
                    listView.notifyDataSetChanged()
                    val selectedItems = listView.selectedItems

                    recValue!!.setChoiceValues(selectedItems)
                    // previousRecordValue is updated only outside a rules run, so values changed
                    // by field actions do not overwrite it.
                    if (!fragment!!.isRulesRunning && ZCFieldType.isSingleChoiceField(zcField!!.type)) {
                        zcField!!.previousRecordValue!!.choiceValue = zcField!!.recordValue!!.choiceValue
                    }
                    // isRulesRunning is set for the duration of the field actions and the UI
                    // rebuild, so the rule and rebuild work is not started again while it is in
                    // progress.
                    if (zcField!!.isFieldActionsExists && zcField!!.isConditionField && !fragment!!.isRulesRunning) {
                        fragment!!.isRulesRunning = true
                        zcField!!.executeFieldActions()
                        fragment!!.reBuildUI()
                        fragment!!.isRulesRunning = false
                    }
                    if (zcField!!.descriptiontype == 1) {
                        // When a tooltip is already showing, no second popup is built, but the
                        // user input is still reported.
                        if (toolTipPopUpWindow != null && toolTipPopUpWindow!!.isShowing()) {
                            fragment!!.checkAndCallOnUserInput(zcField)
                            return@setOnItemClickListener
                        }
                        constructToolTipPopupWindow(fieldDispalyNameTextView, true)
                        val handler = Handler()
                        // After 3 seconds this dismisses whichever popup toolTipPopUpWindow holds
                        // at that moment, which may belong to another field.
                        handler.postDelayed({ toolTipPopUpWindow?.dismiss() }, 3000)
                    }
                    fragment!!.checkAndCallOnUserInput(zcField)
                }
            }
            if (zcField!!.descriptiontype == 2) {
                toolTipViewLayout.visibility = View.GONE
                inlineChoiceToolTipViewLayout.visibility = View.VISIBLE
                val inlineChoiceToolTipTextView = inlineChoiceToolTipViewLayout.findViewById<View>(R.id.ToolTipTextView) as ZCCustomTextView
                if (formLayoutType == 3 || formLayoutType == 2) {
                    // This converts 5 dp to pixels, rounded to the nearest pixel. With scale 2.0
                    // the value is 5 * 2.0 + 0.5 = 10.5, which becomes 10 px.
                    inlineChoiceToolTipTextView.setPaddingRelative(
                            (5 * scale + 0.5).toInt(),
                            0, (5 * scale + 0.5).toInt(),
                            (5 * scale + 0.5).toInt()
                    )
                }
                inlineChoiceToolTipTextView.setText(zcField!!.descriptionMessage)
                inlineChoiceToolTipTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
            }
        } else {  // hide the inline list and show editText, which opens the bottom-sheet selector
            noChoiceAvailableTextView.visibility = View.GONE
            inlineChoiceListView.visibility = View.GONE
            editText.visibility = View.VISIBLE
            // If the selector sheet is already open, it is refreshed in place so it shows the
            // current choices. Subform fields re-register this layout first.
            if (bottomSheetDialogFragment != null && bottomSheetDialogFragment!!.isVisible() && bottomSheetDialogFragment is MultiSelectBottomSheetFragment) {

                if (zcField!!.isSubformField()) {
                    ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField!!.fieldName, this)
                }
                (bottomSheetDialogFragment as MultiSelectBottomSheetFragment).refreshChoices()
            }

            val listener = OnClickListener {
                requestFocus()
                val choices = recValue!!.getChoices()

                // Tapping the field clears a visible mandatory alert and the edit text's error
                // tint.
                if (mandatoryAlertViewLayout.visibility == View.VISIBLE) {
                    mandatoryAlertViewLayout.visibility = View.GONE
                    clearColorFiter(editText)
                }

                // choiceValue is stored even when the listener returns early below.
                ZCBaseUtil.setUserObject("choiceValue", recValue)
                if (zcField!!.isSubformField()) {
                    ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField!!.fieldName, this@ZCFieldlLayoutAndroid)
                }
                // Non-lookup, non-multiselect fields with no more than inlineChoiceMaxCount
                // choices never open the bottom sheet.
                if (!zcField!!.isLookup && zcField!!.type != ZCFieldType.MULTISELECT && zcField!!.type != ZCFieldType.USERS_MULTISELECT
                        && choices.size <= inlineChoiceMaxCount) {
                    return@OnClickListener
                }

                ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", fragment)
                // A tap while a sheet is visible does not stack a second one.
                if (bottomSheetDialogFragment != null && bottomSheetDialogFragment!!.isVisible()) {
                    return@OnClickListener
                }
                bottomSheetDialogFragment = MultiSelectBottomSheetFragment(fragment, recValue,
                        formLayoutType)
                bottomSheetDialogFragment!!.show(mActivity!!.getSupportFragmentManager(), bottomSheetTag)
            }

            fieldValueContainerLayout.setOnClickListener(listener)
            editText.setOnClickListener(listener)
            if (zcField!!.descriptiontype == 2) {
                inlineChoiceToolTipViewLayout.visibility = View.GONE
                val normalToolTipTextView = toolTipViewLayout.findViewById<View>(R.id.ToolTipTextView) as ZCCustomTextView
                toolTipViewLayout.visibility = View.VISIBLE
                if (formLayoutType == 3 || formLayoutType == 2) {
                    normalToolTipTextView.setPaddingRelative((5 * scale + 0.5).toInt(),
                            0,
                            (5 * scale + 0.5).toInt(),
                            (5 * scale + 0.5).toInt())
                }
                normalToolTipTextView.setText(zcField!!.descriptionMessage)
                normalToolTipTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
                // In layouts 2 and 3 the tooltip area also opens the selector.
                if (formLayoutType == 2 || formLayoutType == 3) {
                    toolTipViewLayout.setOnClickListener(listener)
                }
            }
        }
    }

    /**
     * The asterisk is an HTML font tag, so the result only shows red when it is rendered as HTML.
     */
    private fun addMandatorySymbolToDisplayName(disPlayName: String): String {
        return disPlayName + "<font color=#ea3030> *</font>"
    }

}
