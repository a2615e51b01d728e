package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.DialogActivity
import com.zoho.creator.ui.base.ExpandableHeightListViewConditions
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView

class ZCFieldlLayoutAndroid : LinearLayout {

    private var scale: Float = 0.toFloat()
    val formLayoutType: Int

    val zcField: ZCField
    private val inlineChoiceMaxCount: Int

    var mActivity: AppCompatActivity? = null

    private var v: View? = null

    var recValue: ZCRecordValue? = null
    var bottomSheetDialogFragment : BottomSheetDialogFragment? = null

    // Builds the single-choice field UI: binds the child views, shows the inline radio
    // list or the bottom sheet, and wires the click handling.
    fun buildSingleChoiceList(fieldType: ZCFieldType) {
        val fieldValueEditText = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
        val allowOtherChoiceContainer = v!!.findViewById<View>(R.id.allowOtherChoiceEdittextContainer) as LinearLayout
        val allowOtherChoiceEditText = v!!.findViewById<View>(R.id.allowOtherChoiceEdittext) as ZCCustomEditText
        val inlineChoiceListView = v!!.findViewById<View>(R.id.inlineChoiceListView) as ExpandableHeightListViewConditions
        val fieldDisplayName = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
        val noChoiceText = v!!.findViewById<View>(R.id.no_choice_available_text) as ZCCustomTextView
        val mandatoryAlertView = v!!.findViewById<View>(R.id.mandatoryAlertView) as LinearLayout
        val fieldValueContainer = v!!.findViewById<View>(R.id.fieldValueContainerLayout) as LinearLayout
        val inlineChoiceToolTipLayout = v!!.findViewById<View>(R.id.inlineChoiceToolTipViewLayout) as LinearLayout
        val toolTipLayout = v!!.findViewById<View>(R.id.toolTipViewLayout) as LinearLayout

        val choiceValueObj = recValue!!.choiceValue
        val zcChoiceValues = recValue!!.choices

        // The inline radio list is used only for a RADIO field that is not a lookup and has at
        // most inlineChoiceMaxCount choices. Zero choices always pass the count check, so an empty
        // radio field shows the no-choice text rather than the picker.
        if (fieldType == ZCFieldType.RADIO && !zcField.isLookup
                && zcChoiceValues.size <= inlineChoiceMaxCount) {
            if (zcChoiceValues.isEmpty()) {

                noChoiceText.visibility = View.VISIBLE
                inlineChoiceListView.visibility = View.GONE
                fieldValueEditText.visibility = View.GONE
            } else {

                // On a rebuild, an existing adapter is refilled with the current choices and
                // selection. The other-choice box and the click listener are set only when the
                // adapter is first created.
                var singleSelectAdapter = inlineChoiceListView.adapter
                if (singleSelectAdapter != null) {
                    noChoiceText.visibility = View.GONE
                    inlineChoiceListView.visibility = View.VISIBLE
                    fieldValueEditText.visibility = View.GONE
                    (singleSelectAdapter as SingleSelectAdapter).setZCChoicesAndSelChoice(zcChoiceValues, choiceValueObj)
                    singleSelectAdapter.notifyDataSetChanged()
                } else {
                    noChoiceText.visibility = View.GONE
                    inlineChoiceListView.visibility = View.VISIBLE
                    fieldValueEditText.visibility = View.GONE

                    singleSelectAdapter = SingleSelectAdapter(mActivity, recValue!!.choices, recValue!!.choiceValue, false, fieldType, true, formLayoutType)

                    inlineChoiceListView.setExpanded(true)
                    inlineChoiceListView.adapter = singleSelectAdapter
                    // With no selected choice, the other-choice box keeps whatever visibility it
                    // already had.
                    if (choiceValueObj != null) {
                        if (choiceValueObj.key == ZCRecordValue.allowOtherChoiceKey) {
                            allowOtherChoiceEditText.setText(recValue!!.otherChoiceValue)
                            allowOtherChoiceContainer.visibility = View.VISIBLE
                        } else {
                            allowOtherChoiceContainer.visibility = View.GONE
                        }
                    }
                    inlineChoiceListView.setOnItemClickListener(SingleChoiceItemClickListener(this, inlineChoiceListView as ExpandableHeightListViewConditions, allowOtherChoiceEditText, allowOtherChoiceContainer, fieldValueEditText, fieldDisplayName))
                }

            }
            if (zcField.descriptiontype == 2) {
                toolTipLayout.visibility = View.GONE
                inlineChoiceToolTipLayout.visibility = View.VISIBLE
                val inlineChoiceTooltipTextView = inlineChoiceToolTipLayout.findViewById<View>(R.id.ToolTipTextView) as ZCCustomTextView

                if (formLayoutType == 3 || formLayoutType == 2) {
                    // Converts 5 dp to pixels, rounding to nearest: a scale of 2.0 gives 10.5,
                    // which becomes 10 px. While scale is still 0, the padding is 0.
                    inlineChoiceTooltipTextView.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }

                inlineChoiceTooltipTextView.text = zcField.descriptionMessage
                inlineChoiceTooltipTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
            }
        } else {
            noChoiceText.visibility = View.GONE
            inlineChoiceListView.visibility = View.GONE
            fieldValueEditText.visibility = View.VISIBLE

            // If the bottom sheet is already open, its choices are refreshed in place so a second
            // sheet is not stacked on top. A subform field re-registers this layout under its
            // field-name key first.
            if(bottomSheetDialogFragment?.isVisible == true && bottomSheetDialogFragment is SingleSelectBottomSheetFragment){
                  if(zcField.isSubformField){
                      ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField.fieldName, this@ZCFieldlLayoutAndroid)
                  }
                  (bottomSheetDialogFragment as SingleSelectBottomSheetFragment).refreshChoices()
            }
            val fieldClickListener = object : OnClickListener {
                @SuppressLint("ResourceAsColor")
                override fun onClick(v: View) {
                    // Focus moves to this layout so the edit text that was focused loses focus
                    // before the keyboard is hidden.
                    this@ZCFieldlLayoutAndroid.requestFocus()
                    val activity = mActivity!!

                    // currentFocus can be null when nothing has focus; the keyboard is hidden only
                    // when there is a focused window token.
                    if (activity.currentFocus != null) {
                        val inputMethodManager: InputMethodManager = activity.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                        inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)

                    }

                    // Tapping the field clears the mandatory alert. The color filter is reset for
                    // every type except DROPDOWN.
                    if (mandatoryAlertView.visibility == View.VISIBLE) {
                        mandatoryAlertView.visibility = View.GONE
                        if (zcField.type != ZCFieldType.DROPDOWN) {
                            clearColorFiter(fieldValueEditText)
                        }
                    }
                    // The picker gets its data through the ZCBaseUtil object store under these
                    // keys, not through intent extras.
                    ZCBaseUtil.setUserObject("choiceValue", recValue)
                    if(zcField.isSubformField){
                        ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField.fieldName, this@ZCFieldlLayoutAndroid)
                    }
                    ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", fragment)

                    // Among external fields, only the ZOHOCRM type opens a screen here; any other
                    // external type does nothing on tap.
                    if (fieldType == ZCFieldType.EXTERNAL_FIELD) {
                        if (zcField.externalFieldType == "ZOHOCRM") {
                            if (zcField.moduleType.equals("users", ignoreCase = true)) {
                                val singleSelectChoiceIntent = Intent(context, SingleSelectChoiceActivity::class.java)
                                singleSelectChoiceIntent.putExtra("ISCRM", true)
                                singleSelectChoiceIntent.putExtra("ISUSERS", true)
                                ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                                singleSelectChoiceIntent.putExtra("formLayout", ZCTheme.getLayoutType())
                                singleSelectChoiceIntent.putExtra("TOOLTIP_TYPE", zcField.descriptiontype)
                                singleSelectChoiceIntent.putExtra("TOOLTIP_MESSAGE", zcField.descriptionMessage)
                                // The request code (17, 16 or 9) is what tells the fragment which
                                // picker the result came from.
                                fragment.startActivityForResult(singleSelectChoiceIntent, 17)
                            } else {
                                // When a value is already chosen, DialogActivity is opened with no
                                // transition animation instead of the choice list.
                                if(recValue!!.choiceValue != null){
                                    val multiSelectLookupIntent = Intent(context, DialogActivity::class.java)
                                    fragment.startActivityForResult(multiSelectLookupIntent, 16)
                                    mActivity!!.overridePendingTransition(0,0)
                                }else{
                                    val singleSelectChoiceIntent = Intent(context, SingleSelectChoiceActivity::class.java)
                                    singleSelectChoiceIntent.putExtra("ISCRM", true)
                                    singleSelectChoiceIntent.putExtra("formLayout", ZCTheme.getLayoutType())
                                    ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                                    singleSelectChoiceIntent.putExtra("TOOLTIP_TYPE", zcField.descriptiontype)
                                    singleSelectChoiceIntent.putExtra("TOOLTIP_MESSAGE", zcField.descriptionMessage)
                                    fragment.startActivityForResult(singleSelectChoiceIntent, 9)
                                }
                            }
                        }
                    } else {
                        ZCBaseUtil.setUserObject("choiceValue", recValue)
                        ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                        // Stops a second tap from opening another sheet while one is showing.
                        if (bottomSheetDialogFragment?.isVisible == true) {
                            return
                        }
                        // Kept in a field so a later rebuild can find the open sheet and refresh
                        // it.
                        bottomSheetDialogFragment = SingleSelectBottomSheetFragment(fragment,  recValue, formLayoutType)
                        bottomSheetDialogFragment!!.show(mActivity!!.supportFragmentManager, bottomSheetTag)

                    }

                }
            }
            // The container and the edit text share one listener, so a tap anywhere on the value
            // area opens the picker.
            fieldValueContainer.setOnClickListener(fieldClickListener)
            fieldValueEditText.setOnClickListener(fieldClickListener)

            if (zcField.descriptiontype == 2) {

                inlineChoiceToolTipLayout.visibility = View.GONE
                toolTipLayout.visibility = View.VISIBLE
                val tooltipTextView = toolTipLayout.findViewById<View>(R.id.ToolTipTextView) as ZCCustomTextView

                if (formLayoutType == 3 || formLayoutType == 2) {
                    tooltipTextView.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }

                tooltipTextView.text = zcField.descriptionMessage
                tooltipTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
                // For layout types 2 and 3, tapping the tooltip also opens the picker.
                if (formLayoutType == 2 || formLayoutType == 3) {
                        toolTipLayout.setOnClickListener(fieldClickListener)
                }
            }
        }
    }

}
