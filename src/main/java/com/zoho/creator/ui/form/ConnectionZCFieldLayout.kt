/*
 * Builds the on-screen view for one connection-form field as a vertical LinearLayout. getInstance
 * creates the layout, runs constructLayout, tags the view with the field name and gives it an id.
 * constructLayout picks a layout resource from the field type (single-line/number/password,
 * checkboxes or dropdown) and from formLayoutType: 2 and 3 use the side-by-side layouts, and any
 * other value uses the top/bottom one. Listeners write user input back into the field's
 * ZCRecordValue and previous record value, and they check the fragment's isRebuildingUI and
 * isRulesRunning flags so that field actions and UI rebuilds do not run inside each other. Choice
 * fields open single- or multi-select bottom sheets, and description tooltips use one popup shared
 * by all instances.
 */
package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomTooltipArrowView
import com.zoho.creator.ui.base.ExpandableHeightListViewConditions
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.interfaces.UIProjectHelper

/**
 * The constructor is private, so callers go through getInstance, which also runs constructLayout.
 * Several members (v, fieldLinearlayout, recValue) are only valid after constructLayout has run.
 */
class ConnectionZCFieldLayout private constructor(fragment: ConnectionFormFragment, zcField: ZCField, formLayoutType: Int) : LinearLayout(fragment.context) {

    /**
     * Choice-count threshold. Checkboxes with more choices than this show a dropdown icon, and
     * non-lookup radio fields with at most this many choices are drawn as an inline list instead
     * of opening a sheet.
     */
    private val inlineChoiceMaxCount = 5
    /**
     * Margin in dp, turned into pixels with scale. measureAndSetFieldValueLayoutMinHeight
     * subtracts it from the display width before working out the label column width.
     */
    private val formCardRightLeftMargin = 18

    /**
     * Screen density, used throughout as px = (dp * scale + 0.5).toInt(). For example, 5 dp at
     * density 2.0 gives 10.5, which becomes 10 px.
     */
    private var scale: Float = 0.toFloat()
    /**
     * Root of the layout inflated in constructLayout. Later lookups in setFieldEnabled and
     * measureAndSetFieldValueLayoutMinHeight call findViewById on it with !!, so they need
     * constructLayout to have assigned it first.
     */
    var v: View? = null
    /**
     * Container found inside v and added as this view's first child. setFieldEnabled reads it back
     * through getChildAt(0), and the tooltip code centres popups using its width.
     */
    var fieldLinearlayout: LinearLayout? = null
    private var fragmentContext: Context? = null
    var mActivity: AppCompatActivity? = null
    /**
     * Both keep -1 unless ZOHOCreator reports a current application, in which case they take its
     * theme colour and the matching cursor drawable.
     */
    var appTheme = -1
    var cursorDrawableId = -1
    /**
     * Hex colour without the leading '#'. Every use prefixes '#' before Color.parseColor, so the
     * string must stay a valid six- or eight-digit hex value.
     */
    var fieldNameColor = "80000000"
    /**
     * Sizes are in sp; they are applied with TypedValue.COMPLEX_UNIT_SP, and only on the
     * top/bottom layout.
     */
    var fieldNameSize = 14
    var fieldNameFont = "normal"
    var fieldNameStyle = 1
    var fieldValueColor = "000000"
    var fieldValueSize = 16
    var fieldValueFont = "normal"
    /**
     * The last bottom sheet opened by this field. Click listeners use it to skip opening a second
     * sheet while one is visible, and a rebuild refreshes it when it is still showing.
     */
    var bottomSheetDialogFragment: BottomSheetDialogFragment? = null
    /**
     * The field's record value, re-read from zcField at the start of each constructLayout. Every
     * text watcher and choice listener writes into this object.
     */
    var recValue: ZCRecordValue? = null
    /**
     * Holds the fragment itself, which the assignment in init shows implements
     * ZCFormMethodsInterface. It hands the current choice values to the fragment before a
     * multi-select sheet opens.
     */
    private var zcFormMethodInterface: ZCFormMethodsInterface? = null
    val zcField: ZCField

    /**
     * The display whose width measureAndSetFieldValueLayoutMinHeight uses to size the label
     * column.
     */
    var defaultDisplay: Display? = null
    val formLayoutType: Int
    val fragment: ConnectionFormFragment

    /**
     * The fragment must already be attached to an AppCompatActivity. A null activity makes the !!
     * on the display lookup throw, and any other activity type makes the cast fail.
     */
    init {
        this.zcField = zcField
        this.formLayoutType = formLayoutType
        this.fragment = fragment

        fragmentContext = fragment.context
        mActivity = fragment.activity as AppCompatActivity?

        val resources = context.resources
        // Density comes from the view's own context resources, which is the fragment's context
        // passed to the LinearLayout constructor.
        scale = resources.displayMetrics.density
        defaultDisplay = mActivity!!.windowManager.defaultDisplay
        zcFormMethodInterface = fragment
    }

    /**
     * Inflates and wires the field's views according to type and formLayoutType, then applies
     * hidden and disabled state. Types other than the three branches add no child view, but still
     * go through setFieldVisiblity and setFieldEnabled.
     */
    @SuppressLint("NewApi")
    private fun constructLayout() {
        // Making the whole field focusable in touch mode lets click and IME-done handlers call
        // requestFocus on it. That pulls focus off the inner edit text, which triggers that edit
        // text's focus-loss handling.
        orientation = LinearLayout.VERTICAL
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        // Re-read on every build so that a rebuild picks up the record value the model currently
        // holds.
        recValue = zcField!!.getRecordValue()
        val layoutInflater = mActivity!!.getLayoutInflater()
        val type = zcField!!.getType()
        var fieldDisplayNameAlignment = Gravity.START
        // Layout type 3 aligns labels to the end; all other types keep the start alignment.
        if (formLayoutType == 3) {
            fieldDisplayNameAlignment = Gravity.END
        }

        val creatorApp = ZOHOCreator.getCurrentApplication()
        if (creatorApp != null) {
            appTheme = creatorApp.themeColor
            cursorDrawableId = ZCFormUtil.getCursorDrawableId(creatorApp.themeColor)
        }
        var fieldName = zcField!!.getDisplayName()
        // Required fields get an HTML asterisk appended, which is why every branch sets the label
        // through Html.fromHtml and not as plain text.
        if (zcField!!.isRequired) {
            fieldName = addMandatorySymbolToDisplayName(fieldName!!)
        }

        when(type) {
            // Text-entry branch: one single-line edit text, whose input type, filters and optional
            // password toggle depend on the exact type.
            ZCFieldType.SINGLE_LINE, ZCFieldType.NUMBER, ZCFieldType.PASSWORD -> {
                val fieldDispalyName: ZCCustomTextView
                // The side-by-side layouts take their label alignment from
                // setGravityForDisplayName. Only the top/bottom layout applies the configured
                // label colour and size.
                if (formLayoutType == 3 || formLayoutType == 2) {
                    val v = layoutInflater.inflate(R.layout.android_singleline_field_layout_left_right, null)
                    this.v = v
                    fieldDispalyName = v.findViewById(R.id.fieldDispalyName)
                    setGravityForDisplayName(fieldDispalyName)
                } else {
                    val v = layoutInflater.inflate(R.layout.android_singleline_field_layout_top_bottom, null)
                    this.v = v
                    fieldDispalyName = v.findViewById(R.id.fieldDispalyName)
                    fieldDispalyName.setTextColor(Color.parseColor("#$fieldNameColor"))
                    fieldDispalyName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldNameSize.toFloat())
                }
                fieldDispalyName.text = Html.fromHtml(fieldName)
                fieldDispalyName.gravity = fieldDisplayNameAlignment
                fieldDispalyName.setTextStyle(ZCCustomTextStyle.BOLD)
                // In side-by-side layouts a long label can wrap to more lines than the value row
                // allows, so the row's minimum height is raised to fit the measured label.
                if (formLayoutType == 3 || formLayoutType == 2) {
                    measureAndSetFieldValueLayoutMinHeight(fieldDispalyName)
                }


                // The container must be read from v before addView at the end of this branch,
                // because setFieldEnabled later expects it as child 0.
                fieldLinearlayout = v!!.findViewById(R.id.linearlayoutForSingleLine)
                val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
                if (formLayoutType == 1) {
                    fieldValueEditText.setTextColor(Color.parseColor("#$fieldValueColor"))
                    fieldValueEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldValueSize.toFloat())
                }

                var mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
                var mandatoryAlertTextView = v!!.findViewById<ZCCustomTextView>(R.id.mandatoryAlertTextView)
                if (formLayoutType == 2 || formLayoutType == 3) {
                    // Side-by-side layouts indent the mandatory alert text by 5 dp on the start,
                    // end and bottom, with no top padding.
                    val padding = (5 * scale + 0.5).toInt()
                    mandatoryAlertTextView.setPaddingRelative(padding, 0, padding, padding)
                }
                fieldValueEditText.setSingleLine(true)
                if (formLayoutType == 1) {
                    fieldValueEditText.setTextColor(Color.parseColor("#$fieldValueColor"))
                    fieldValueEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldValueSize.toFloat())
                }
                val toolTipLayout = v!!.findViewById<LinearLayout>(R.id.ToolTipView)
                // Description type 2 shows the message as static text under the field. Type 1
                // instead uses the popup built in constructToolTipPopupWindow when the edit text
                // gains focus.
                if (zcField!!.descriptiontype == 2) {
                    toolTipLayout.visibility = View.VISIBLE
                    val toolTipTextView = v!!.findViewById<ZCCustomTextView>(R.id.ToolTipTextView)
                    if (formLayoutType == 3 || formLayoutType == 2) {
                        val padding = (5 * scale + 0.5).toInt()
                        toolTipTextView.setPaddingRelative(padding, 0, padding, padding)
                    }
                    toolTipTextView.text = zcField!!.descriptionMessage
                    toolTipTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
                }

                // Adds the focus, IME-action and long-press listeners, and passes in the alert
                // view so that focusing the field can hide it.
                setFieldProperties(fieldValueEditText, mandatoryAlertView)

                // The input type follows the field type. Single-line fields capitalise sentences,
                // number fields allow a sign, and password fields mask their characters.
                if (zcField!!.getType() === ZCFieldType.SINGLE_LINE) {
                    fieldValueEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

                } else if (zcField!!.getType() === ZCFieldType.NUMBER) {
                    fieldValueEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED

                } else if (zcField!!.getType() === ZCFieldType.PASSWORD) {
                    // The scan-input button area doubles as a show/hide toggle for the password.
                    // Its icon text starts as the hide glyph while the text is masked.
                    fieldValueEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    val passwordEditText = fieldValueEditText
                    val scanInputButtonImageView = v!!.findViewById<ZCCustomTextView>(R.id.scanInputButton_ImageView)

                    scanInputButtonImageView.setTextColor(Color.parseColor("#AA000000"))
                    scanInputButtonImageView.text = mActivity!!.resources.getString(R.string.icon_password_hide)
                    scanInputButtonImageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    scanInputButtonImageView.setPaddingRelative(scanInputButtonImageView.paddingLeft,scanInputButtonImageView.paddingTop,scanInputButtonImageView.paddingRight,(6*scale).toInt())

                    val scanInputButtonLayout = v!!.findViewById<LinearLayout>(R.id.scanInputButton)
                    scanInputButtonLayout.visibility = View.VISIBLE
                    scanInputButtonLayout.setOnClickListener(object: View.OnClickListener{
                        override fun onClick(view: View) {
                            // The current state is read back from the icon text. If the icon shows
                            // the show glyph, the handler switches to the hide glyph and masks the
                            // text again. Otherwise it shows the show glyph and removes the
                            // transformation so the plain text is visible. Starting from the hide
                            // glyph, the first tap therefore reveals the text.
                            if (scanInputButtonImageView.text == mActivity!!.resources.getString(R.string.icon_password_show)) {
                                scanInputButtonImageView.setText(mActivity!!.resources.getString(R.string.icon_password_hide))
                                passwordEditText.transformationMethod = PasswordTransformationMethod()
                            } else {
                                scanInputButtonImageView.setText(mActivity!!.resources.getString(R.string.icon_password_show))
                                passwordEditText.transformationMethod = null
                            }
                        }
                    })
                }

                // Number types get decimal or currency digit filters, and other types get a plain
                // length limit.
                setMaxCharInputFilter(fieldValueEditText)

                fieldValueEditText.addTextChangedListener(object : TextWatcher {

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        // Any change, including one made by code, flags the fragment to alert on
                        // exit.
                        fragment.setExitFormWithAlert(true)
                        // The previous record value is updated only outside rule execution. The
                        // safe call skips this when the field has no previous record value.
                        if(!fragment.isRulesRunning) {
                            zcField!!.getPreviousRecordValue()?.setValue(fieldValueEditText.text.toString())
                        }
                        // While the fragment is rebuilding, setText calls on this view must not
                        // overwrite the model, so the record value is updated only from real
                        // edits.
                        if (!fragment.isRebuildingUI) {
                            recValue!!.setValue(s.toString())
                        }
                        // Field actions run only for condition fields that have actions.
                        // isRulesRunning is set before executeFieldActions and reBuildUI, so text
                        // changes fired during the rebuild do not start a nested run. The flag is
                        // cleared once both calls return.
                        if (zcField!!.isFieldActionsExists() && zcField!!.isConditionField() && !fragment.isRebuildingUI && !fragment.isRulesRunning) {
                            fragment.isRulesRunning = true
                            zcField!!.executeFieldActions()
                            fragment.reBuildUI()
                            fragment.isRulesRunning = false
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun afterTextChanged(s: Editable) {
                    }
                })
                // Adds the container as this layout's only child.
                addView(fieldLinearlayout)
            }
            // Checkbox branch: selected values are shown as one comma-joined string, and tapping
            // opens the multi-select bottom sheet.
            ZCFieldType.CHECKBOXES -> {
                val layoutUid: Int
                val fieldDispalyName: ZCCustomTextView

                if (formLayoutType == 2 || formLayoutType == 3) {
                    layoutUid = R.layout.android_choice_field_layout_right_left
                    val v = layoutInflater.inflate(layoutUid, null)
                    this.v = v
                    fieldDispalyName = v.findViewById(R.id.fieldDispalyName)
                    setGravityForDisplayName(fieldDispalyName)
                } else {
                    layoutUid = R.layout.android_choice_field_layout_top_bottom
                    val v = layoutInflater.inflate(layoutUid, null);
                    this.v = v
                    fieldDispalyName = v.findViewById(R.id.fieldDispalyName)
                    fieldDispalyName.setTextColor(Color.parseColor("#$fieldNameColor"))
                    fieldDispalyName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldNameSize.toFloat())
                }

                fieldLinearlayout = v!!.findViewById<LinearLayout>(R.id.linearlayoutForChoiceField)

                fieldDispalyName!!.text = Html.fromHtml(fieldName);
                fieldDispalyName.gravity = fieldDisplayNameAlignment
                fieldDispalyName.setTextStyle(ZCCustomTextStyle.BOLD)
                if (formLayoutType == 2 || formLayoutType == 3) {
                    measureAndSetFieldValueLayoutMinHeight(fieldDispalyName)
                }
                val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
                if (formLayoutType == 1) {
                    fieldValueEditText.setTextColor(Color.parseColor("#$fieldValueColor"))
                    fieldValueEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldValueSize.toFloat())
                }
                // The value edit text is display-only. Because it cannot take focus, taps reach
                // the click listener set at the end of the branch instead of opening the keyboard.
                fieldValueEditText.isCursorVisible = false
                fieldValueEditText.isFocusable = false
                fieldValueEditText.isClickable = false

                if (formLayoutType == 2 || formLayoutType == 3) {
                    // The hint is the localised "select" label wrapped in hyphens.
                    fieldValueEditText.hint = "-" + mActivity!!.resources.getString(R.string.ui_label_select) + "-"
                } else {
                    fieldValueEditText.hint = "-" + mActivity!!.resources.getString(R.string.ui_label_select) + "-"
                }

                val dropDownIconLayout = v!!.findViewById<LinearLayout>(R.id.dropdownIconLayout)

                // Extra end padding that keeps text clear of the dropdown icon. At density 3.0, 15
                // * 3 + 0.5 = 45.5, which becomes 45 px.
                val drawablePadding = (15 * scale + 0.5).toInt()
                val paddingRight = fieldValueEditText.getPaddingRight()
                val paddingLeft = fieldValueEditText.getPaddingLeft()
                val paddingTop = fieldValueEditText.getPaddingTop()
                val paddingBottom = fieldValueEditText.getPaddingBottom()

                // For this branch the icon and extra padding appear when there are more choices
                // than inlineChoiceMaxCount, so 6 or more with the value 5. Otherwise the text is
                // cleared, and the code below refills it from the selected values.
                if (zcField!!.getType() !== ZCFieldType.CHECKBOXES && recValue!!.getChoices()!!.size > 0) {
                    fieldValueEditText.setPaddingRelative(paddingLeft, paddingTop, paddingRight + drawablePadding, paddingBottom)
                    dropDownIconLayout.visibility = View.VISIBLE
                } else if (recValue!!.getChoices()!!.size > inlineChoiceMaxCount) {
                    fieldValueEditText.setPaddingRelative(paddingLeft, paddingTop, paddingRight + drawablePadding, paddingBottom)
                    dropDownIconLayout.visibility = View.VISIBLE
                } else {
                    fieldValueEditText.setText("")
                }

                if (formLayoutType == 2 || formLayoutType == 3) {
                    // getPaddingRight is read after the padding change above, so the loader's end
                    // padding includes the icon padding whenever the icon is shown, plus 8 dp.
                    val paddingRightExecutionLoader = fieldValueEditText.getPaddingRight() + (8 * scale + 0.5f).toInt()
                    val executionLoaderLayout = v!!.findViewById<LinearLayout>(R.id.fieldExecutionLoader)
                    executionLoaderLayout.setPaddingRelative(0, 0, paddingRightExecutionLoader, 0)
                }

                // Builds the display text from the selected values. ["Red", "Blue"] becomes "Red,
                // Blue", and a single value is shown as is. With no selection, the text stays as
                // set above.
                var values = ""
                val recordValues = recValue!!.getChoiceValues()
                if (recordValues.size === 1) {
                    fieldValueEditText.setText(recordValues.get(0).getDisplayValue())
                } else if (recordValues.size > 1) {
                    for (i in recordValues.indices) {
                        if (i == 0) {
                            values = recordValues.get(i).getDisplayValue()
                        } else {
                            values += ", " + recordValues.get(i).getDisplayValue()
                        }
                    }
                    fieldValueEditText.setText(values)
                }

                var mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
                val mandatoryAlertTextView = v!!.findViewById<ZCCustomTextView>(R.id.mandatoryAlertTextView)
                if (formLayoutType == 2 || formLayoutType == 3) {
                    val padding = (5 * scale + 0.5).toInt()
                    mandatoryAlertTextView.setPaddingRelative(padding, 0, padding, padding)
                }

                // Taps on this container and on the edit text share the same listener, so the
                // whole value area opens the sheet.
                val viewToShowOnClick = v!!.findViewById<LinearLayout>(R.id.fieldValueContainerLayout)
                val inlineChoiceListview = v!!.findViewById<ExpandableHeightListViewConditions>(R.id.inlineChoiceListView)
                val noElementAvailableText = v!!.findViewById<ZCCustomTextView>(R.id.no_choice_available_text)
                var fieldDivider:View ?= null
                if(formLayoutType == 1){
                    fieldDivider = v!!.findViewById<View>(R.id.field_divider)
                }
                val inlineChoices = recValue!!.getChoices()

                // Checkboxes never use the inline list. The divider only exists in layout type 1,
                // which is why its !! is guarded by the same check used when looking it up.
                inlineChoiceListview.visibility = View.GONE
                if(formLayoutType == 1){
                    fieldDivider!!.visibility = View.GONE
                }
                fieldValueEditText.visibility = View.VISIBLE

                // During a rebuild, a multi-select sheet that is still visible is told to refresh
                // its choices. For subform fields, this new layout object is first stored under
                // the per-field key.
                if (bottomSheetDialogFragment != null) {
                    if (bottomSheetDialogFragment!!.isVisible() && bottomSheetDialogFragment is MultiSelectBottomSheetFragment) {
                        if (zcField!!.isSubformField()) {
                            ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField!!.getFieldName(), this)
                        }
                        (bottomSheetDialogFragment as MultiSelectBottomSheetFragment).refreshChoices()
                    }
                }

                // Opens the multi-select sheet. State reaches the sheet through ZCBaseUtil user
                // objects and setTempChoices, so these are all set before the sheet is created.
                val onClickListener = object :View.OnClickListener{
                    override fun onClick(view: View) {
                        // Takes focus away from any edit text in the form before the sheet
                        // appears.
                        this@ConnectionZCFieldLayout.requestFocus()
                        // Hides a showing mandatory alert and clears the edit text's error tint
                        // (the tint is cleared only in layout type 1).
                        if (mandatoryAlertView.getVisibility() == View.VISIBLE) {
                            mandatoryAlertView.setVisibility(View.GONE)
                            clearColorFiter(fieldValueEditText)
                        }
                        ZCBaseUtil.setUserObject("choiceValue", recValue)
                        zcFormMethodInterface!!.setTempChoices(recValue!!.getChoiceValues())

                        // Subform fields register this layout under "CHOICE_FIELD_UI_OBJECT" plus
                        // the field name, the same key used in the refresh path above.
                        if (zcField!!.isSubformField()) {
                            ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField!!.getFieldName(), this@ConnectionZCFieldLayout)
                        }
                        ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                        ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", fragment)
                        // A second tap while the sheet is visible returns without opening another
                        // one. The user objects above have already been updated by then.
                        if (bottomSheetDialogFragment != null && bottomSheetDialogFragment!!.isVisible()) {
                            return
                        }
                        // Each open creates a new sheet from the fragment's application,
                        // connection and connection form.
                        bottomSheetDialogFragment = MultiSelectBottomSheetFragment(fragment, recValue, formLayoutType,fragment.zcApplication,fragment.zcConnection,fragment.zcConnectionForm)
                        bottomSheetDialogFragment!!.show(mActivity!!.getSupportFragmentManager(), bottomSheetDialogFragment!!.getTag())
                    }
                }

                // In side-by-side layouts the description tooltip below the field is also tappable
                // and opens the same sheet.
                if (zcField!!.getDescriptiontype() == 2) {
                    val toolTipLayout = v!!.findViewById<LinearLayout>(R.id.toolTipViewLayout)
                    val toolTipTextView = toolTipLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView);
                    toolTipLayout.visibility = View.VISIBLE;
                    if (formLayoutType == 3 || formLayoutType == 2) {
                        val padding = (5 * scale + 0.5).toInt()
                        toolTipTextView.setPaddingRelative(padding, 0, padding, padding)
                    }
                    toolTipTextView.text = zcField!!.getDescriptionMessage()
                    toolTipTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
                    if (formLayoutType == 2 || formLayoutType == 3) {
                        toolTipLayout.setOnClickListener(onClickListener)
                    }
                }
                viewToShowOnClick.setOnClickListener(onClickListener)
                fieldValueEditText.setOnClickListener(onClickListener)
                addView(fieldLinearlayout)
            }

            // Dropdown branch: shows the selected choice, supports the "other" choice with its own
            // text box, and opens the single-select sheet. It also holds the inline radio-list
            // path.
            ZCFieldType.DROPDOWN-> {
                val layoutUid: Int
                val fieldDispalyName: ZCCustomTextView

                if (formLayoutType == 2 || formLayoutType == 3) {
                    layoutUid = R.layout.android_choice_field_layout_right_left
                    val v = layoutInflater.inflate(layoutUid, null);
                    this.v = v
                    fieldDispalyName = v.findViewById(R.id.fieldDispalyName)
                    setGravityForDisplayName(fieldDispalyName)
                } else {
                    layoutUid = R.layout.android_choice_field_layout_top_bottom
                    val v = layoutInflater.inflate(layoutUid, null);
                    this.v = v
                    fieldDispalyName = v.findViewById(R.id.fieldDispalyName)
                    fieldDispalyName!!.setTextColor(Color.parseColor("#$fieldNameColor"))
                    fieldDispalyName!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldNameSize.toFloat())
                }

                fieldDispalyName!!.gravity = fieldDisplayNameAlignment
                fieldDispalyName!!.text = Html.fromHtml(fieldName)
                fieldDispalyName!!.setTextStyle(ZCCustomTextStyle.BOLD)
                if (formLayoutType == 2 || formLayoutType == 3) {
                    measureAndSetFieldValueLayoutMinHeight(fieldDispalyName)
                }

                fieldLinearlayout = v!!.findViewById<LinearLayout>(R.id.linearlayoutForChoiceField)
                val choices = recValue!!.getChoices()

                var fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
                if (formLayoutType == 1) {
                    fieldValueEditText!!.setTextColor(Color.parseColor("#" + fieldValueColor));
                    fieldValueEditText!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, fieldValueSize.toFloat());
                }
                fieldValueEditText.isCursorVisible = false;
                fieldValueEditText.isFocusable = false;
                fieldValueEditText.isClickable = false;
                if (formLayoutType == 2 || formLayoutType == 3) {
                    fieldValueEditText.hint = "-" + mActivity!!.resources.getString(R.string.ui_label_select) + "-";
                } else {
                    fieldValueEditText.hint = "-" + mActivity!!.resources.getString(R.string.ui_label_select) + "-";
                }
                val dropDownIconLayout = v!!.findViewById<LinearLayout>(R.id.dropdownIconLayout)

                val drawablePadding = (15 * scale + 0.5).toInt();
                val paddingRight = fieldValueEditText.getPaddingRight();
                val paddingLeft = fieldValueEditText.getPaddingLeft();
                val paddingTop = fieldValueEditText.getPaddingTop();
                val paddingBottom = fieldValueEditText.getPaddingBottom();

                // && binds tighter than ||. Here type is DROPDOWN, so the icon and extra padding
                // appear whenever there is at least one choice. With zero choices the text is
                // cleared instead.
                if (type !== ZCFieldType.RADIO && choices.size > 0 || choices.size > inlineChoiceMaxCount) {
                    fieldValueEditText!!.setPaddingRelative(paddingLeft, paddingTop, paddingRight + drawablePadding, paddingBottom);
                    dropDownIconLayout!!.visibility = View.VISIBLE;
                } else {
                    fieldValueEditText!!.setText("");
                }

                var mandatoryAlertView = v!!.findViewById<LinearLayout>(R.id.mandatoryAlertView)
                val mandatoryAlertTextView = v!!.findViewById<ZCCustomTextView>(R.id.mandatoryAlertTextView)
                if (formLayoutType == 2 || formLayoutType == 3) {
                    val padding = (5 * scale + 0.5).toInt()
                    mandatoryAlertTextView.setPaddingRelative(padding, 0, padding, padding)
                }

                val viewToShowOnClick = v!!.findViewById<LinearLayout>(R.id.fieldValueContainerLayout)
                val inlineChoiceListview = v!!.findViewById<ExpandableHeightListViewConditions>(R.id.inlineChoiceListView)
                val noElementAvailableText = v!!.findViewById<ZCCustomTextView>(R.id.no_choice_available_text)
                var fieldDivider:View ?= null
                if(formLayoutType == 1){
                    fieldDivider = v!!.findViewById<View>(R.id.field_divider)
                }

                // Text box for the "allow other" choice. It gets the focus, editor and long-press
                // listeners from setFieldProperties, while the display-only value edit text does
                // not.
                var allowOtherChoiceEditTextContainer= v!!.findViewById<LinearLayout>(R.id.allowOtherChoiceEdittextContainer)
                val allowOtherChoiceEditText = v!!.findViewById<ZCCustomEditText>(R.id.allowOtherChoiceEdittext)
                allowOtherChoiceEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                allowOtherChoiceEditText.setSingleLine(true)
                setFieldProperties(allowOtherChoiceEditText, mandatoryAlertView)

                // Opens the single-select sheet after hiding the soft keyboard, clearing a visible
                // mandatory alert and storing the user objects the sheet reads.
                val onClickListener = object :View.OnClickListener{
                    override fun onClick(view: View) {
                            this@ConnectionZCFieldLayout.requestFocus()
                            var choices: List<ZCChoice>? = null
                            choices = recValue!!.getChoices()
                            // The keyboard is hidden using the window token of whichever view
                            // currently has focus, if any.
                            if (mActivity!!.getCurrentFocus() != null) {
                                val inputMethodManager = mActivity!!.getApplication().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                                inputMethodManager.hideSoftInputFromWindow(mActivity!!.getCurrentFocus()!!.getWindowToken(), 0)
                            }
                            if (mandatoryAlertView.getVisibility() == View.VISIBLE) {
                                mandatoryAlertView.setVisibility(View.GONE)
                                // The error tint is kept for dropdown fields. In this branch the
                                // type is DROPDOWN, so only the alert view is hidden.
                                if (zcField!!.getType() !== ZCFieldType.DROPDOWN) {
                                   clearColorFiter(fieldValueEditText)
                                }
                            }
                            ZCBaseUtil.setUserObject("choiceValue", recValue)
                            if (zcField!!.isSubformField()) {
                                ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField!!.getFieldName(), this@ConnectionZCFieldLayout)
                            }
                            ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", fragment)

                            ZCBaseUtil.setUserObject("choiceValue", recValue)
                            ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)

                            // Same visible-sheet guard as the multi-select path: no second sheet,
                            // but the user objects are already updated.
                            if (bottomSheetDialogFragment != null && bottomSheetDialogFragment!!.isVisible()) {
                                return
                            }
                            bottomSheetDialogFragment = SingleSelectBottomSheetFragment(fragment, recValue, formLayoutType,fragment.zcApplication,fragment.zcConnection,fragment.zcConnectionForm)
                            bottomSheetDialogFragment!!.show(mActivity!!.getSupportFragmentManager(), bottomSheetDialogFragment!!.getTag())
                    }
                }

                // The inline list applies only to non-lookup radio fields with at most
                // inlineChoiceMaxCount choices. In that case the value edit text is hidden and
                // choices are picked directly in the list.
                if (type === ZCFieldType.RADIO && !zcField!!.isLookup() && choices.size <= inlineChoiceMaxCount) {
                    inlineChoiceListview.visibility = View.VISIBLE
                    val inlineListViewLayoutParams = inlineChoiceListview.layoutParams as LinearLayout.LayoutParams
                    if (formLayoutType == 1) {
                        // Layout type 1 shifts the list 5 dp outward with a negative margin, and
                        // the other types indent it by 5 dp. marginStart is set as well on API 17
                        // and later so right-to-left layouts use the same offset.
                        val leftMargin = ZCBaseUtil.dp2px(-5, context)
                        inlineListViewLayoutParams.setMargins(leftMargin, 0, 0, 0)

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            inlineListViewLayoutParams.marginStart = ZCBaseUtil.dp2px(-5, context)
                        }
                    } else {
                        val leftMargin = ZCBaseUtil.dp2px(5, context)
                        inlineListViewLayoutParams.setMargins(leftMargin, 0, 0, 0)

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            inlineListViewLayoutParams.marginStart = ZCBaseUtil.dp2px(5, context)
                        }
                    }
                    fieldValueEditText.visibility = View.GONE

                    // With zero choices the "no choice available" text replaces the list.
                    if (choices.size == 0) {
                        noElementAvailableText.visibility = View.VISIBLE
                        inlineChoiceListview.visibility = View.GONE
                    } else {
                        noElementAvailableText.visibility = View.GONE
                        inlineChoiceListview.visibility = View.VISIBLE
                        val singleSelectionAdapter = SingleSelectAdapter(mActivity, recValue!!.getChoices(), recValue!!.getChoiceValue(),false, type, true, formLayoutType)
                        inlineChoiceListview.isExpanded = true
                        inlineChoiceListview.setAdapter(singleSelectionAdapter)
                        // If the stored choice is the "allow other" key, the other text box is
                        // shown pre-filled with the saved other value. Any other selection hides
                        // it.
                        if(recValue!!.getChoiceValue()!=null) {
                            if (recValue!!.getChoiceValue()!!.getKey() == ZCRecordValue.getAllowOtherChoiceKey()) {
                                allowOtherChoiceEditText.setText(recValue!!.getOtherChoiceValue())
                                allowOtherChoiceEditTextContainer.visibility = View.VISIBLE
                            }else{
                                allowOtherChoiceEditTextContainer.visibility = View.GONE
                            }
                        }
                    }
                    // The item listener updates the record value directly from the tapped choice;
                    // see constructLayoutItemClickListener.
                    val onItemClickListener = constructLayoutItemClickListener(this, inlineChoiceListview, allowOtherChoiceEditText,allowOtherChoiceEditTextContainer, fieldValueEditText,fieldDispalyName)
                    inlineChoiceListview.setOnItemClickListener(onItemClickListener)

                    if (zcField!!.getDescriptiontype() == 2) {
                        val toolTipLayout = v!!.findViewById<LinearLayout>(R.id.inlineChoiceToolTipViewLayout)
                        val toolTipTextView = toolTipLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView);
                        toolTipLayout.visibility = View.VISIBLE;
                        if (formLayoutType == 3 || formLayoutType == 2) {
                            val padding = (5 * scale + 0.5).toInt()
                            toolTipTextView.setPaddingRelative(padding, 0, padding, padding)
                        }
                        toolTipTextView.text = zcField!!.getDescriptionMessage()
                        toolTipTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
                    }
                } else {
                    // Dropdown style: the inline list is hidden and the value edit text with its
                    // click listener opens the sheet.
                    inlineChoiceListview.visibility = View.GONE
                    if(formLayoutType == 1){
                        fieldDivider!!.visibility = View.GONE
                    }
                    fieldValueEditText.visibility = View.VISIBLE

                    // A single-select sheet still visible during a rebuild is refreshed,
                    // re-registering this layout for subform fields first.
                    if (bottomSheetDialogFragment != null) {
                        if (bottomSheetDialogFragment!!.isVisible() && bottomSheetDialogFragment is SingleSelectBottomSheetFragment) {
                            if (zcField!!.isSubformField()) {
                                ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField!!.getFieldName(), this)
                            }
                            (bottomSheetDialogFragment as SingleSelectBottomSheetFragment).refreshChoices()
                        }
                    }
                    viewToShowOnClick.setOnClickListener(onClickListener)
                    fieldValueEditText.setOnClickListener(onClickListener)

                    if (zcField!!.getDescriptiontype() == 2) {
                        val toolTipLayout = v!!.findViewById<LinearLayout>(R.id.toolTipViewLayout)
                        val toolTipTextView = toolTipLayout.findViewById<ZCCustomTextView>(R.id.ToolTipTextView);
                        toolTipLayout.visibility = View.VISIBLE;
                        if (formLayoutType == 3 || formLayoutType == 2) {
                            val padding = (5 * scale + 0.5).toInt()
                            toolTipTextView.setPaddingRelative(padding, 0, padding, padding)
                        }
                        toolTipTextView.text = zcField!!.getDescriptionMessage()
                        toolTipTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
                        if (formLayoutType == 2 || formLayoutType == 3) {
                            toolTipLayout.setOnClickListener(onClickListener)
                        }
                    }
                }

                // Text typed into the "other" box is saved as the record's other-choice value
                // after every change, and the form is flagged to alert on exit.
                allowOtherChoiceEditText.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        fragment.setExitFormWithAlert(true)
                    }
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }
                    override fun afterTextChanged(s: Editable) {
                        recValue!!.setOtherChoiceValue(s.toString())
                    }
                })

                // Restores the displayed value for non-lookup, non-external fields that have a
                // stored choice.
                if (recValue!!.getChoiceValue() != null && !zcField!!.isLookup() && zcField!!.getType() !== ZCFieldType.EXTERNAL_FIELD) {

                    // For the "other" key, inline radio fields show the other box next to the
                    // choice. Dropdown style puts the other text straight into the value field and
                    // keeps the box hidden.
                    if (recValue!!.getChoiceValue()!!.getKey() == ZCRecordValue.getAllowOtherChoiceKey()) {
                        if (zcField!!.getType() === ZCFieldType.RADIO && recValue!!.getChoices().size <= inlineChoiceMaxCount) {
                            fieldValueEditText.setText(recValue!!.getChoiceValue()!!.getValue())
                            allowOtherChoiceEditTextContainer.visibility = View.VISIBLE
                            allowOtherChoiceEditText.setText(recValue!!.getOtherChoiceValue())
                        } else {
                            fieldValueEditText.setText(recValue!!.getOtherChoiceValue())
                            allowOtherChoiceEditText.setText(recValue!!.getOtherChoiceValue())
                            allowOtherChoiceEditTextContainer.visibility = View.GONE
                        }
                    } else {
                        // The stored display value is shown only if its key still matches one of
                        // the current choices. If a stored key "k2" is no longer in the list, the
                        // text keeps what was set earlier (empty, with the hint showing).
                        val recKey: String? = recValue!!.getChoiceValue()!!.getKey()
                        val recChoiceValue: String? = recValue!!.getChoiceValue()!!.getDisplayValue()
                        // Lookup and users fields show the stored display value without checking
                        // it against the choices.
                        if(!zcField!!.isLookup() && zcField!!.getType()!=ZCFieldType.USERS) {
                            for (i in choices.indices) {
                                if (choices[i] != null) {
                                    if (choices[i].getKey().equals(recKey)) {
                                        fieldValueEditText.setText(recChoiceValue)
                                        break
                                    }
                                }
                            }
                        }else{
                            fieldValueEditText.setText(recChoiceValue)
                        }
                    }
                } else if(recValue!!.getChoiceValue() != null) {
                    // Lookup and external fields show the display value directly. When the
                    // underlying value is empty, the hint is cleared as well so the field looks
                    // blank.
                    fieldValueEditText.setText(recValue!!.getChoiceValue()!!.getDisplayValue())
                    if (recValue!!.getChoiceValue()!!.getValue().length == 0) {
                        fieldValueEditText.hint = ""
                    }
                }
                addView(fieldLinearlayout)
            }
            else -> {}
        }
        // Runs after every branch, so hidden and disabled flags apply even to types that built no
        // child view.
        setFieldVisiblity(zcField)
        if (zcField!!.isDisabled) {
            setFieldEnabled(false)
        } else {
            setFieldEnabled(true)
        }
    }

    /**
     * Builds the item click listener for the inline single choice list.
     */
    private fun constructLayoutItemClickListener(refFormField: ConnectionZCFieldLayout,lv: ExpandableHeightListViewConditions, allowOtherChoiceEditText: ZCCustomEditText, allowOtherChoiceEditTextContainer: LinearLayout, fieldValueEditText: ZCCustomEditText?, fieldDisplayName: ZCCustomTextView): AdapterView.OnItemClickListener? {

        // Each tap writes the tapped choice's key, value and display value into both the record's
        // choice value and the record itself. It then fixes the other-choice box and, outside
        // rebuilds and rules, updates the previous value and raises the change flag. The list's
        // adapter must be a SingleSelectAdapter, and the record must already hold a non-null
        // choice value.
        var onItemClickListener: AdapterView.OnItemClickListener ?= null
         onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                val singleSelectionAdapter = lv.getAdapter() as SingleSelectAdapter
                var choice = singleSelectionAdapter.getItem(pos)
                // Radio fields drop all stored choice values first, so only the tapped choice
                // remains.
                if (zcField!!.getType() === ZCFieldType.RADIO) {
                    recValue!!.removeAllChoiceValue()
                }
                // Outside rebuilds and rules, the previous record value first receives a choice
                // rebuilt from the current choice's map, taken before the tapped choice is
                // written.
                if (!fragment.isRebuildingUI&& !fragment.isRulesRunning) {
                    zcField!!.getPreviousRecordValue()!!.setChoiceValue(ZCRecordValue.getChoiceValue(recValue!!.getChoiceValue()!!.toMap()))
                }
                // Moves the adapter's selection marker to the tapped row.
                singleSelectionAdapter!!.setSelectedItem(pos)
                if (zcField!!.getType() === ZCFieldType.RADIO) {
                    // Picking a normal choice clears any text typed for "other" and stores an
                    // empty other value, so an old other entry does not stay attached to the
                    // record.
                    if(choice.getKey()!= ZCRecordValue.getAllowOtherChoiceKey()) {
                        recValue!!.getChoiceValue()!!.setKey(choice.getKey())
                        recValue!!.getChoiceValue()!!.setValue(choice.getValue())
                        recValue!!.getChoiceValue()!!.setDisplayValue(choice.getDisplayValue())
                        recValue!!.setValue(choice.getValue())
                        recValue!!.setDisplayValue(choice.getDisplayValue())
                        if(allowOtherChoiceEditText.text.length!=0){//for focusing tool tip view
                            allowOtherChoiceEditText.text.clear()
                        }
                        recValue!!.setOtherChoiceValue("")
                        allowOtherChoiceEditTextContainer.visibility = View.GONE

                    }else{
                        // Picking the "other" choice shows its text box. If the box already has
                        // text, that text becomes both the other value and the shown value;
                        // otherwise the shown value is cleared.
                        recValue!!.getChoiceValue()!!.setKey(choice.getKey())
                        recValue!!.getChoiceValue()!!.setValue(choice.getValue())
                        recValue!!.getChoiceValue()!!.setDisplayValue(choice.getDisplayValue())
                        recValue!!.setValue(choice.getValue())
                        recValue!!.setDisplayValue(choice.getDisplayValue())
                        allowOtherChoiceEditTextContainer.visibility = View.VISIBLE
                        if(allowOtherChoiceEditText.text.toString()!=""){
                            recValue!!.setOtherChoiceValue(allowOtherChoiceEditText.text.toString())
                            fieldValueEditText!!.setText(allowOtherChoiceEditText.text.toString())
                        }else fieldValueEditText!!.setText("")

                    }
                } else {
                    // The non-radio path repeats the same updates, except that existing choice
                    // values are not removed first.
                    if(choice.getKey()!= ZCRecordValue.getAllowOtherChoiceKey()) {
                        recValue!!.getChoiceValue()!!.setKey(choice.getKey())
                        recValue!!.getChoiceValue()!!.setValue(choice.getValue())
                        recValue!!.getChoiceValue()!!.setDisplayValue(choice.getDisplayValue())
                        recValue!!.setValue(choice.getValue())
                        recValue!!.setDisplayValue(choice.getDisplayValue())
                        if(allowOtherChoiceEditText.text.length!=0){//for focusing tool tip view
                            allowOtherChoiceEditText.text.clear()
                        }
                        recValue!!.setOtherChoiceValue("")
                        allowOtherChoiceEditTextContainer.visibility = View.GONE
                    }else{
                        recValue!!.getChoiceValue()!!.setKey(choice.getKey())
                        recValue!!.getChoiceValue()!!.setValue(choice.getValue())
                        recValue!!.getChoiceValue()!!.setDisplayValue(choice.getDisplayValue())
                        recValue!!.setValue(choice.getValue())
                        recValue!!.setDisplayValue(choice.getDisplayValue())

                        allowOtherChoiceEditTextContainer.visibility = View.VISIBLE
                        if(allowOtherChoiceEditText.text.toString()!=""){
                            recValue!!.setOtherChoiceValue(allowOtherChoiceEditText.text.toString())
                            fieldValueEditText!!.setText(allowOtherChoiceEditText.text.toString())
                        }else fieldValueEditText!!.setText("")
                    }
                }
                // After the update, the previous value is set to the new choice and the record is
                // marked as changed. Both steps are skipped during rebuilds and rule runs.
                if (!refFormField.fragment.isRebuildingUI&&!refFormField.fragment.isRulesRunning) {
                    zcField!!.getPreviousRecordValue()!!.setChoiceValue(ZCRecordValue.getChoiceValue(recValue!!.getChoiceValue()!!.toMap()))
                    recValue!!.setChoiceValueChange(true, false);
                }

                choice= recValue!!.getChoiceValue()!!
                // If the label currently shows the "no choice selected" text and the new choice's
                // display value differs from it, the label is hidden. On API 17 and later, the
                // value field's background tint is also removed and the background re-applied.
                if(fieldDisplayName.text.equals(mActivity!!.getResources().getString(R.string.no_choice_selected))){
                    if(!choice.getDisplayValue()!!.equals(mActivity!!.getResources().getString(R.string.no_choice_selected))) {
                        fieldDisplayName.visibility = View.GONE
                        if(fieldValueEditText!=null && fieldValueEditText.background!=null && Build.VERSION.SDK_INT>16) {
                            fieldValueEditText.background.clearColorFilter()
                            fieldValueEditText.setBackground(fieldValueEditText.background)
                        }
                    }
                }
            }
        }
        return onItemClickListener
    }
    /**
     * Appends a coloured asterisk as an HTML font tag. "Name" becomes "Name<font color=#ea3030>
     * *</font>", which Html.fromHtml then renders.
     */
    private fun addMandatorySymbolToDisplayName(displayName: String): String {
        return displayName + "<font color=#ea3030> *</font>"
    }

    /**
     * Layout type 2 puts the label at the start and any other type at the end, through both layout
     * gravity and text alignment. The label's layout params must be LinearLayout.LayoutParams for
     * the cast to succeed.
     */
    @SuppressLint("NewApi")
    private fun setGravityForDisplayName(fieldDisplayName: ZCCustomTextView){
        val fieldDisplayNameLayoutParams = fieldDisplayName.layoutParams as LinearLayout.LayoutParams
        if (formLayoutType == 2) {
            fieldDisplayNameLayoutParams.gravity = Gravity.START
            fieldDisplayName.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        } else {
            fieldDisplayNameLayoutParams.gravity = Gravity.END
            fieldDisplayName.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
        }

    }
    /**
     * The label is measured against 40% of the display width minus the card margin. With a 1080 px
     * display at density 3.0, 18 dp is 54 px, so (1080 - 54) * 0.4 = 410.4, giving 410 px AT_MOST.
     * If the measured height exceeds 48 dp (144 px here), fieldLayout's minimum height is raised
     * to it. v must already be inflated.
     */
    private fun measureAndSetFieldValueLayoutMinHeight(fieldDisplayName: ZCCustomTextView){
        var widthMeasureSpec = MeasureSpec.makeMeasureSpec(((defaultDisplay!!.width - ((formCardRightLeftMargin * scale + 0.5f).toInt())) * 0.4).toInt(), MeasureSpec.AT_MOST)
        fieldDisplayName!!.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED))
        var height = fieldDisplayName!!.getMeasuredHeight()
        var minHeight = (48 * scale + 0.5f).toInt()
        val fieldLayout = v!!.findViewById<LinearLayout>(R.id.fieldLayout)
        if(height>minHeight){
            fieldLayout!!.setMinimumHeight(height)
        }
    }
    /**
     * Adds the focus-change, IME-done and long-press listeners to an edit text. The mandatory
     * alert passed in is hidden when the edit text gains focus.
     */
    private fun setFieldProperties(fieldValueEditText: ZCCustomEditText, mandatoryAlertView: LinearLayout){
        fieldValueEditText!!.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // Description type 1 uses a popup. On focus, any showing popup is dismissed (the
                // reference is shared across fields) and a new one is built; losing focus only
                // dismisses it.
                if(zcField!!.getDescriptiontype() == 1) {
                    if(hasFocus) {
                        if(toolTipPopUpWindow!=null) {
                            if(toolTipPopUpWindow!!.isShowing) {
                                toolTipPopUpWindow!!.dismiss()
                            }
                        }
                        constructToolTipPopupWindow(view!!,false)
                    }
                    else{
                        if(toolTipPopUpWindow!=null) {
                            if (toolTipPopUpWindow!!.isShowing) {
                                toolTipPopUpWindow!!.dismiss()
                            }
                        }
                    }
                }
                // Unless back was just pressed, moving focus to anything other than a
                // ZCCustomEditText hides the fragment's extra view and the keyboard. It also tells
                // the fragment to skip its own handling when the keyboard hides. The back flag is
                // reset afterwards in every case.
                if (!fragment.isBackButtonPressed) {
                    if (mActivity!!.getCurrentFocus() !is ZCCustomEditText) {
                        if (fragment.extraView != null) {
                            fragment.extraView!!.visibility = View.GONE
                        }
                        fragment.setIgnoreOnSoftKeyBoardHideFocusHandling(true)
                        val inputMethodManager = mActivity!!.getApplication().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
                    }
                }
                fragment.isBackButtonPressed = false
                // Gaining focus, or any focus change during a rebuild, hides a showing mandatory
                // alert. The tint is cleared except on dropdown fields.
                if (hasFocus || fragment.isRebuildingUI) {
                    if (mandatoryAlertView.getVisibility() === View.VISIBLE) {
                        mandatoryAlertView.setVisibility(View.GONE)
                        if (zcField!!.getType() !== ZCFieldType.DROPDOWN) {
                            clearColorFiter(fieldValueEditText)
                        }
                    }
                    if (formLayoutType == 2 || formLayoutType == 3) {
                        setLongPress(false)
                    } else {
                        // In the top/bottom layout, when the relevant keyboard height (the
                        // number-pad height for number and phone fields) is still reported as 0,
                        // the fragment records this field and its on-screen Y position.
                        if (ZCFieldType.isNumberField(zcField!!.getType()) || ZCFieldType.PHONE_NUMBER === zcField!!.getType()) {
                            if (ZCFormUtil.getKeyboardHeightForNumberPad(mActivity!!) == 0) {
                                fragment.setFocusedField(zcField!!)
                                val location = IntArray(2)
                                view!!.getLocationOnScreen(location)
                                fragment.setfocusedFieldLocation(location[1])
                            }
                        } else {
                            if (ZCFormUtil.getKeyboardHeight(fragmentContext!!) == 0) {
                                fragment.setFocusedField(zcField!!)
                                val location = IntArray(2)
                                view!!.getLocationOnScreen(location)
                                fragment.setfocusedFieldLocation(location[1])
                            }
                        }
                    }
                } else {
                    // Losing focus outside a rebuild marks the record value as changed.
                    recValue!!.setChoiceValueChange(true,false)
                }
            }
        })
        fieldValueEditText!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // IME "done" shows the dashboard bottom bar when the host is the application
                // dashboard, then moves focus to this layout. Returning false leaves the default
                // editor action handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val buildHelper = ZCBaseDelegate.getHelper(UIProjectHelper::class.java)
                    if (buildHelper.isApplicationDashBoardActivity(mActivity)) {
                        buildHelper.makeBottomBarVisibileForApplicationDashBoard(mActivity)
                    }
                    this@ConnectionZCFieldLayout.requestFocus()
                }
                return false
            }
        })
        // Returning false lets the platform's normal long-press behaviour, such as text selection,
        // still run.
        fieldValueEditText!!.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                setLongPress(true)
                return false
            }
        })
    }

    fun setLongPress(isLongPressed: Boolean) {
    }

    private fun getPasswordShowDrawable(): FontIconDrawable {
        val passwordDrawable = FontIconDrawable(mActivity, mActivity!!.resources.getString(R.string.icon_password_show), 16, mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color))
        passwordDrawable.setPadding(0, 0, ZCBaseUtil.dp2px(8, mActivity), 0)
        return passwordDrawable
    }

    private fun getPasswordHideDrawable(): FontIconDrawable {
        val passwordDrawable = FontIconDrawable(mActivity, mActivity!!.resources.getString(R.string.icon_password_hide), 16, mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color))
        passwordDrawable.setPadding(0, 0, ZCBaseUtil.dp2px(8, mActivity), 0)
        return passwordDrawable
    }

    /**
     * Replaces any existing filters. Number types get a digit filter built from the max length and
     * max decimal length, and currency fields also pass the field's number format. All other types
     * go through setMaxChar.
     */
    fun setMaxCharInputFilter(singleLineEditText:ZCCustomEditText){
        if (ZCFieldType.isNumberField(zcField!!.getType())) {
            if(ZCFieldType.CURRENCY==zcField!!.getType()) {
                singleLineEditText.filters = arrayOf<InputFilter>(CurrencyDigitsInputFilter(zcField!!.getMaxChar(), zcField!!.getMaxDecimalCharLength(), zcField!!.getNumberFormat()))
            } else {
                singleLineEditText.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(zcField!!.getMaxChar(), zcField!!.getMaxDecimalCharLength()))
            }
        } else {
            singleLineEditText.filters = setMaxChar(zcField!!.getMaxChar())
        }
    }

    /**
     * Multi-line and rich-text fields get an empty filter array, which means no length limit.
     * Every other type gets one LengthFilter of the given length.
     */
    private fun setMaxChar(length: Int): Array<InputFilter> {
        val FilterArray: Array<InputFilter>
        if (zcField!!.getType() === ZCFieldType.MULTI_LINE || zcField!!.getType() === ZCFieldType.RICH_TEXT) {
            FilterArray = arrayOf()
        } else {
            FilterArray = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
        }
        return FilterArray
    }

    /**
     * Only layout type 1 clears the tint. It removes the colour filter from the edit text's
     * background and sets the same drawable again so the view redraws without the error colour.
     */
    fun clearColorFiter(fieldValueEditText:ZCCustomEditText){
        if (formLayoutType == 1) {
            val drawable = fieldValueEditText.background
            drawable.clearColorFilter()
            fieldValueEditText.setBackgroundDrawable(drawable)
        }
    }

    /**
     * Builds a new tooltip popup for the field's description and stores it in the shared companion
     * reference; the caller dismisses any previous one. The host context must be an Activity. It
     * shows below the field with an up arrow when the field's screen Y is at most the reported
     * keyboard height, and above with a down arrow otherwise. Offsets then depend on layout type,
     * fromFocus and API level.
     */
    fun constructToolTipPopupWindow(editTextView: View,fromFocus:Boolean){
        toolTipPopUpWindow = PopupWindow(context)
        var editTextLocation =  IntArray(2)
        editTextView!!.getLocationOnScreen(editTextLocation)
        val toolTipPopUpview = (context as Activity).getLayoutInflater().inflate(R.layout.tooltip_message_with_arrowup_popup, null)
        val toolTipTextview = toolTipPopUpview!!.findViewById<ZCCustomTextView>(R.id.toolTip_Text_message)
        toolTipTextview.text = zcField!!.getDescriptionMessage()
        toolTipTextview.setTextColor(Color.WHITE)
        // The window background is transparent so only the styled text bubble and arrow are
        // visible, and setOutsideTouchable lets a touch outside the popup dismiss it.
        toolTipPopUpWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        toolTipTextview.setBackgroundDrawable(resources.getDrawable(R.drawable.tooltip_popup))
        val arrowUpView =  toolTipPopUpview!!.findViewById<CustomTooltipArrowView>(R.id.TooltipArrow_Up)
        arrowUpView.setFillColorArrow(Color.parseColor("#616161"))
        arrowUpView.setStrokeWidth(0.0)
        val arrowDownView =  toolTipPopUpview!!.findViewById<CustomTooltipArrowView>(R.id.TooltipArrow_Down)
        arrowDownView.setFillColorArrow(Color.parseColor("#616161"))
        arrowDownView.setStrokeWidth(0.0)
        toolTipPopUpWindow!!.setContentView(toolTipPopUpview)
        toolTipPopUpWindow!!.setOutsideTouchable(true)
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            toolTipTextview.setElevation(3 * scale)
        }

        // The popup content is measured unconstrained before showing, so its natural height is
        // known for the above/below offsets.
        toolTipPopUpview!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        editTextView!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val toolHeight = toolTipPopUpview!!.getMeasuredHeight()
        // Candidate Y positions one popup height above and below the field. With a field at Y 600
        // and a 120 px popup, they are 480 and 720.
        val oldToolTipY = editTextLocation[1] - toolHeight
        val oldToolTipY1 = editTextLocation[1] + toolHeight
        // Compares the field's screen Y with the keyboard height reported by ZCFormUtil to choose
        // between the below and above placement.
        if(editTextLocation[1]<= ZCFormUtil.getKeyboardHeight(mActivity!!)) {
            arrowUpView.visibility = View.VISIBLE
            arrowDownView.visibility = View.GONE
            // Top/bottom layout: the popup is centred on the field container. fromFocus instead
            // pins the arrow 10 dp from the left and offsets the popup by 20 dp.
            if (formLayoutType != 2 && formLayoutType != 3) {
                if (Build.VERSION.SDK_INT > 19) {
                    if(fromFocus){
                        val arrowLayout =  arrowUpView.getLayoutParams() as FrameLayout.LayoutParams
                        arrowLayout!!.gravity = Gravity.TOP or Gravity.LEFT
                        arrowLayout!!.leftMargin = (10*scale).toInt()
                        (toolTipPopUpWindow as PopupWindow).showAsDropDown(editTextView, ((20*scale)).toInt(), editTextView!!.scrollY,Gravity.TOP or Gravity.LEFT)
                    }
                    else {
                        (toolTipPopUpWindow as PopupWindow).showAsDropDown(editTextView, ((fieldLinearlayout!!.width / 2) - toolTipPopUpview.measuredWidth / 2) - (10 * scale).toInt(), editTextView!!.scrollY,Gravity.TOP or Gravity.LEFT)
                    }
                } else {
                    (toolTipPopUpWindow as PopupWindow).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    (toolTipPopUpWindow as PopupWindow).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    // On API 19 and lower the popup is placed with showAtLocation at an absolute
                    // position, so its size and padding are set explicitly. It is centred on the
                    // field plus 4 dp and sits 10 dp below the lower candidate Y.
                    toolTipTextview.setPaddingRelative((10*scale).toInt(),(5*scale).toInt(), (10*scale).toInt(),(5*scale).toInt())
                    (toolTipPopUpWindow as PopupWindow).showAtLocation(editTextView, Gravity.NO_GRAVITY , (fieldLinearlayout!!.width / 2) - toolTipPopUpview.measuredWidth / 2 + (4 * scale).toInt(), oldToolTipY1 + (10 * scale).toInt())
                }
            }else{
                // Side-by-side layouts start the popup past the label column: 40% of screen width
                // plus 10 dp. On a 1080 px screen at density 3.0 that is 432 + 30 = 462 px. For
                // fromFocus, layout 2 anchors the arrow at the left and layout 3 at the right.
                if (Build.VERSION.SDK_INT > 19) {
                    if(fromFocus){
                        if(formLayoutType == 2) {
                            val arrowLayout = arrowUpView.getLayoutParams() as FrameLayout.LayoutParams
                            arrowLayout!!.gravity = Gravity.TOP or Gravity.LEFT
                            arrowLayout!!.leftMargin = (10 * scale).toInt()
                            (toolTipPopUpWindow as PopupWindow).showAsDropDown(editTextView, ((10 * scale)).toInt(), editTextView!!.scrollY, Gravity.TOP or Gravity.LEFT)
                        }
                        else {
                            val arrowLayout = arrowUpView.getLayoutParams() as FrameLayout.LayoutParams
                            arrowLayout!!.gravity = Gravity.TOP or Gravity.RIGHT
                            arrowLayout!!.rightMargin = (20 * scale).toInt()
                            (toolTipPopUpWindow as PopupWindow).showAsDropDown(editTextView, (-toolTipPopUpview.measuredWidth), editTextView!!.scrollY, Gravity.TOP or Gravity.RIGHT)
                        }
                    }
                    else {
                        (toolTipPopUpWindow as PopupWindow).showAsDropDown(editTextView, (((resources.displayMetrics.widthPixels*0.4).toInt())+ ((10 * scale)+0.5f).toInt()),editTextView!!.scrollY,Gravity.TOP or Gravity.LEFT)
                    }
                } else {
                    (toolTipPopUpWindow as PopupWindow).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    (toolTipPopUpWindow as PopupWindow).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Older API path for side-by-side layouts: an absolute position at the
                    // label-column offset, 85 dp below the upper candidate Y.
                    toolTipTextview.setPaddingRelative((10*scale).toInt(),(5*scale).toInt(), (10*scale).toInt(),(5*scale).toInt())
                    (toolTipPopUpWindow as PopupWindow).showAtLocation(editTextView, Gravity.TOP or Gravity.LEFT , (resources.displayMetrics.widthPixels*0.4).toInt() + (10 * scale+0.5f).toInt(), oldToolTipY + (85 * scale).toInt())
                }
            }
        }
        else {
            // Above-the-field placement: the down arrow is shown, and the vertical offset moves
            // the popup up by the field's measured height plus the popup height.
            arrowUpView.visibility = View.GONE
            arrowDownView.visibility = View.VISIBLE

            if (formLayoutType != 2 && formLayoutType != 3) {
                if (Build.VERSION.SDK_INT > 19) {
                    if(fromFocus){
                        val arrowLayout = arrowDownView.getLayoutParams() as FrameLayout.LayoutParams
                        arrowLayout!!.gravity = Gravity.BOTTOM or Gravity.LEFT
                        arrowLayout!!.leftMargin = (10 * scale).toInt()
                        (toolTipPopUpWindow as PopupWindow).showAsDropDown(editTextView, ((20 * scale)).toInt(), editTextView!!.scrollY - editTextView!!.measuredHeight - toolHeight, Gravity.TOP or Gravity.LEFT)
                    }else {
                        // Name, address and URL fields use the popup view's current height plus an
                        // extra 45 dp upward offset, instead of the measured popup height used by
                        // other types.
                        if ((zcField!!.getType() === ZCFieldType.NAME) || (zcField!!.getType() === ZCFieldType.ADDRESS) || (zcField!!.getType() === ZCFieldType.URL)) {
                            (toolTipPopUpWindow as PopupWindow).showAsDropDown(editTextView, ((fieldLinearlayout!!.width / 2) - toolTipPopUpview.measuredWidth / 2) - (10 * scale).toInt(), editTextView!!.scrollY - editTextView!!.measuredHeight - toolTipPopUpview!!.height - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
                        } else {
                            (toolTipPopUpWindow as PopupWindow).showAsDropDown(editTextView, ((fieldLinearlayout!!.width / 2) - toolTipPopUpview.measuredWidth / 2) - (10 * scale).toInt(), editTextView!!.scrollY - editTextView!!.measuredHeight - toolHeight, Gravity.TOP or Gravity.LEFT)
                        }
                    }
                }
                else {
                    (toolTipPopUpWindow as PopupWindow).setWidth(toolTipPopUpview.getMeasuredWidth())
                    (toolTipPopUpWindow as PopupWindow).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Older API path: the popup width is fixed to its measured width, and it is
                    // placed at the upper candidate Y, centred on the field plus 16 dp.
                    toolTipTextview.setPaddingRelative((10*scale).toInt(),(5*scale).toInt(), (10*scale).toInt(),(5*scale).toInt())
                    (toolTipPopUpWindow as PopupWindow).showAtLocation(editTextView, Gravity.TOP or Gravity.LEFT , (fieldLinearlayout!!.width / 2) - toolTipPopUpview.measuredWidth / 2 + ( 16 * scale+0.5f).toInt(), oldToolTipY)
                }
            }
            else{
                // Side-by-side layouts above the field lift the popup by the field height, the
                // popup height and 45 dp. The horizontal anchor follows the same rules as the
                // below placement.
                if (Build.VERSION.SDK_INT > 19) {
                    if(fromFocus){
                        if(formLayoutType == 2) {
                            val arrowLayout = arrowDownView.getLayoutParams() as FrameLayout.LayoutParams
                            arrowLayout!!.gravity = Gravity.BOTTOM or Gravity.LEFT
                            arrowLayout!!.leftMargin = (10 * scale).toInt()
                            (toolTipPopUpWindow as PopupWindow).showAsDropDown(editTextView, ((10 * scale)).toInt(), editTextView!!.scrollY - editTextView!!.height - toolTipPopUpview!!.height - (45*scale).toInt(), Gravity.TOP or Gravity.LEFT)
                        }
                        else {
                            val arrowLayout = arrowDownView.getLayoutParams() as FrameLayout.LayoutParams
                            arrowLayout!!.gravity = Gravity.BOTTOM or Gravity.RIGHT
                            arrowLayout!!.rightMargin = (20 * scale).toInt()
                            (toolTipPopUpWindow as PopupWindow).showAsDropDown(editTextView, (-toolTipPopUpview.measuredWidth) , editTextView!!.scrollY - editTextView!!.height - toolTipPopUpview!!.height - (45*scale).toInt(), Gravity.TOP or Gravity.RIGHT)
                        }
                    }else{
                        (toolTipPopUpWindow as PopupWindow).showAsDropDown(editTextView, (((resources.displayMetrics.widthPixels*0.4).toInt())+ ((10 * scale)+0.5f).toInt()),editTextView!!.scrollY - editTextView!!.height - toolTipPopUpview!!.height - (45*scale).toInt(),Gravity.TOP or Gravity.LEFT)
                    }
                }
                else {
                    (toolTipPopUpWindow as PopupWindow).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    (toolTipPopUpWindow as PopupWindow).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Older API path for side-by-side layouts above the field: an absolute
                    // position at the label-column offset and the upper candidate Y.
                    toolTipTextview.setPaddingRelative((10*scale).toInt(),(5*scale).toInt(), (10*scale).toInt(),(5*scale).toInt())
                    (toolTipPopUpWindow as PopupWindow).showAtLocation(editTextView, Gravity.TOP or Gravity.LEFT , (resources.displayMetrics.widthPixels*0.4).toInt() + (10 * scale+0.5f).toInt(), oldToolTipY)
                }
            }
        }
    }

    /**
     * The parameter shadows the zcField property. Hidden fields are GONE, so they take no space in
     * the form.
     */
    fun setFieldVisiblity(zcField: ZCField) {
        if (zcField.isHidden) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
    }

    /**
     * Fades a disabled field with a zero-duration AlphaAnimation from 1.0 to 0.30. setFillAfter
     * keeps the faded alpha right away, and enabling clears the animation to restore full opacity.
     * The label switches between the disabled colour and fieldNameColor.
     */
    @SuppressLint("NewApi")
    fun setFieldEnabled(isEnabled: Boolean) {
        val type = zcField!!.getType()
        val animation: AlphaAnimation = AlphaAnimation(1.0f, 0.30f)
        animation.setDuration(0)
        animation.setFillAfter(true)
        val recordValue = zcField!!.getRecordValue()
        if (type === ZCFieldType.SINGLE_LINE || type === ZCFieldType.NUMBER || type === ZCFieldType.PASSWORD) {
            // Child 0 is the container added in constructLayout, so this only works after the
            // layout has been built.
            val fieldLayout = this.getChildAt(0) as LinearLayout
            if (isEnabled == false) {// for disabled field
                val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
                val displayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
                val toolTipLayout = v!!.findViewById<LinearLayout>(R.id.ToolTipView)
                val fieldLayoutExtra = this.findViewById<LinearLayout>(R.id.fieldLayout)
                displayName.setTextColor(getResources().getColor(R.color.field_name_disabled_color))
                fieldLayoutExtra.startAnimation(animation)
                fieldLayout.isEnabled = false
                fieldValueEditText.isEnabled = false
            } else {
                val displayName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
                val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
                val toolTipLayout = v!!.findViewById<LinearLayout>(R.id.ToolTipView)
                val fieldLayoutExtra = this.findViewById<LinearLayout>(R.id.fieldLayout)
                displayName.setTextColor(Color.parseColor("#$fieldNameColor"))
                fieldLayoutExtra.clearAnimation()
                fieldLayout!!.isEnabled = true
                fieldValueEditText.isEnabled = true

            }
            // In this branch the type is always one of the three text types, so the password
            // toggle / scan button's enabled state simply follows isEnabled.
            if(type!==(ZCFieldType.SUB_FORM)) {
                val scanInputButton = v!!.findViewById<LinearLayout>(R.id.scanInputButton)
                scanInputButton.isEnabled = isEnabled
            }
        } else if (ZCFieldType.isChoiceField(type) && childCount > 0) {
            val fieldLayout = this.getChildAt(0) as LinearLayout
            val fieldValueEditText = v!!.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
            val dispalyName = v!!.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
            val fieldLayoutExtra = this.findViewById<LinearLayout>(R.id.fieldLayout)
            val allowOtherChoiceEditText = v!!.findViewById<ZCCustomEditText>(R.id.allowOtherChoiceEdittext);
            var toolTipLayout = v!!.findViewById<LinearLayout>(R.id.toolTipViewLayout)
            // Non-lookup radio fields with at most inlineChoiceMaxCount choices fade the inline
            // tooltip layout instead of the regular one.
            if (zcField!!.isLookup()== false && type === ZCFieldType.RADIO) {
                if (recordValue!!.getChoices().size <= inlineChoiceMaxCount) {
                    toolTipLayout = v!!.findViewById<LinearLayout>(R.id.inlineChoiceToolTipViewLayout)
                }
            }
            if (isEnabled == false) {
                dispalyName.setTextColor(getResources().getColor(R.color.field_name_disabled_color))
                toolTipLayout!!.startAnimation(animation)
                fieldLayoutExtra.startAnimation(animation)
            } else {
                dispalyName.setTextColor(Color.parseColor("#$fieldNameColor"))
                fieldLayoutExtra.clearAnimation()
                toolTipLayout!!.clearAnimation()
            }

            // The add-new-entry button, value container, value edit text and other-choice box are
            // all enabled or disabled together. The choice layouts must contain each of these ids,
            // because none of the lookups is null-checked.
            val lookUpAddNewField = v!!.findViewById<LinearLayout>(R.id.lookUpAddNewEntryButton)
            val viewOnClick = v!!.findViewById<LinearLayout>(R.id.fieldValueContainerLayout)
            lookUpAddNewField.setEnabled(isEnabled)
            fieldLayout!!.isEnabled=isEnabled
            viewOnClick.isEnabled = isEnabled
            fieldValueEditText.isEnabled = isEnabled
            allowOtherChoiceEditText.setEnabled(isEnabled)

        }
    }

    companion object {
        /**
         * One popup reference shared by every field layout. Its setter is private, so only
         * constructToolTipPopupWindow replaces it, and focus handlers dismiss the previous popup
         * before a new one is built.
         */
        var toolTipPopUpWindow: PopupWindow ?= null
            private set
        /**
         * The only way to create an instance. It builds the layout immediately and tags the view
         * with the field name so the field can be found by tag. Every field except sections gets
         * the same field_parent id.
         */
        fun getInstance(fragment: ConnectionFormFragment,zcField : ZCField, formLayoutType:Int):ConnectionZCFieldLayout{
            val connFormField = ConnectionZCFieldLayout(fragment,zcField, formLayoutType)
            connFormField.constructLayout()
            connFormField.setTag(zcField.getFieldName())
            if(zcField.getType() !== ZCFieldType.SECTION) {
                connFormField.setId(R.id.field_parent)
            }
            return  connFormField
        }

        /**
         * Swaps a field view in place by inserting the replacement at the removed view's index,
         * which keeps the form's field order. layoutToRemove must currently have a ViewGroup
         * parent.
         */
        fun removeAndReplaceFieldLayout(layoutToRemove: View, layoutToReplace: View) {
            val parentView = (layoutToRemove!!.parent as ViewGroup)
            val index = parentView.indexOfChild(layoutToRemove)
            parentView.removeViewAt(index)
            parentView.addView(layoutToReplace, index)
        }

    }
}
