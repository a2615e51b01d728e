/*
 * Builds one form field's row as a vertical LinearLayout and keeps it in step with the field's
 * record value. getInstance runs the constructor's init block, which captures the fragment's
 * activity, screen density and display. It then calls constructLayout, which inflates a row layout
 * chosen by field type, fills it from the ZCRecordValue and attaches listeners. Those listeners
 * write user input back into that record value and report to the FormFragment through its flags
 * (exit alert, rules running, rebuilding) and callbacks. The inflated row is kept in v, and the
 * choice, enable and focus methods look up their child views there by id, so they can run only
 * after constructLayout. A single tooltip PopupWindow in the companion object is shared by every
 * row. A disabled row takes over touches, so a short tap shows the fragment's snackbar instead of
 * reaching the field.
 */
package com.zoho.creator.ui.form

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.telephony.TelephonyManager
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomTooltipArrowView
import com.zoho.creator.ui.base.DelayAutoCompleteTextView
import com.zoho.creator.ui.base.DialogActivity
import com.zoho.creator.ui.base.ExpandableHeightListViewConditions
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ValueAndIconPair
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.interfaces.UIProjectHelper
import java.io.File
import java.util.ArrayList

/**
 * Has no (Context, AttributeSet) constructor, so it cannot be inflated from XML and is only built
 * in code.
 *
 * One field's row in the form. A formLayoutType of 1 gets its own border handling and a larger gap
 * kept above the keyboard.
 */
@SuppressLint("ViewConstructor")
class ZCFieldlLayoutAndroid private constructor(fragment: FormFragment, zcField: ZCField, formLayoutType: Int) : LinearLayout(fragment.context) {

    /**
     * Owning form fragment. The listeners here report to it: they set the exit alert, toggle the
     * rules-running flag, call checkAndCallOnUserInput and ask it to show the snackbar.
     */
    val fragment: FormFragment
    /**
     * Field model this row renders. Its recordValue is copied into recValue when the layout is
     * built, and flags such as isRequired, isLookup, descriptiontype and isDisabled choose the
     * branches in the build, enable and touch code.
     */
    val zcField: ZCField
    /**
     * Layout variant of the form. Types 2 and 3 take the _left_right and _right_left row layouts
     * and dim views one by one when disabled. Other values take the top-bottom layouts and dim the
     * whole fieldLayout container.
     */
    val formLayoutType: Int

    var multiselectChoicePopUpWindow: PopupWindow? = null
    var multiselectAlertDialog: AlertDialog? = null
    var multiselectListViewAdapter: ChoiceListViewAdapterMultiselect? = null
    /**
     * Fragment-manager tag passed to show() by both the single-select and the multi-select bottom
     * sheet.
     */
    val bottomSheetTag: String
    /**
     * Last bottom sheet opened from this row. Its isVisible check stops a second sheet from
     * opening on a repeated tap, and a visible sheet of the matching kind is refreshed when the
     * choice list is rebuilt.
     */
    var bottomSheetDialogFragment: BottomSheetDialogFragment? = null
    /**
     * Theme colour of the current application, or -1 when no application is loaded. Init sets -1
     * and constructLayout overwrites it.
     */
    var appTheme: Int
    /**
     * Cursor drawable chosen for the theme colour by ZCFormUtil. It stays -1 when constructLayout
     * finds no current application.
     */
    var cursorDrawableId: Int
    /**
     * Same object as v once a row is inflated. The tooltip popup uses its width to centre itself
     * over the row.
     */
    var fieldLinearlayout: LinearLayout? = null
    private val formCardRightLeftMargin = 18
    internal var isUpdateEnabled: Boolean
    /**
     * Time and position of the last ACTION_DOWN on a disabled row. onTouchEvent compares the UP
     * event against these to tell a short tap from a drag.
     */
    private var pressStartTime: Long = 0
    private var pressedX: Float = 0.toFloat()
    private var pressedY: Float = 0.toFloat()
    var isImageObtained: Boolean
    internal var isBitmapLoaderRunning: Boolean = false
    var targetfilePath: String? = null
    private var isManualEntryEnabled: Boolean = false
    /**
     * Record value of the field, taken from zcField.recordValue when the layout is built. Text
     * watchers and pickers write user input into this object, and the choice code passes it to
     * picker screens through ZCBaseUtil.setUserObject.
     */
    var recValue: ZCRecordValue? = null
    /**
     * Set by a long click on a value box and cleared after doScroll in layout types 2 and 3. While
     * it is true, doScroll leaves keyboardHeight at 0 and skips the suggestion-bar offset.
     */
    private var isLongPress: Boolean = false
    /**
     * Largest choice count still shown as an inline list. A non-lookup radio or checkbox field
     * with 10 choices lists them inline; with 11 choices it falls back to the box and bottom-sheet
     * picker.
     */
    val inlineChoiceMaxCount = 10
    /**
     * A press on a disabled row counts as a tap only if it lasts under 1000 ms.
     */
    private val MAX_CLICK_DURATION = 1000
    /**
     * It also counts as a tap only if the finger moves under 15 dp, as measured by distance(),
     * which converts the pixel gap to dp.
     */
    private val MAX_CLICK_DISTANCE = 15
    var subFormRecord: ZCRecord? = null
    var recordcompleted: Boolean = false
    private var isFileExist: Boolean = false
    /**
     * Fragment context captured at construction. setFieldProperties passes it to
     * ZCFormUtil.getKeyboardHeight.
     */
    private var fragmentContext: Context? = null
    /**
     * Fragment context cast to AppCompatActivity. Most methods dereference it with !!, so the
     * fragment must be attached to such an activity when the row is built.
     */
    internal var mActivity: AppCompatActivity? = null
    /**
     * Inflated row set by inflateRow. The choice, enable and focus code finds child views in it by
     * id, so it is null until constructLayout has inflated a row; a section row never gets one.
     */
    var v: View? = null
    private var zcFormMethodInterface: ZCFormMethodsInterface
    /**
     * Display density in pixels per dp, used to turn dp offsets into pixels. For example, the 16
     * dp heading padding becomes 32 px at density 2.0.
     */
    private var scale: Float
    var defaultDisplay: Display?

    private val isJetAirWaysApp: Boolean
        get() = fragment.loadedForm!!.appOwner == "jetairways"

    companion object {
        /**
         * Kept in the companion, so every row shares one tooltip popup. Opening a tooltip on one
         * field replaces the reference, and a focus change in any row dismisses whatever popup it
         * holds.
         */
        private var toolTipPopUpWindow: PopupWindow? = null

        /**
         * The only way to build a row. The private constructor runs init, then constructLayout
         * fills the view. The tag is set to the field's name.
         */
        fun getInstance(fragment: FormFragment, zcField: ZCField, formLayoutType: Int): ZCFieldlLayoutAndroid {
            val instance = ZCFieldlLayoutAndroid(fragment, zcField, formLayoutType)
            // Must run after init, because constructLayout uses mActivity, scale and recValue's
            // source, all set there.
            instance.constructLayout()
            instance.tag = zcField.getFieldName()
            // Section rows keep no id. Every other row gets the same shared id field_parent, so
            // that id is not unique within a form.
            if (zcField.type != ZCFieldType.SECTION) {
                instance.id = R.id.field_parent
            }
            return instance
        }

        fun removeAndReplaceFieldLayout(layoutToRemove: View, layoutToReplace: View) {
            // Swaps a row in place: the new view takes the old one's index in the same parent, so
            // the field order is kept. layoutToRemove must have a ViewGroup parent, or the cast
            // throws.
            val layoutViewGroup = layoutToRemove.parent as ViewGroup
            val fieldLayoutIndex = layoutViewGroup.indexOfChild(layoutToRemove)
            layoutViewGroup.removeViewAt(fieldLayoutIndex)
            layoutViewGroup.addView(layoutToReplace, fieldLayoutIndex)
        }
    }

    private fun isClickToOptionsUrl(value: String?): Boolean {
        return if (value == null || value.isEmpty()) {
            false
        } else run {
            // Trim leading and trailing whitespace before checking the scheme
            var length = value.length - 1
            var i = 0
            var endFound = false
            while (i <= length) {
                val isWhiteSpace = value[if (!endFound) i else length] <= ' '
                if (!endFound) {
                    if (!isWhiteSpace) {
                        endFound = true
                    } else {
                        i++
                    }
                } else {
                    if (!isWhiteSpace) {
                        break
                    }
                    length--
                }
            }
            val url = value.subSequence(i, length + 1).toString()
            url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("maps:")
        }
    }

    /**
     * Builds the row of the field by its type: the name (with a red mark when required), the
     * value box (text, number, date picker, phone with its dial code), the choice lists of the
     * choice fields (buildSingleChoiceList, buildMultiChoiceList), a switch for a decision box, a
     * heading for a section; other types show their value read-only. Typed values go into the
     * field's record value, and leaving the box runs the field's checks and scripts
     * (setFieldProperties).
     */
    @SuppressLint("NewApi")
    private fun constructLayout() {
        // Rows stack their inflated content vertically and fill the width of the form.
        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Focusable in touch mode, so requestFocus() on the row takes focus from its edit text.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        // The text watchers below capture this same record-value object, so later edits land in it
        // rather than in a copy.
        recValue = zcField.recordValue
        val type = zcField.type
        // With no current application, appTheme and cursorDrawableId keep the -1 set in init.
        val creatorApp = ZOHOCreator.getCurrentApplication()
        if (creatorApp != null) {
            appTheme = creatorApp.themeColor
            cursorDrawableId = ZCFormUtil.getCursorDrawableId(creatorApp.themeColor)
        }
        // addMandatorySymbolToDisplayName appends an HTML font tag, so the name has to be rendered
        // through Html.fromHtml, as inflateRow does. A null display name becomes an empty label.
        var fieldName = zcField.displayName ?: ""
        if (zcField.isRequired) {
            fieldName = addMandatorySymbolToDisplayName(fieldName)
        }
        // Address fields build their own multi-box row and return before the generic layout
        // choice.
        if (type == ZCFieldType.ADDRESS) {
            buildAddressField(fieldName)
            return
        }
        // A section is only a bold 16 sp heading. No row is inflated, so v stays null for it, and
        // methods that look up views in v are not meant for section rows.
        if (type == ZCFieldType.SECTION) {
            val heading = ZCCustomTextView(mActivity!!, null)
            heading.text = zcField.displayName
            heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            heading.setTextStyle(ZCCustomTextStyle.BOLD)
            // 16 dp on the top, left and right and 4 dp below; for example 32 px and 8 px at
            // density 2.
            val padding = (16 * scale).toInt()
            heading.setPadding(padding, padding, padding, (4 * scale).toInt())
            addView(heading)
            return
        }
        // Picks the row layout. Video and image fields have their own layouts. Choice and other
        // fields use the side-by-side variants in layout types 2 and 3 and the top-bottom ones
        // otherwise.
        val isChoice = ZCFieldType.isChoiceField(type)
        val isMedia = type == ZCFieldType.IMAGE
        val layoutId = if (type == ZCFieldType.VIDEO) R.layout.android_video_field_layout else if (isMedia) R.layout.android_media_field_layout else if (isChoice) {
            if (formLayoutType == 2 || formLayoutType == 3) R.layout.android_choice_field_layout_right_left else R.layout.android_choice_field_layout_top_bottom
        } else {
            if (formLayoutType == 2 || formLayoutType == 3) R.layout.android_singleline_field_layout_left_right else R.layout.android_singleline_field_layout_top_bottom
        }
        // The row's own tooltip is shown only for non-choice fields. Choice fields place their
        // tooltip in buildSingleChoiceList or buildMultiChoiceList, which pick the inline or the
        // normal slot.
        val view = inflateRow(layoutId, fieldName, !isChoice)
        val fieldValueEditText = view.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
        val mandatoryAlertView = view.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        // From here the row assumes the field has a record value; the !! fails at once if it has
        // none.
        val recordValue = recValue!!
        when {
            ZCFieldType.isSingleChoiceField(type) -> {
                // The box only displays the selection. With focus and cursor off, a tap goes to
                // the picker listener rather than opening the keyboard.
                fieldValueEditText.isFocusable = false
                fieldValueEditText.isCursorVisible = false
                fieldValueEditText.hint = "-" + resources.getString(R.string.ui_label_select) + "-"
                fieldValueEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, getDropDownDrawable(), null)
                // A null choice shows as empty text, so the '-Select-' hint appears.
                fieldValueEditText.setText(recordValue.choiceValue?.displayValue ?: "")
                // Has to come after inflateRow has set v, because buildSingleChoiceList finds its
                // views in v.
                buildSingleChoiceList(type)
            }
            ZCFieldType.isMultiChoiceField(type) -> {
                fieldValueEditText.isFocusable = false
                fieldValueEditText.isCursorVisible = false
                fieldValueEditText.hint = "-" + resources.getString(R.string.ui_label_select) + "-"
                fieldValueEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, getDropDownDrawable(), null)
                // Selected choices are shown comma-joined; for example Red and Blue give 'Red,
                // Blue'. A null display value adds an empty entry between commas.
                fieldValueEditText.setText(recordValue.choiceValues.joinToString(", ") { it.displayValue ?: "" })
                buildMultiChoiceList(type)
            }
            type == ZCFieldType.DECISION_CHECK_BOX -> {
                // The text box is hidden and a switch is inserted at index 0 of the value
                // container. setFieldEnabled later finds it both by R.id.switchButton and as that
                // container's first child.
                fieldValueEditText.visibility = View.GONE
                val switchButton = SwitchCompat(mActivity!!)
                switchButton.id = R.id.switchButton
                // Only the exact string 'true' turns the switch on; any other stored value,
                // including null, leaves it off.
                switchButton.isChecked = recordValue.value == "true"
                switchButton.setOnCheckedChangeListener { _, isChecked ->
                    fragment.exitFormWithAlert = true
                    recordValue.value = isChecked.toString()
                    recordValue.setChoiceValueChange(true, false)
                    fragment.checkAndCallOnUserInput(zcField)
                }
                view.findViewById<LinearLayout>(R.id.fieldValueContainerLayout).addView(switchButton, 0)
            }
            type == ZCFieldType.DATE || type == ZCFieldType.DATE_TIME || type == ZCFieldType.TIME -> {
                // Typing is disabled; the value changes only through pickDate, which also writes
                // the record value.
                fieldValueEditText.isFocusable = false
                fieldValueEditText.isCursorVisible = false
                fieldValueEditText.setText(recordValue.value)
                val icon = when (type) {
                    ZCFieldType.DATE -> getDateFieldLeftDrawable()
                    ZCFieldType.DATE_TIME -> getDateTimeFieldLeftDrawable()
                    else -> getTimeFieldLeftDrawable()
                }
                // The icon goes on the left, starting before the text.
                fieldValueEditText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
                fieldValueEditText.setOnClickListener { pickDate(fieldValueEditText, mandatoryAlertView) }
            }
            ZCFieldType.isNumberField(type) || type == ZCFieldType.SINGLE_LINE || type == ZCFieldType.MULTI_LINE
                    || type == ZCFieldType.EMAIL || type == ZCFieldType.URL || type == ZCFieldType.PASSWORD
                    || type == ZCFieldType.PHONE_NUMBER || type == ZCFieldType.RICH_TEXT -> {
                // NUMBER gets signed integers, and decimal, percentage and currency get signed
                // decimals. Email, URL, password and phone get their keyboard variants, and
                // multi-line and rich text allow new lines. Everything else, such as single line,
                // gets sentence-capitalised text.
                fieldValueEditText.inputType = when (type) {
                    ZCFieldType.NUMBER -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                    ZCFieldType.DECIMAL, ZCFieldType.PERCENTAGE, ZCFieldType.CURRENCY ->
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                    ZCFieldType.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    ZCFieldType.URL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                    ZCFieldType.PASSWORD -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    ZCFieldType.PHONE_NUMBER -> InputType.TYPE_CLASS_PHONE
                    ZCFieldType.MULTI_LINE, ZCFieldType.RICH_TEXT -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                }
                // Phone numbers get a separate dial-code box inserted before the number box. On
                // blur, setFieldProperties validates the dial code and the number joined together.
                if (type == ZCFieldType.PHONE_NUMBER) {
                    val dialCode = ZCCustomEditText(mActivity!!, null)
                    dialCode.id = R.id.fieldValueEditTextDialCode
                    dialCode.inputType = InputType.TYPE_CLASS_PHONE
                    // A stored dial code wins. Otherwise the default country's code is used, and
                    // if no country resolves the box starts empty.
                    dialCode.setText(if (recordValue.dialCode.isNullOrEmpty()) getDefaultCountryToDisplay()?.dialCode ?: "" else recordValue.dialCode)
                    // Writes the shown code back at once, so a defaulted dial code is stored even
                    // if the user never edits it.
                    recordValue.dialCode = dialCode.text.toString()
                    dialCode.addTextChangedListener(ValueWatcher { recordValue.dialCode = it })
                    view.findViewById<LinearLayout>(R.id.fieldValueContainerLayout).addView(dialCode, 0)
                }
                // The stored value is set before the filters are attached, so it is not cut by
                // them. The filters then apply to typing and to later setText calls.
                fieldValueEditText.setText(recordValue.value)
                setMaxCharInputFilter(fieldValueEditText)
                setFieldProperties(fieldValueEditText, mandatoryAlertView)
            }
            type == ZCFieldType.VIDEO -> {
                // Video and image rows add their view and return early, so they skip the shared
                // text watcher at the end.
                buildVideoField(view, mandatoryAlertView)
                addView(view)
                return
            }
            isMedia -> {
                buildMediaField(view, mandatoryAlertView)
                addView(view)
                return
            }
            else -> {
                // Other types (name, subform, signature and the like): the
                // value shows read-only.
                fieldValueEditText.isFocusable = false
                // These types show displayValue rather than value.
                fieldValueEditText.setText(recordValue.displayValue)
            }
        }
        // Choice, decision and non-focusable boxes get no text watcher. Dates and read-only types
        // change through pickers or other listeners instead.
        if (!isChoice && type != ZCFieldType.DECISION_CHECK_BOX && fieldValueEditText.isFocusable) {
            // Each keystroke marks the form changed and copies the text into the record value,
            // except while the form rebuilds (a rebuild sets this text itself).
            fieldValueEditText.addTextChangedListener(ValueWatcher { text ->
                fragment.setExitFormWithAlert(true)
                // previousRecordValue follows typed text only while no rule is running, so text
                // set by field actions is not copied into it.
                if (!fragment.isRulesRunning) {
                    zcField.previousRecordValue?.setValue(text)
                }
                if (!fragment.isRebuildingUI) {
                    recordValue.setValue(text)
                    // Once a required field's box gets non-empty text, its alert and border tint
                    // are cleared.
                    if (mandatoryAlertView.visibility == View.VISIBLE && text.isNotEmpty()) {
                        mandatoryAlertView.visibility = View.GONE
                        clearColorFiter(fieldValueEditText)
                    }
                }
                // The isRulesRunning flag guards against re-entry. executeFieldActions and
                // reBuildUI can set text in other rows, whose watchers would otherwise start the
                // rules again. The flag is cleared after reBuildUI returns.
                if (zcField.isFieldActionsExists && zcField.isConditionField && !fragment.isRebuildingUI && !fragment.isRulesRunning) {
                    fragment.isRulesRunning = true
                    zcField.executeFieldActions()
                    fragment.reBuildUI()
                    fragment.isRulesRunning = false
                }
            })
        }
        addView(view)
    }

    /**
     * Picks the date (and for a date-time the time, for a time only the time) in the form's
     * date format; the picked value becomes the field's value and its scripts run.
     */
    private fun pickDate(editText: ZCCustomEditText, mandatoryAlertView: LinearLayout) {
        val form = fragment.loadedForm
        // An empty or missing form date format falls back to dd-MMM-yyyy.
        val datePattern = if (form?.dateFormat.isNullOrEmpty()) "dd-MMM-yyyy" else form!!.dateFormat
        // 24-hour forms use HH:mm and others hh:mm a; for example 14:05 is written as '14:05' or
        // '02:05 PM'.
        val timePattern = if (form?.is24HourFormat() == true) "HH:mm" else "hh:mm a"
        // Date-time joins the two patterns with a space, so stored text has to parse with that
        // combined pattern for the picker to reopen at it.
        val pattern = when (zcField.type) {
            ZCFieldType.DATE -> datePattern
            ZCFieldType.DATE_TIME -> "$datePattern $timePattern"
            else -> timePattern
        }
        // Locale.ENGLISH keeps month names and AM/PM markers in English, so text written here
        // parses the same way whatever the device language.
        val format = java.text.SimpleDateFormat(pattern, java.util.Locale.ENGLISH)
        val calendar = java.util.Calendar.getInstance()
        // The picker opens at the current value when it parses, and at the present moment when the
        // box is empty or unreadable.
        try {
            if (editText.text.isNotEmpty()) {
                calendar.time = format.parse(editText.text.toString())!!
            }
        } catch (e: java.text.ParseException) {
            // An unreadable value starts the picker at today.
        }
        // Shared final step. It formats the calendar, puts the text in the box and the record
        // value, flags the change, marks the form dirty, hides the required alert and notifies the
        // fragment.
        val setValue = {
            val text = format.format(calendar.time)
            editText.setText(text)
            recValue!!.setValue(text)
            recValue!!.setChoiceValueChange(true, false)
            fragment.exitFormWithAlert = true
            mandatoryAlertView.visibility = View.GONE
            fragment.checkAndCallOnUserInput(zcField)
        }
        // The callback sets hour and minute on the same calendar, so for a date-time the date
        // picked first is kept.
        val pickTime = {
            android.app.TimePickerDialog(mActivity, { _, hour, minute ->
                calendar.set(java.util.Calendar.HOUR_OF_DAY, hour)
                calendar.set(java.util.Calendar.MINUTE, minute)
                setValue()
            }, calendar.get(java.util.Calendar.HOUR_OF_DAY), calendar.get(java.util.Calendar.MINUTE), form?.is24HourFormat() == true).show()
        }
        // Time fields skip the date dialog.
        if (zcField.type == ZCFieldType.TIME) {
            pickTime()
            return
        }
        // DatePickerDialog reports a zero-based month, which is what Calendar.set expects, so the
        // month is set unchanged.
        android.app.DatePickerDialog(mActivity!!, { _, year, month, day ->
            calendar.set(year, month, day)
            if (zcField.type == ZCFieldType.DATE_TIME) pickTime() else setValue()
        }, calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH), calendar.get(java.util.Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * The image field's row: a tap on the box (or on the picture) offers the sources that the
     * field allows (ImageFieldClickListener); a chosen picture shows in the preview, and a link
     * typed in the link box becomes the value.
     */
    private fun buildMediaField(view: View, mandatoryAlertView: LinearLayout) {
        val recordValue = recValue!!
        val beforeSelect = view.findViewById<RelativeLayout>(R.id.fieldValueBeforeSelect)
        val previewLayout = view.findViewById<RelativeLayout>(R.id.previewImageLayout)
        val linkLayout = view.findViewById<RelativeLayout>(R.id.imageLinkLayout)
        val linkEditText = view.findViewById<ZCCustomEditText>(R.id.linkValueEditText)
        view.findViewById<ZCCustomEditText>(R.id.mediaFieldValueEditText).setText(R.string.form_mediafield_label_taptoaddphoto)
        // A bitmap in fileValue shows the preview and hides the empty prompt. Otherwise a
        // non-empty value is treated as a link and shown in the link box. With neither, only the
        // prompt shows.
        val picture = recordValue.fileValue as? Bitmap
        if (picture != null) {
            view.findViewById<ImageView>(R.id.previewImageView).setImageBitmap(picture)
            previewLayout.visibility = View.VISIBLE
            beforeSelect.visibility = View.GONE
        } else if (recordValue.value.isNotEmpty()) {
            linkEditText.setText(recordValue.value)
            linkLayout.visibility = View.VISIBLE
        }
        // One listener serves both the empty prompt and the preview. It receives the link views,
        // the user-input settings and an alpha animation from 1 to 0.3.
        val clickListener = ImageFieldClickListener(this, mandatoryAlertView, zcField.zcUserInput, linkLayout, beforeSelect, AlphaAnimation(1f, 0.3f), linkEditText)
        beforeSelect.setOnClickListener(clickListener)
        previewLayout.setOnClickListener(clickListener)
        // Link text is stored unless the form is rebuilding; during a rebuild the rebuild itself
        // sets the text.
        linkEditText.addTextChangedListener(ValueWatcher { text ->
            if (!fragment.isRebuildingUI) {
                fragment.exitFormWithAlert = true
                recordValue.setValue(text)
            }
        })
    }

    /**
     * The video field's row: a tap on the box records or picks a video
     * (MandatoryAlertClickListener); a chosen video shows as a preview, whose tap offers to play
     * or remove it (ShowVideoFieldOptionsListener).
     */
    private fun buildVideoField(view: View, mandatoryAlertView: LinearLayout) {
        val beforeSelect = view.findViewById<RelativeLayout>(R.id.fieldValueBeforeSelect)
        val afterSelect = view.findViewById<RelativeLayout>(R.id.previewLayoutAfterSelect)
        view.findViewById<ZCCustomEditText>(R.id.mediaFieldValueEditText).setText(R.string.form_videofield_recordvideo)
        // A stored file path shows a thumbnail of the video. If none can be made, a 1x1 blank
        // bitmap still switches the row to its preview state.
        if (recValue!!.filePath.isNotEmpty()) {
            val frame = ThumbnailUtils.createVideoThumbnail(recValue!!.filePath, MediaStore.Images.Thumbnails.MINI_KIND)
            setBitmapVideoFieldNew(frame ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), afterSelect, beforeSelect,
                view.findViewById(R.id.previewImageView))
            view.findViewById<View>(R.id.playIconImageView).visibility = View.VISIBLE
        }
        beforeSelect.setOnClickListener(MandatoryAlertClickListener(this, mandatoryAlertView))
        // setBitmapVideoFieldNew marks the file selected in the record value. The options listener
        // on the preview can clear that flag again.
        afterSelect.setOnClickListener(ShowVideoFieldOptionsListener(this, afterSelect, beforeSelect))
    }

    /**
     * The row of an address field: a box for each part that the field has (setFieldVisiblity
     * shows and hides them as rules change), each typed into its part of the record value, which
     * marks the address changed; leaving a box runs the field's checks and scripts.
     */
    private fun buildAddressField(fieldName: String) {
        // Address rows show the tooltip in the row, as text rows do.
        val view = inflateRow(R.layout.android_address_field_layout, fieldName, true)
        val value = recValue!!
        val alert = view.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        // Each call binds one part. Its row shows only if the field has that part, its hint is the
        // part's display name, and the lambda writes typed text into the matching record-value
        // property.
        addressPart(view, alert, R.id.linLayoutAddressLine1, R.id.fieldValueEditTextAddressLine1, zcField.isAddressLine1,
                zcField.addressLine1DisplayName, value.addressLine1Value) { value.addressLine1Value = it }
        addressPart(view, alert, R.id.linLayoutAddressLine2, R.id.fieldValueEditTextAddressLine2, zcField.isAddressLine2,
                zcField.addressLine2DisplayName, value.addressLine2Value) { value.addressLine2Value = it }
        addressPart(view, alert, R.id.linLayoutCityDistrict, R.id.fieldValueEditTextCity, zcField.isDistrictCity,
                zcField.districtCityDisplayName, value.districtCityValue) { value.districtCityValue = it }
        addressPart(view, alert, R.id.linLayoutStateProvince, R.id.fieldValueEditTextState, zcField.isStateProvince,
                zcField.stateProvinceDisplayName, value.stateProvinceValue) { value.stateProvinceValue = it }
        addressPart(view, alert, R.id.linLayoutPostalCode, R.id.fieldValueEditTextPostalCode, zcField.isPostalCode,
                zcField.postalCodeDisplayName, value.postalCodeValue) { value.postalCodeValue = it }
        addressPart(view, alert, R.id.linLayoutCountry, R.id.fieldValueEditTextCountry, zcField.isCountry,
                zcField.countryDisplayName, value.countryValue) { value.countryValue = it }
        addView(view)
    }

    private fun addressPart(view: View, alert: LinearLayout, rowId: Int, editTextId: Int, isShown: Boolean, hint: String?,
                            text: String?, setPart: (String) -> Unit) {
        // GONE rather than INVISIBLE, so a part the field lacks takes no space.
        view.findViewById<View>(rowId).visibility = if (isShown) View.VISIBLE else View.GONE
        val editText = view.findViewById<ZCCustomEditText>(editTextId)
        editText.hint = hint
        editText.setText(text)
        // Every keystroke marks the form changed, even during a rebuild. The part value and
        // addressValueChange are written only outside a rebuild.
        editText.addTextChangedListener(ValueWatcher { typed ->
            fragment.setExitFormWithAlert(true)
            if (!fragment.isRebuildingUI) {
                setPart(typed)
                recValue!!.addressValueChange = true
                if (alert.visibility == View.VISIBLE && typed.isNotEmpty()) {
                    alert.visibility = View.GONE
                }
            }
        })
        // Each part gets the focus listener, so leaving any one part runs the field-wide checks
        // and notifies the fragment.
        setFieldProperties(editText, alert)
    }

    /**
     * Inflates a field's row and makes it this layout's row: the field's name in bold (in the
     * theme's colour for layout type 1) and, where the field has one and the row shows it, its
     * description as a tooltip.
     */
    private fun inflateRow(layoutId: Int, fieldName: String, showToolTip: Boolean): View {
        // Inflated against this view for its layout params but not attached. Callers add it with
        // addView after wiring listeners.
        val view = mActivity!!.layoutInflater.inflate(layoutId, this, false)
        // Both v and fieldLinearlayout point at the new row, replacing any earlier one.
        v = view
        fieldLinearlayout = view as LinearLayout
        val fieldDisplayName = view.findViewById<ZCCustomTextView>(R.id.fieldDispalyName)
        fieldDisplayName.text = Html.fromHtml(fieldName)
        fieldDisplayName.setTextStyle(ZCCustomTextStyle.BOLD)
        if (formLayoutType == 1) {
            fieldDisplayName.setTextColor(Color.parseColor("#" + ZCTheme.fieldNameColor))
        }
        // Only descriptiontype 2 shows the description as text in the row. Type 1 instead shows it
        // as a popup when the box gains focus, in setFieldProperties.
        if (showToolTip && zcField.descriptiontype == 2) {
            view.findViewById<View>(R.id.ToolTipView).visibility = View.VISIBLE
            val toolTipTextView = view.findViewById<ZCCustomTextView>(R.id.ToolTipTextView)
            toolTipTextView.text = zcField.descriptionMessage
            toolTipTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
        }
        return view
    }

    /** Hands each new text of a box to the given action. */
    private class ValueWatcher(private val onText: (String) -> Unit) : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        /**
         * Called on every change, including setText calls from code, so each action checks
         * isRebuildingUI itself where that matters. A null sequence arrives as an empty string.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onText(s?.toString() ?: "")
        }
        override fun afterTextChanged(s: android.text.Editable?) {}
    }

    /**
     * Set to true by a long click on a box and back to false after doScroll in layout types 2 and
     * 3.
     */
    fun setLongPress(`val`: Boolean) {
        isLongPress = `val`
    }


    fun setFileExist(`val`: Boolean) {
        isFileExist = `val`
    }

    abstract class ChoiceListViewAdapterMultiselect: BaseAdapter() {

    }

    init {
        // Runs before constructLayout, which getInstance calls next, so every field used there is
        // ready by then.
        this.fragment = fragment
        this.zcField = zcField
        this.formLayoutType = formLayoutType
        bottomSheetTag = "BottomSheetTag"
        // -1 means no theme colour yet; constructLayout replaces both values when an application
        // is loaded.
        appTheme = -1
        cursorDrawableId = -1
        this.isUpdateEnabled = true
        this.isImageObtained = true
        fragmentContext = fragment.context
        // A context that is not an AppCompatActivity throws here. A null context gives null, and
        // the windowManager access below then throws.
        mActivity = fragment.context as AppCompatActivity?
        zcFormMethodInterface = fragment
        if (zcField.type == ZCFieldType.SUB_FORM) {
            val subFormRecords = ArrayList<ZCRecord>()
        }
        // Density, for example 3.0 on a 480 dpi screen, so 10 dp becomes 30 px.
        scale = context.resources.displayMetrics.density
        defaultDisplay = mActivity!!.windowManager.defaultDisplay
    }

    // Builds the single-choice field UI: binds the child views, shows the inline radio
    // list or the bottom sheet, and wires the click handling.
    fun buildSingleChoiceList(fieldType: ZCFieldType) {
        // Every lookup here runs against v, so a choice layout must already have been inflated by
        // constructLayout.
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

        // Read again on each call, so a second call picks up choices changed by rules.
        val choiceValueObj = recValue!!.choiceValue
        val zcChoiceValues = recValue!!.choices

        // The inline list is used only for non-lookup radio fields with at most
        // inlineChoiceMaxCount choices. Drop-downs, lookups and longer lists use the box and a
        // picker.
        if (fieldType == ZCFieldType.RADIO && !zcField.isLookup
                && zcChoiceValues.size <= inlineChoiceMaxCount) {
            // With no choices, the 'no choice' text shows and both the list and the box hide.
            if (zcChoiceValues.isEmpty()) {

                noChoiceText.visibility = View.VISIBLE
                inlineChoiceListView.visibility = View.GONE
                fieldValueEditText.visibility = View.GONE
            } else {

                // An existing adapter means this is a refresh. Its data is replaced and redrawn,
                // and the click listener attached on the first build stays in place.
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

                    // On the first build the adapter receives the record value's own choice list
                    // and current choice.
                    singleSelectAdapter = SingleSelectAdapter(mActivity, recValue!!.choices, recValue!!.choiceValue, false, fieldType, true, formLayoutType)

                    inlineChoiceListView.setExpanded(true)
                    inlineChoiceListView.adapter = singleSelectAdapter
                    // When the saved choice is the 'other' key, the free-text box shows with the
                    // saved other value. With no saved choice, the box keeps its inflated
                    // visibility.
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
            // Inline lists use the inline tooltip slot and hide the normal one.
            if (zcField.descriptiontype == 2) {
                toolTipLayout.visibility = View.GONE
                inlineChoiceToolTipLayout.visibility = View.VISIBLE
                val inlineChoiceTooltipTextView = inlineChoiceToolTipLayout.findViewById<View>(R.id.ToolTipTextView) as ZCCustomTextView

                // Layout types 2 and 3 pad the tooltip by 5 dp rounded to the nearest pixel; for
                // example 5 × 2.625 + 0.5 = 13.625 gives 13 px.
                if (formLayoutType == 3 || formLayoutType == 2) {
                    inlineChoiceTooltipTextView.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }

                inlineChoiceTooltipTextView.text = zcField.descriptionMessage
                inlineChoiceTooltipTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
            }
        } else {
            // Picker mode: the box shows and opens a picker on tap.
            noChoiceText.visibility = View.GONE
            inlineChoiceListView.visibility = View.GONE
            fieldValueEditText.visibility = View.VISIBLE

            // A sheet of this kind that is already showing is refreshed with the new choices. For
            // subform fields the row is first republished under a key built from the field name.
            if(bottomSheetDialogFragment?.isVisible == true && bottomSheetDialogFragment is SingleSelectBottomSheetFragment){
                  if(zcField.isSubformField){
                      ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField.fieldName, this@ZCFieldlLayoutAndroid)
                  }
                  (bottomSheetDialogFragment as SingleSelectBottomSheetFragment).refreshChoices()
            }
            val fieldClickListener = object : OnClickListener {
                @SuppressLint("ResourceAsColor")
                override fun onClick(v: View) {
                    // The row takes focus (it is focusable in touch mode), so the box that had it
                    // loses it, and the keyboard is hidden before the picker opens.
                    this@ZCFieldlLayoutAndroid.requestFocus()
                    val activity = mActivity!!

                    if (activity.currentFocus != null) {
                        val inputMethodManager: InputMethodManager = activity.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                        inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)

                    }

                    // Opening the picker hides the required alert. Drop-down fields keep their
                    // border tint.
                    if (mandatoryAlertView.visibility == View.VISIBLE) {
                        mandatoryAlertView.visibility = View.GONE
                        if (zcField.type != ZCFieldType.DROPDOWN) {
                            clearColorFiter(fieldValueEditText)
                        }
                    }
                    // The picker screens read their inputs through ZCBaseUtil user objects under
                    // these keys, so the objects are set before anything is started.
                    ZCBaseUtil.setUserObject("choiceValue", recValue)
                    if(zcField.isSubformField){
                        ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField.fieldName, this@ZCFieldlLayoutAndroid)
                    }
                    ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", fragment)

                    if (fieldType == ZCFieldType.EXTERNAL_FIELD) {
                        // Only the external type string compared here is handled; other external
                        // types do nothing on tap.
                        if (zcField.externalFieldType == "ZOHOCRM") {
                            // A 'users' module, in any letter case, opens the choice screen in
                            // users mode with request code 17 and the tooltip settings as extras.
                            if (zcField.moduleType.equals("users", ignoreCase = true)) {
                                val singleSelectChoiceIntent = Intent(context, SingleSelectChoiceActivity::class.java)
                                singleSelectChoiceIntent.putExtra("ISCRM", true)
                                singleSelectChoiceIntent.putExtra("ISUSERS", true)
                                ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                                singleSelectChoiceIntent.putExtra("formLayout", ZCTheme.getLayoutType())
                                singleSelectChoiceIntent.putExtra("TOOLTIP_TYPE", zcField.descriptiontype)
                                singleSelectChoiceIntent.putExtra("TOOLTIP_MESSAGE", zcField.descriptionMessage)
                                fragment.startActivityForResult(singleSelectChoiceIntent, 17)
                            } else {
                                // Otherwise, with a value already chosen, DialogActivity opens
                                // with request code 16 and no transition. With none chosen, the
                                // choice screen opens with request code 9.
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
                        // LOOKUP_FIELD and choiceValue are set before the visibility check, so
                        // they are refreshed even when a sheet is already showing.
                        ZCBaseUtil.setUserObject("choiceValue", recValue)
                        ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                        // A tap while the sheet is showing does nothing more, so only one sheet
                        // from this row is open at a time.
                        if (bottomSheetDialogFragment?.isVisible == true) {
                            return
                        }
                        // A new sheet is made for each opening and kept in
                        // bottomSheetDialogFragment, where the refresh path above finds it.
                        bottomSheetDialogFragment = SingleSelectBottomSheetFragment(fragment,  recValue, formLayoutType)
                        bottomSheetDialogFragment!!.show(mActivity!!.supportFragmentManager, bottomSheetTag)

                    }

                }
            }
            // Both the container and the box open the picker, since the box itself cannot take
            // focus.
            fieldValueContainer.setOnClickListener(fieldClickListener)
            fieldValueEditText.setOnClickListener(fieldClickListener)

            // Picker rows use the normal tooltip slot. In layout types 2 and 3, a tap on the
            // tooltip also opens the picker.
            if (zcField.descriptiontype == 2) {

                inlineChoiceToolTipLayout.visibility = View.GONE
                toolTipLayout.visibility = View.VISIBLE
                val tooltipTextView = toolTipLayout.findViewById<View>(R.id.ToolTipTextView) as ZCCustomTextView

                if (formLayoutType == 3 || formLayoutType == 2) {
                    tooltipTextView.setPaddingRelative((5 * scale + 0.5).toInt(), 0, (5 * scale + 0.5).toInt(), (5 * scale + 0.5).toInt())
                }

                tooltipTextView.text = zcField.descriptionMessage
                tooltipTextView.setTextColor(resources.getColor(R.color.form_tooltip_message_color))
                if (formLayoutType == 2 || formLayoutType == 3) {
                        toolTipLayout.setOnClickListener(fieldClickListener)
                }
            }
        }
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

        // Selected and all choices are read from the record value on each call.
        val selChoices = recValue!!.getChoiceValues()
        val allChoices = recValue!!.getChoices()

        // The inline list is used only for non-lookup checkbox fields with up to
        // inlineChoiceMaxCount choices; for example 8 checkboxes are listed inline and 12 use the
        // bottom sheet.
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
                val adapter = inlineChoiceListView.adapter as MultiChoiceAdapter
                adapter.setZCChoicesAndSelChoice(allChoices, selChoices)
                adapter.notifyDataSetChanged()
            } else {
                // First build: the list shows, the box hides and a multi-choice adapter is bound
                // to the record value's lists.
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
                    // The adapter tracks the checked items. After the toggle, selectedItems holds
                    // the full new selection, and it replaces the record value's chosen values.
                    listView.toggleChecked(position)
                    listView.notifyDataSetChanged()
                    val selectedItems = listView.selectedItems

                    recValue!!.setChoiceValues(selectedItems)
                    if (!fragment!!.isRulesRunning && ZCFieldType.isSingleChoiceField(zcField!!.type)) {
                        zcField!!.previousRecordValue!!.choiceValue = zcField!!.recordValue!!.choiceValue
                    }
                    // Same re-entry guard as in the text watcher: the rules run once, the UI is
                    // rebuilt, then the flag is cleared.
                    if (zcField!!.isFieldActionsExists && zcField!!.isConditionField && !fragment!!.isRulesRunning) {
                        fragment!!.isRulesRunning = true
                        zcField!!.executeFieldActions()
                        fragment!!.reBuildUI()
                        fragment!!.isRulesRunning = false
                    }
                    // With a popup-type description, a click shows the tooltip under the field
                    // name. While that popup is still showing, further clicks only notify the
                    // fragment.
                    if (zcField!!.descriptiontype == 1) {
                        if (toolTipPopUpWindow != null && toolTipPopUpWindow!!.isShowing()) {
                            fragment!!.checkAndCallOnUserInput(zcField)
                            return@setOnItemClickListener
                        }
                        constructToolTipPopupWindow(fieldDispalyNameTextView, true)
                        val handler = Handler()
                        // After 3000 ms the shared reference is dismissed; by then it may hold
                        // another row's tooltip.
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
            // A multi-select sheet that is already showing is refreshed with the new choices.
            if (bottomSheetDialogFragment != null && bottomSheetDialogFragment!!.isVisible() && bottomSheetDialogFragment is MultiSelectBottomSheetFragment) {

                if (zcField!!.isSubformField()) {
                    ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField!!.fieldName, this)
                }
                (bottomSheetDialogFragment as MultiSelectBottomSheetFragment).refreshChoices()
            }

            val listener = OnClickListener {
                requestFocus()
                // Choices are read at tap time, so the count check below uses the current list.
                val choices = recValue!!.getChoices()

                // A tap hides the required alert and clears the border tint.
                if (mandatoryAlertViewLayout.visibility == View.VISIBLE) {
                    mandatoryAlertViewLayout.visibility = View.GONE
                    clearColorFiter(editText)
                }

                ZCBaseUtil.setUserObject("choiceValue", recValue)
                if (zcField!!.isSubformField()) {
                    ZCBaseUtil.setUserObject("CHOICE_FIELD_UI_OBJECT" + zcField!!.fieldName, this@ZCFieldlLayoutAndroid)
                }
                // Only lookups, MULTISELECT and USERS_MULTISELECT fields, or fields with more than
                // inlineChoiceMaxCount choices, go on to the sheet. For example, a non-lookup
                // field of another multi-choice type with 4 choices returns here without opening
                // anything.
                if (!zcField!!.isLookup && zcField!!.type != ZCFieldType.MULTISELECT && zcField!!.type != ZCFieldType.USERS_MULTISELECT
                        && choices.size <= inlineChoiceMaxCount) {
                    return@OnClickListener
                }

                ZCBaseUtil.setUserObject("LOOKUP_FIELD", zcField)
                ZCBaseUtil.setUserObject("FORM_FRAGMENT_OBJ", fragment)
                // A tap while the sheet is showing does nothing, so one sheet at a time.
                if (bottomSheetDialogFragment != null && bottomSheetDialogFragment!!.isVisible()) {
                    return@OnClickListener
                }
                bottomSheetDialogFragment = MultiSelectBottomSheetFragment(fragment, recValue,
                        formLayoutType)
                bottomSheetDialogFragment!!.show(mActivity!!.getSupportFragmentManager(), bottomSheetTag)
            }

            fieldValueContainerLayout.setOnClickListener(listener)
            editText.setOnClickListener(listener)
            // Picker rows use the normal tooltip slot. In layout types 2 and 3, a tap on it also
            // opens the sheet.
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
                if (formLayoutType == 2 || formLayoutType == 3) {
                    toolTipViewLayout.setOnClickListener(listener)
                }
            }
        }
    }

    private fun addMandatorySymbolToDisplayName(disPlayName: String): String {
        // The result carries an HTML font tag, so it displays as intended only when rendered
        // through Html.fromHtml.
        return disPlayName + "<font color=#ea3030> *</font>"
    }

	@SuppressLint("NewApi")
	private fun setGravityForDisplayName(fieldDisplayName:ZCCustomTextView) {
		val layoutParams = fieldDisplayName.getLayoutParams() as LinearLayout.LayoutParams
		if (formLayoutType == 2) {
			layoutParams.gravity =  Gravity.START
			fieldDisplayName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START)
			return
		}
		layoutParams.gravity = Gravity.END
		fieldDisplayName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
	}

	// The value is measured against 40% of the display width left after the card margins.
	private fun measureAndSetFieldValueLayoutMinHeight(fieldDisplayName:ZCCustomTextView) {
		fieldDisplayName.measure(View.MeasureSpec.makeMeasureSpec(((defaultDisplay!!.width - ((formCardRightLeftMargin * scale) + 0.5f).toInt()) * 0.4).toInt(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		val nameMeasuredHeight = fieldDisplayName.getMeasuredHeight();
		val fieldLayout = v!!.findViewById<View>(R.id.fieldLayout) as LinearLayout
		if (nameMeasuredHeight > ((48 * scale) + 0.5f).toInt()) {
		 	fieldLayout.setMinimumHeight(nameMeasuredHeight)
		}
	}
	
	/**
	 * A tap on the given tooltip view moves focus to the box and asks for the keyboard. With
	 * SHOW_IMPLICIT, the input method may decline the request.
	 */
	fun gainFocusOnTapOfToolTipMessage(toolTipView:View, fieldValueEditText:ZCCustomEditText) {
		toolTipView.setOnClickListener(object:View.OnClickListener {
			override fun onClick(v: View?) {
				fieldValueEditText.requestFocus()
				val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				inputMethodManager.showSoftInput(fieldValueEditText, InputMethodManager.SHOW_IMPLICIT)
			}
		})
	}
	
	/**
	 * Called once per value box, from constructLayout and from addressPart. It wires focus,
	 * editor-action and long-click handling.
	 */
	private fun setFieldProperties(fieldValueEditText:ZCCustomEditText, mandatoryAlertLayout:LinearLayout) {
		fieldValueEditText.setOnFocusChangeListener(object:View.OnFocusChangeListener {
			override fun onFocusChange(view: View?, hasFocus: Boolean) {
				// Popup tooltips (descriptiontype 1) follow focus: any showing tooltip is
				// dismissed, and a new one is built under the box when it gains focus.
				if(zcField.getDescriptiontype() == 1) {
					if(hasFocus) {
						
						if(ZCFieldlLayoutAndroid.toolTipPopUpWindow != null && ZCFieldlLayoutAndroid.toolTipPopUpWindow!!.isShowing()) {
							ZCFieldlLayoutAndroid.toolTipPopUpWindow!!.dismiss()
						}
						constructToolTipPopupWindow(view!!,false)
					} else {
						if(ZCFieldlLayoutAndroid.toolTipPopUpWindow != null && ZCFieldlLayoutAndroid.toolTipPopUpWindow!!.isShowing()) {
							ZCFieldlLayoutAndroid.toolTipPopUpWindow!!.dismiss()
						}
					}
				}
				// Unless the back key caused this change, the keyboard is hidden when the newly
				// focused view is not an edit text. The fragment's extra view is hidden too, and a
				// flag tells the fragment to skip its own keyboard-hide focus handling.
				if (!fragment.isBackButtonPressed() && mActivity!!.getCurrentFocus() !is ZCCustomEditText) {
					if (fragment.getExtraView() != null) {
						fragment.getExtraView()!!.setVisibility(GONE)
					}
					fragment.setIgnoreOnSoftKeyBoardHideFocusHandling(true)
					val inputManager = mActivity!!.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
					inputManager.hideSoftInputFromWindow(view!!.getWindowToken(), 0)
				}
				// The back-press flag is read once and reset on every focus change.
				fragment.setBackButtonPressed(false)
				// Losing focus outside a rebuild runs the field checks and returns. The code after
				// this block runs when a box gains focus, or when it loses focus during a rebuild.
				if (!hasFocus && !fragment.isRebuildingUI()) {
					if (zcField.getType() == ZCFieldType.PHONE_NUMBER) {
						val editTextCountryCode = v!!.findViewById<View>(R.id.fieldValueEditTextDialCode) as ZCCustomEditText
						val countryCode = editTextCountryCode.getText().toString()
						val phoneNumberEntered = fieldValueEditText.getText().toString()
						// An empty number passes. Otherwise the dial code and number are joined
						// without a separator and validated as one string. A pass clears the
						// alert, the tints and the error flag; a failure shows the invalid-number
						// message and sets the error flag.
						if ((phoneNumberEntered.length <= 0) || ZCFormUtil.validatePhoneNumber(countryCode + phoneNumberEntered)) {
							mandatoryAlertLayout.setVisibility(View.GONE)
						 	clearColorFiter(editTextCountryCode)
						 	clearColorFiter(fieldValueEditText)
							recValue?.setErrorOccured(false)
						} else {
							mandatoryAlertLayout.setVisibility(View.VISIBLE)
							val mandatoryAlertTextView = v!!.findViewById<View>(R.id.mandatoryAlertTextView) as ZCCustomTextView
							mandatoryAlertTextView.setVisibility(View.VISIBLE)
							mandatoryAlertTextView.setText(resources.getString(R.string.form_field_phonenumber_enteravalidphonenumber))
							// In layout type 1 the box border is tinted with the alert colour.
							// mutate() gives this box its own drawable state, so other views
							// sharing the background keep their look.
							if (formLayoutType == 1 && fieldValueEditText != null) {
								val headerDrawable = fieldValueEditText.getBackground()
								headerDrawable.mutate()
								headerDrawable.setColorFilter(resources.getColor(R.color.form_mandatory_fields_alert_color), PorterDuff.Mode.SRC_ATOP)
							}
							recValue?.setErrorOccured(true)
						}
					}
					// Address fields with geo capture publish the row under a key built from the
					// field name. Currency fields are reformatted by validateCurrencyValue, and
					// the typed text is kept when it returns null.
					if (zcField.getType() == ZCFieldType.ADDRESS && zcField.isCaptureGeoCoordinates()) {
						ZCBaseUtil.setUserObject("ADDRESS_FIELD_COORDINATES_UI_OBJECT" + zcField.getFieldName(), this@ZCFieldlLayoutAndroid)
					} else if (zcField.getType() == ZCFieldType.CURRENCY) {
						val formattedAmount = ZOHOCreator.validateCurrencyValue(fieldValueEditText.getText().toString(), zcField.getNumberFormat())
						if (formattedAmount != null) {
							fieldValueEditText.setText(formattedAmount)
						}
					}
					// Every blur outside a rebuild flags the value as changed and notifies the
					// fragment, even if the text did not change, then clears the fragment's
					// suggestions.
					recValue!!.setChoiceValueChange(true, false)
					fragment.checkAndCallOnUserInput(zcField)
					fragment.clearSuggestions()
					return
				}
				fragment.dismissSnackbarIfShowing();
				// Focusing a box hides its alert. Drop-down fields keep their border tint.
				if (mandatoryAlertLayout.getVisibility() == View.VISIBLE) {
					mandatoryAlertLayout.setVisibility(View.GONE)
					if (zcField.getType() != ZCFieldType.DROPDOWN) {
						clearColorFiter(fieldValueEditText)
					}
				}
				fragment.checkForScannedValuesList(zcField, fieldValueEditText, recValue, this@ZCFieldlLayoutAndroid)
				// Layout types 2 and 3 scroll the box above the keyboard right away. Other layouts
				// only store the field and its screen y on the fragment while the keyboard height
				// is still 0; number and phone fields check the number-pad height, others the text
				// keyboard height.
				if (formLayoutType == 2 || formLayoutType == 3) {
					doScroll(view!!)
					// Cleared only after doScroll has read it.
					setLongPress(false)
				} else if (ZCFieldType.isNumberField(zcField.getType()) || ZCFieldType.PHONE_NUMBER == zcField.getType()) {
					if (ZCFormUtil.getKeyboardHeightForNumberPad(mActivity!!) == 0) {
						fragment.setFocusedField(zcField)
						val location = IntArray(2)
						view!!.getLocationOnScreen(location)
						fragment.setfocusedFieldLocation(location[1])
					}
				} else {
					if (ZCFormUtil.getKeyboardHeight(fragmentContext!!) == 0) {
						fragment.setFocusedField(zcField)
						val location = IntArray(2)
						view!!.getLocationOnScreen(location)
						fragment.setfocusedFieldLocation(location[1])
					}
				}
				// While editing, the currency value is shown without thousand separators.
				if (zcField.getType() == ZCFieldType.CURRENCY
						&& zcField.getNumberFormat() != 0
						&& fieldValueEditText.getText().toString().length != 0) {
					// For example, if the separator for the format is ',', '1,234.50' becomes
					// '1234.50'. setText runs the text watcher again, which stores the stripped
					// text unless the form is rebuilding.
					val formattedText = fieldValueEditText.getText().toString().replace(ZCField.getThousandSeparatorForFormat(zcField.getNumberFormat()), "")
					fieldValueEditText.setText(formattedText)
				}
			}
		})
		fieldValueEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
				// Done on the keyboard shows the dashboard bottom bar again when the host is the
				// dashboard activity. It then moves focus to the row, which blurs the box and runs
				// the blur checks. Returning false lets the default action also run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					val uiHelper = ZCBaseDelegate.getHelper(UIProjectHelper::class.java)
					if (uiHelper.isApplicationDashBoardActivity(mActivity)) {
						uiHelper.makeBottomBarVisibileForApplicationDashBoard(mActivity)
					}
					this@ZCFieldlLayoutAndroid.requestFocus()
				}
				return false
			}
		})
		fieldValueEditText.setOnLongClickListener(object : View.OnLongClickListener {
			override fun onLongClick(v: View?): Boolean {
				// Returning false lets the default long-click handling go on; the flag only
				// affects doScroll.
				setLongPress(true)
				return false
			}
		})
	}

	fun setMaxCharInputFilter(editText:ZCCustomEditText) {
		// Number fields get a digit filter that caps total length and decimal digits, and currency
		// fields also pass their number format. Other fields get a plain length cap. setFilters
		// replaces any filters set before.
		if (ZCFieldType.isNumberField(zcField.getType())) {
			if (ZCFieldType.CURRENCY == zcField.getType()) {
				editText.setFilters(arrayOf<InputFilter>(CurrencyDigitsInputFilter(zcField.getMaxChar(), zcField.getMaxDecimalCharLength(), zcField.getNumberFormat())))
			} else {
				editText.setFilters(arrayOf<InputFilter>(DecimalDigitsInputFilter(zcField.getMaxChar(), zcField.getMaxDecimalCharLength())))
			}
		} else {
			editText.setFilters(setMaxChar(zcField.getMaxChar()))
		}
	}

	// Multi-line and rich text fields are not length-limited.
	private fun setMaxChar(maxChar:Int): Array<InputFilter> {
		// For example, a single-line field with maxChar 50 rejects the 51st character. The empty
		// array used for multi-line and rich text removes every filter.
		return if (zcField.getType() != ZCFieldType.MULTI_LINE && zcField.getType() != ZCFieldType.RICH_TEXT) arrayOf<InputFilter>(InputFilter.LengthFilter(maxChar)) else arrayOf<InputFilter>()
	}

    // Builds the tooltip popup for a field and positions it relative to the edited view,
    // depending on the screen position, the form layout type and the SDK level.
    fun constructToolTipPopupWindow(editTextView: View, isToolBarVisible: Boolean) {
        // Each call makes a new popup and stores it in the shared companion field.
        // setFieldProperties dismisses any showing popup first, and the multi-choice click checks
        // isShowing before calling.
        toolTipPopUpWindow = PopupWindow(context)
        val location = IntArray(2)
        // The anchor's screen y decides whether the tooltip goes below it (arrow up) or above it
        // (arrow down).
        editTextView.getLocationOnScreen(location)

        // The context must be an Activity, for its layout inflater.
        val toolTipPopUpLayout = (context as Activity).layoutInflater.inflate(R.layout.tooltip_message_with_arrowup_popup, null) as View
        val toolTipTextTitle = toolTipPopUpLayout.findViewById<View>(R.id.toolTip_Text_message) as ZCCustomTextView
        toolTipTextTitle.text = zcField.descriptionMessage
        toolTipTextTitle.setTextColor(-1)
        // The window background is transparent; the visible shape comes from the message drawable
        // and the two arrow views.
        toolTipPopUpWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        toolTipTextTitle.setBackgroundDrawable(resources.getDrawable(R.drawable.tooltip_popup))
        val tooltipArrowUpView = toolTipPopUpLayout.findViewById<View>(R.id.TooltipArrow_Up) as CustomTooltipArrowView
        tooltipArrowUpView.setFillColorArrow(Color.parseColor("#616161"))
        tooltipArrowUpView.setStrokeWidth(0.0)
        val tooltipArrowDownView = toolTipPopUpLayout.findViewById<View>(R.id.TooltipArrow_Down) as CustomTooltipArrowView
        tooltipArrowDownView.setFillColorArrow(Color.parseColor("#616161"))
        tooltipArrowDownView.setStrokeWidth(0.0)
        toolTipPopUpWindow!!.contentView = toolTipPopUpLayout
        // With a background drawable set, a touch outside the popup dismisses it.
        toolTipPopUpWindow!!.isOutsideTouchable = true


        if (Build.VERSION.SDK_INT >= 21) {
            // Elevation exists from API 21 on: a 3 dp shadow, for example 9 px at density 3.
            toolTipTextTitle.elevation = scale * 3
        }

        // measure(0, 0) means UNSPECIFIED in both directions, which gives the natural size used
        // for the offsets below, since neither view has been laid out for the popup yet.
        toolTipPopUpLayout.measure(0, 0)
        editTextView.measure(0, 0)
        val tooltipTextHeight = toolTipPopUpLayout.measuredHeight
        val yCoord = location.get(1)
        // Used by showAtLocation on API 19 and lower: one tooltip height above or below the
        // anchor's top.
        val yCoordUpward = yCoord - tooltipTextHeight
        val yCoordDownward = yCoord + tooltipTextHeight
        // An anchor whose top is at or above the keyboard-height value gets the tooltip below it;
        // others get it above. For example, with an 800 px keyboard, a box at y=600 gets it below
        // and one at y=1200 gets it above.
        if (yCoord <= ZCFormUtil.getKeyboardHeight(mActivity!!)) {
            tooltipArrowUpView.visibility = View.VISIBLE
            tooltipArrowDownView.visibility = View.GONE
            // Layout types other than 2 and 3, on API above 19: when called from the toolbar path,
            // the arrow sits 10 dp from the left and the popup 20 dp right of the anchor.
            // Otherwise the popup is centred on the row: row width/2 − popup width/2 − 10 dp, for
            // example 1080/2 − 400/2 − 30 = 310 px at density 3.
            if (formLayoutType != 2 && formLayoutType != 3) {
                if (Build.VERSION.SDK_INT > 19) {
                    if (isToolBarVisible) {
                        val params = tooltipArrowUpView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.LEFT
                        params.leftMargin = (10 * scale).toInt()
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, (20 * scale).toInt(), editTextView.scrollY, Gravity.TOP or Gravity.LEFT)
                    } else {
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, fieldLinearlayout!!.width / 2 - toolTipPopUpLayout.measuredWidth / 2 - (10 * scale).toInt(), editTextView.scrollY, Gravity.TOP or Gravity.LEFT)
                    }
                } else {
                    // API 19 and lower place the popup at absolute screen coordinates with
                    // wrap-content size and extra text padding, instead of anchoring it to the
                    // view.
                    toolTipPopUpWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    toolTipPopUpWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    toolTipTextTitle.setPaddingRelative((10 * scale).toInt(), (5 * scale).toInt(), (10 * scale).toInt(), (5 * scale).toInt())
                    toolTipPopUpWindow!!.showAtLocation(editTextView, Gravity.NO_GRAVITY, fieldLinearlayout!!.width / 2 - toolTipPopUpLayout.measuredWidth / 2 + (4 * scale).toInt(), yCoordDownward + (10 * scale).toInt())
                }
            } else if (Build.VERSION.SDK_INT > 19) {
                // Types 2 and 3 from the toolbar path: type 2 puts the arrow on the left and
                // offsets the popup 10 dp; type 3 puts it on the right and shifts the popup one
                // popup width left. Without the toolbar path, it starts at 40% of the screen width
                // plus 10 dp; for example 432 + 30 = 462 px on a 1080 px screen at density 3.
                if (isToolBarVisible) {
                    if (formLayoutType == 2) {
                        val params = tooltipArrowUpView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.LEFT
                        params.leftMargin = (10 * scale).toInt()
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, (10 * scale).toInt(), editTextView.scrollY, Gravity.TOP or Gravity.LEFT)
                    } else {
                        val params = tooltipArrowUpView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.RIGHT
                        params.rightMargin = (20 * scale).toInt()
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, -toolTipPopUpLayout.measuredWidth, editTextView.scrollY, Gravity.TOP or Gravity.RIGHT)
                    }
                } else {
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (resources.displayMetrics.widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), editTextView.scrollY, Gravity.TOP or Gravity.LEFT)
                }
            } else {
                toolTipPopUpWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                toolTipPopUpWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                toolTipTextTitle.setPaddingRelative((10 * scale).toInt(), (5 * scale).toInt(), (10 * scale).toInt(), (5 * scale).toInt())
                toolTipPopUpWindow!!.showAtLocation(editTextView, Gravity.TOP or Gravity.LEFT, (resources.displayMetrics.widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), yCoordUpward + (85 * scale).toInt())
            }
        } else {
            // Above the anchor: the down arrow shows, and the y offset lifts the popup by the
            // anchor's measured height plus the tooltip height.
            tooltipArrowUpView.visibility = View.GONE
            tooltipArrowDownView.visibility = View.VISIBLE
            if (formLayoutType != 2 && formLayoutType != 3) {
                if (Build.VERSION.SDK_INT > 19) {
                    if (isToolBarVisible) {
                        val params = tooltipArrowDownView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.BOTTOM or Gravity.LEFT
                        params.leftMargin = (10 * scale).toInt()
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, (20 * scale).toInt(), editTextView.scrollY - editTextView.measuredHeight - tooltipTextHeight, Gravity.TOP or Gravity.LEFT)
                    } else {
                        // Name, address and URL fields lift it by another 45 dp and use the
                        // popup's laid-out height, which is 0 before the popup has been laid out.
                        if(zcField.getType() == ZCFieldType.NAME || zcField.getType() == ZCFieldType.ADDRESS || zcField.getType() == ZCFieldType.URL){
                            toolTipPopUpWindow!!.showAsDropDown(editTextView,fieldLinearlayout!!.width / 2 - toolTipPopUpLayout.measuredWidth / 2 - (10 * scale).toInt(),editTextView.scrollY - editTextView.measuredHeight - toolTipPopUpLayout.height - (45 * scale).toInt(),Gravity.TOP or Gravity.LEFT)
                        }else {
                            toolTipPopUpWindow!!.showAsDropDown(editTextView,fieldLinearlayout!!.width / 2 - toolTipPopUpLayout.measuredWidth / 2 - (10 * scale).toInt(),editTextView.scrollY - editTextView.measuredHeight - tooltipTextHeight,Gravity.TOP or Gravity.LEFT)
                        }
                    }
                } else {
                    // API 19 and lower: the popup width is fixed to the measured layout and the
                    // popup is placed at yCoordUpward.
                    toolTipPopUpWindow!!.width = toolTipPopUpLayout.measuredWidth
                    toolTipPopUpWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    toolTipTextTitle.setPaddingRelative((10 * scale).toInt(), (5 * scale).toInt(), (10 * scale).toInt(), (5 * scale).toInt())
                    toolTipPopUpWindow!!.showAtLocation(editTextView, Gravity.TOP or Gravity.LEFT, fieldLinearlayout!!.width / 2 - toolTipPopUpLayout.measuredWidth / 2 + (16 * scale + 0.5f).toInt(), yCoordUpward)
                }
            } else if (Build.VERSION.SDK_INT > 19) {
                // Types 2 and 3 above the anchor: the lift is the anchor's laid-out height plus
                // the popup's laid-out height plus 45 dp, with the arrow left for type 2 and right
                // for type 3.
                if (isToolBarVisible) {
                    if (formLayoutType == 2) {
                        val params = tooltipArrowDownView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.BOTTOM or Gravity.LEFT
                        params.leftMargin = (10 * scale).toInt()
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, (10 * scale).toInt(), editTextView.scrollY - editTextView.height - toolTipPopUpLayout.height - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
                    } else {
                        val params = tooltipArrowDownView.layoutParams as FrameLayout.LayoutParams
                        params.gravity = Gravity.BOTTOM or Gravity.RIGHT
                        params.rightMargin = (20 * scale).toInt()
                        toolTipPopUpWindow!!.showAsDropDown(editTextView, -toolTipPopUpLayout.measuredWidth, editTextView.scrollY - editTextView.height - toolTipPopUpLayout.height - (45 * scale).toInt(), Gravity.TOP or Gravity.RIGHT)
                    }
                } else {
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (resources.displayMetrics.widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), editTextView.scrollY - editTextView.height - toolTipPopUpLayout.height - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
                }
            } else {
                toolTipPopUpWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                toolTipPopUpWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                toolTipTextTitle.setPaddingRelative((10 * scale).toInt(), (5 * scale).toInt(), (10 * scale).toInt(), (5 * scale).toInt())
                toolTipPopUpWindow!!.showAtLocation(editTextView, Gravity.TOP or Gravity.LEFT, (resources.displayMetrics.widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), yCoordUpward)
            }
        }
    }

    fun clearColorFiter(editText: ZCCustomEditText) {
        // Removes the alert tint from the box border. Only layout type 1 tints borders, so other
        // types do nothing here.
        if (formLayoutType == 1) {
            val layoutBoxBorder = editText.background
            layoutBoxBorder.clearColorFilter()
            editText.setBackgroundDrawable(layoutBoxBorder)
        }
    }

    // Scrolls the form so that the focused field stays above the soft keyboard.
    fun doScroll(editTextView: View) {
        // Finds the activity's scroll view and suggestions bar by id. When the bar is missing, the
        // offset and animation parts are skipped.
        val scrollView = mActivity!!.findViewById<NestedScrollView>(R.id.scrollview)
        val actionLayout = mActivity!!.findViewById<RelativeLayout>(R.id.suggestions_parent_layout)
        fragment.getExtraView()
        val editTextLocation = IntArray(2)
        editTextView.getLocationOnScreen(editTextLocation)
        val activityDecorView = editTextView.rootView
        val decorViewHeight = activityDecorView.height
        var keyboardHeight = 0
        // Blank space kept below the field for suggestions: 45 dp or 30 dp, for example 135 px or
        // 90 px at density 3.
        val whiteSpaceToKeepsuggestionsToShow = if (formLayoutType == 1) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, fragment.resources.displayMetrics)
        } else {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, fragment.resources.displayMetrics)
        }

        // During a long press, keyboardHeight stays 0 and so does the suggestion offset.
        if (!isLongPress) {
            keyboardHeight = if (ZCFieldType.isNumberField(zcField.type) || zcField.type == ZCFieldType.PHONE_NUMBER) {
                ZCFormUtil.getKeyboardHeightForNumberPad(mActivity!!)
            } else {
                ZCFormUtil.getKeyboardHeight(mActivity!!)
            }
        }

        //Determine suggestions layout height and offset.
        var offset = 0
        var contentLayoutHeight = 0
        if (actionLayout != null) {
            // UNSPECIFIED measuring gives the bar's natural height. A result of 0 falls back to 53
            // dp.
            actionLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            contentLayoutHeight = actionLayout.measuredHeight

            if (contentLayoutHeight == 0) {
                contentLayoutHeight = (53 * scale).toInt()
            }
            if (!isLongPress) {
                // The offset moves the bar to sit just above the keyboard: decor height − keyboard
                // − (bar bottom + bar height). For example, 2000 − 800 − (1900 + 150) = −850.
                offset = decorViewHeight - keyboardHeight - (actionLayout.bottom + contentLayoutHeight)
            }
        }

        // A keyboard height of 0 without a long press means the height is not known yet. The
        // window goes back to ADJUST_RESIZE and the field and its y are stored on the fragment. A
        // long press takes the else branch even though its height is 0.
        if (keyboardHeight == 0 && !isLongPress) {
            //Keyboard not shown yet: remember the focused field and its position.
            mActivity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            fragment.setFocusedField(zcField)
            fragment.setfocusedFieldLocation(editTextLocation[1])
        }
        else {
            // With the height known, the window stops resizing and the fragment's extra view,
            // which must exist here, is shown.
            mActivity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

            fragment.getExtraView()!!.visibility = View.VISIBLE

            // Scrolls only when the space below the field is less than the keyboard plus the bar.
            // For example, 2000 − 1400 = 600 is less than 800 + 150, so the scroll runnable is
            // posted to run after 200 ms.
            if (decorViewHeight - editTextLocation[1] < keyboardHeight + contentLayoutHeight) {
                val handler = Handler()
                val runnable = ScrollRunnable(scrollView, keyboardHeight, contentLayoutHeight, decorViewHeight, editTextLocation, whiteSpaceToKeepsuggestionsToShow)
                handler.postDelayed(runnable, 200)
            }

            if (actionLayout != null) {
                val contentLayout = mActivity!!.findViewById<View>(R.id.linearlayout_scrollview) as SoftKeyboardHandledLinearLayout
                val animatorSet = AnimatorSet()


                // The animation goes from translationY 0 to the offset. The bar is hidden now, and
                // ScrollAnimationRunnable receives the bar, the set and the animation after 200
                // ms.
                val animation = ObjectAnimator.ofFloat(actionLayout, "translationY", 0f, offset.toFloat())
                actionLayout.visibility = View.GONE
                val handler = Handler()
                val runnable = ScrollAnimationRunnable(actionLayout, animatorSet, animation)
                handler.postDelayed(runnable, 200)
            }
        }
    }

    fun setFieldVisiblity(zcField: ZCField) {
        // A hidden field collapses the whole row. For visible name and address fields, each part's
        // row follows its own isSubFieldHidden flag.
        if (zcField.isHidden) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE

            if (zcField.type == ZCFieldType.NAME) {

                for (i in 0 until zcField.zcSubFieldsList.size) {
                    val node = zcField.zcSubFieldsList[i]

                    if (node != null) {

                        // Each sub-field is matched by link name against the field's label names,
                        // and only the parts the field has are touched. The part rows are looked
                        // up under this row by id.
                        if (zcField.isPrefix && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.prefixLabelName) {
                            val linLayoutPrefix = findViewById(R.id.linLayoutPrefix) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutPrefix.visibility = View.GONE
                            } else
                                linLayoutPrefix.visibility = View.VISIBLE
                        } else if (zcField.isFirstName && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.firstNameLabelName) {
                            val linLayoutfName = findViewById(R.id.linLayoutFirstName) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutfName.visibility = View.GONE
                            } else
                                linLayoutfName.visibility = View.VISIBLE
                        } else if (zcField.isLastName && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.lastNameLabelName) {
                            val linLayoutlName = findViewById(R.id.linLayoutLastName) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutlName.visibility = View.GONE
                            } else
                                linLayoutlName.visibility = View.VISIBLE
                        } else if (zcField.isSuffix && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.suffixLabelName) {
                            val linLayoutSuffix = findViewById(R.id.linLayoutSuffix) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutSuffix.visibility = View.GONE
                            } else
                                linLayoutSuffix.visibility = View.VISIBLE
                        }
                    }
                }
            } else if (zcField.type == ZCFieldType.ADDRESS) {

                for (i in 0 until zcField.zcSubFieldsList.size) {
                    val node = zcField.zcSubFieldsList[i]

                    if (node != null) {
                        if (zcField.isAddressLine1 && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.addressLine1LabelName) {
                            val linLayoutAddr1 = findViewById(R.id.linLayoutAddressLine1) as LinearLayout
                            val linLayoutloc = findViewById(R.id.location_icon_layout) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutAddr1.visibility = View.GONE
                                linLayoutloc.visibility = View.GONE
                            } else {
                                linLayoutAddr1.visibility = View.VISIBLE
                                if (zcField.isMapEnabled && ZCBaseUtil.isRequiredPermissionsForMapAvailable(mActivity)) {
                                    linLayoutloc.visibility = View.VISIBLE
                                }
                            }
                        } else if (zcField.isAddressLine2 && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.addressLine2LabelName) {
                            val linLayoutAdd2 = findViewById(R.id.linLayoutAddressLine2) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutAdd2.visibility = View.GONE
                            } else
                                linLayoutAdd2.visibility = View.VISIBLE
                        } else if (zcField.isDistrictCity && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.districtCityLabelName) {
                            val linLayoutCity = findViewById(R.id.linLayoutCityDistrict) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutCity.visibility = View.GONE
                            } else
                                linLayoutCity.visibility = View.VISIBLE
                        } else if (zcField.isStateProvince && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.stateProvinceLabelName) {
                            val linLayoutState = findViewById(R.id.linLayoutStateProvince) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutState.visibility = View.GONE
                            } else
                                linLayoutState.visibility = View.VISIBLE
                        } else if (zcField.isPostalCode && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.postalCodeLabelName) {
                            val linLayoutPostalCode = findViewById(R.id.linLayoutPostalCode) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutPostalCode.visibility = View.GONE
                            } else
                                linLayoutPostalCode.visibility = View.VISIBLE
                        } else if (zcField.isCountry && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.countryLabelName) {
                            val linLayoutCountry = findViewById(R.id.linLayoutCountry) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutCountry.visibility = View.GONE
                            } else
                                linLayoutCountry.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

// Layout of a single form field. setFieldEnabled applies the enabled state of the field
// to its views and dims the disabled ones with an alpha animation.
    @SuppressLint("NewApi")
    fun setFieldEnabled(fieldEnabled: Boolean) {

        val fieldType = zcField.type
        // A zero-duration alpha animation from 1 to 0.3 with fillAfter keeps views drawn at 30%
        // until clearAnimation. It changes only drawing, so isEnabled is set separately at the end
        // of each branch.
        val alphaAnimation = AlphaAnimation(1.0f, 0.3f)
        alphaAnimation.duration = 0
        alphaAnimation.fillAfter = true

        val recordValue = zcField.recordValue

        // Text, number, date and time, formula, external-link and subform types, plus those
        // isZiaField accepts, share this branch.
        if(fieldType == ZCFieldType.SINGLE_LINE || fieldType == ZCFieldType.DECIMAL || fieldType == ZCFieldType.NUMBER || fieldType == ZCFieldType.EMAIL || fieldType == ZCFieldType.FORMULA ||
                fieldType == ZCFieldType.CURRENCY || fieldType == ZCFieldType.PERCENTAGE || fieldType == ZCFieldType.MULTI_LINE ||
                fieldType == ZCFieldType.RICH_TEXT || fieldType == ZCFieldType.EXTERNAL_LINK || fieldType == ZCFieldType.DATE || fieldType == ZCFieldType.TIME ||
                fieldType == ZCFieldType.DATE_TIME || ZCFieldType.isZiaField(fieldType) || fieldType == ZCFieldType.SUB_FORM) {

            if(fieldType == ZCFieldType.SUB_FORM) {
                // A subform that already has entries is not disabled here. onTouchEvent likewise
                // lets touches through to such subforms.
                if(!fieldEnabled && zcField.subFormEntriesSize > 0) {
                    return
                }
            }
            // The row's first child is the inflated layout, the same view as v.
            val outerLayout = getChildAt(0) as LinearLayout
            val editText: ZCCustomEditText = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
            val fieldDisplayNameEditText:ZCCustomTextView  = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val toolTipLayout = v!!.findViewById<View>(R.id.ToolTipView) as LinearLayout

            // Layout types 2 and 3 dim the box, info layout and tooltip one by one. Other layouts
            // dim the whole fieldLayout container, or take the app-owner branch, which restyles
            // backgrounds and icons instead.
            if (formLayoutType == 3 || formLayoutType == 2) {
                toolTipLayout.isEnabled = fieldEnabled

                val infoLayout = this.findViewById(R.id.extraInfoLayout) as LinearLayout

                if (!fieldEnabled) {
                    fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    editText.startAnimation(alphaAnimation)
                    infoLayout.startAnimation(alphaAnimation)
                    toolTipLayout.startAnimation(alphaAnimation)
                } else {
                    fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                    editText.clearAnimation()
                    infoLayout.clearAnimation()
                    toolTipLayout.clearAnimation()
                }

            } else {
                val containerLayout = findViewById<View>(R.id.fieldLayout) as LinearLayout
                // App-owner branch: grey box backgrounds and a touch-intercepting ripple container
                // replace the dimming. When disabled, the date icons and the scan button are
                // removed; when enabled, they are restored.
                if (isJetAirWaysApp) {

                    setDisabledBackgroundEditText(editText, fieldEnabled)
                    val fieldContainerLayout = findViewById(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                    setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)
                    if(fieldEnabled) {
                        if(fieldType == ZCFieldType.DATE){
                            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(getDateFieldLeftDrawable(), null, null, null)
                        } else if(fieldType == ZCFieldType.DATE_TIME) {
                            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(getDateTimeFieldLeftDrawable(), null, null, null)
                        } else {
                            val zcUserInput = zcField.zcUserInput
                            if(zcUserInput != null  && (zcUserInput.isBarCode || zcUserInput.isQRCode)){
                                val scanInputButton = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
                                scanInputButton.visibility = View.VISIBLE
                            }

                        }
                    } else {
                        if(fieldType == ZCFieldType.DATE){
                            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                        } else if(fieldType == ZCFieldType.DATE_TIME) {
                            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                        } else {
                            val zcUserInput = zcField.zcUserInput
                            if(zcUserInput != null  && (zcUserInput.isBarCode || zcUserInput.isQRCode)){
                                val scanInputButton = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
                                scanInputButton.visibility = View.GONE
                            }
                        }
                    }
                } else {
                    if (!fieldEnabled) {
                        fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                        containerLayout.startAnimation(alphaAnimation)
                    } else {
                        fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                        containerLayout.clearAnimation()
                    }
                }
            }

            // Subform rows are not given the scan-button lookup in this branch.
            if(fieldType != ZCFieldType.SUB_FORM) {
                val scanButtonLayout = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
                scanButtonLayout.isEnabled = fieldEnabled
            }


            outerLayout.isEnabled = fieldEnabled
            if(!isManualEntryEnabled) {
                editText.isEnabled = fieldEnabled
            }
        } else if(fieldType == ZCFieldType.URL) {

            // URL rows also carry link-name and title boxes, which are enabled and dimmed along
            // with the value box.
            val outerLayout = getChildAt(0) as LinearLayout
            val editText:ZCCustomEditText  = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
            val fieldDisplayNameEditText:ZCCustomTextView  = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val linkNameEdittext = v!!.findViewById<View>(R.id.linkNameEdittext) as ZCCustomEditText
            val titleEdittext = v!!.findViewById<View>(R.id.titleEditText) as ZCCustomEditText
            val infoLayout = this.findViewById(R.id.extraInfoLayout) as LinearLayout
            val toolTipLayout = v!!.findViewById<View>(R.id.ToolTipView) as LinearLayout

            if (formLayoutType == 3 || formLayoutType == 2) {
                toolTipLayout.isEnabled = fieldEnabled

                if (!fieldEnabled) {
                    fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    editText.startAnimation(alphaAnimation)
                    linkNameEdittext.startAnimation(alphaAnimation)
                    titleEdittext.startAnimation(alphaAnimation)
                    infoLayout.startAnimation(alphaAnimation)
                    toolTipLayout.startAnimation(alphaAnimation)

                } else {
                    fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                    editText.clearAnimation()
                    linkNameEdittext.clearAnimation()
                    titleEdittext.clearAnimation()
                    infoLayout.clearAnimation()
                    toolTipLayout.clearAnimation()
                }
            } else {
                val containerLayout = findViewById<View>(R.id.fieldLayout) as LinearLayout
                if (isJetAirWaysApp) {

                    setDisabledBackgroundEditText(editText, fieldEnabled)
                    setDisabledBackgroundEditText(linkNameEdittext, fieldEnabled)
                    setDisabledBackgroundEditText(titleEdittext, fieldEnabled)

                    val fieldContainerLayout = findViewById(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                    setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)
                    if(fieldEnabled) {
                        val zcUserInput = zcField.zcUserInput
                        if(zcUserInput != null  && (zcUserInput.isBarCode || zcUserInput.isQRCode)){
                            val scanInputButton = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
                            scanInputButton.visibility = View.VISIBLE
                        }
                    } else {
                        val zcUserInput = zcField.zcUserInput
                        if(zcUserInput != null  && (zcUserInput.isBarCode || zcUserInput.isQRCode)){
                            val scanInputButton = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
                            scanInputButton.visibility = View.GONE
                        }
                    }
                } else {
                    if (!fieldEnabled) {
                        fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                        containerLayout.startAnimation(alphaAnimation)
                    } else {
                        fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                        containerLayout.clearAnimation()
                    }
                }
            }
            val scanButtonLayout = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
            scanButtonLayout.isEnabled = fieldEnabled

            outerLayout.isEnabled = fieldEnabled
            editText.isEnabled = fieldEnabled
            linkNameEdittext.isEnabled = fieldEnabled
            titleEdittext.isEnabled = fieldEnabled
            infoLayout.isEnabled = fieldEnabled



        } else if(ZCFieldType.isChoiceField(fieldType)) {

            val outerLayout = getChildAt(0) as LinearLayout
            val editText:ZCCustomEditText  = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
            val fieldDisplayNameEditText:ZCCustomTextView  = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val fieldContainerLayout = findViewById(R.id.fieldLayout) as LinearLayout
            val allowOtherEditText = v!!.findViewById<View>(R.id.allowOtherChoiceEdittext) as ZCCustomEditText
            val noChoiceAvailable = v!!.findViewById<View>(R.id.no_choice_available_text) as ZCCustomTextView
            var toolTipLayout = v!!.findViewById<View>(R.id.toolTipViewLayout) as LinearLayout

            // Inline checkbox and radio rows use the inline tooltip slot, matching the choice
            // builders, so the same inlineChoiceMaxCount test picks which slot to dim.
            if (!zcField.isLookup && (fieldType == ZCFieldType.CHECKBOXES || fieldType == ZCFieldType.RADIO)) {
                val choicesSize = recordValue!!.choices.size
                if (choicesSize <= inlineChoiceMaxCount) {
                    toolTipLayout = v!!.findViewById<View>(R.id.inlineChoiceToolTipViewLayout) as LinearLayout
                }
            }

            if (formLayoutType == 3 || formLayoutType == 2) {
                val listViewFroInline = v!!.findViewById<View>(R.id.inlineChoiceListView) as ExpandableHeightListViewConditions
                val dropdown = v!!.findViewById<View>(R.id.dropdownIconLayout) as LinearLayout
                val allowChoiceEditLayout = v!!.findViewById<LinearLayout>(R.id.allowOtherChoiceEdittextContainer) as LinearLayout
                val addNewEntryLayout = v!!.findViewById<View>(R.id.lookUpAddNewEntryButton) as LinearLayout


                toolTipLayout.isEnabled = fieldEnabled

                if (!fieldEnabled) {
                    fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    editText.startAnimation(alphaAnimation)
                    addNewEntryLayout.startAnimation(alphaAnimation)
                    dropdown.startAnimation(alphaAnimation)
                    // The inline list, other-choice container, 'no choice' text and tooltip are
                    // dimmed with setAlpha, which lasts until it is set back to 1. The other views
                    // use the animation.
                    listViewFroInline.setAlpha(0.3f)
                    allowChoiceEditLayout.setAlpha(0.3f)
                    noChoiceAvailable.setAlpha(0.3f)
                    toolTipLayout.setAlpha(0.3f)
                } else {
                    fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                    editText.clearAnimation()
                    addNewEntryLayout.clearAnimation()
                    dropdown.clearAnimation()
                    listViewFroInline.setAlpha(1.0f)
                    allowChoiceEditLayout.setAlpha(1.0f)
                    noChoiceAvailable.setAlpha(1.0f)
                    toolTipLayout.setAlpha(1.0f)
                }

            } else {
                if(isJetAirWaysApp) {                                                                                                   // JET AIR WAYS CLIENT FORM
                    setDisabledBackgroundEditText(editText, fieldEnabled)
                    setDisabledBackgroundEditText(allowOtherEditText, fieldEnabled)
                    val fieldContainerLayout = v!!.findViewById(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                    setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)
                    if(fieldEnabled) {
                        // Enabled: the scan button shows for the external type compared here, and
                        // the add-entry button shows for lookups that allow new entries. The
                        // drop-down arrow returns when there are choices, and an empty selection
                        // clears the box text.
                        if(zcField.externalFieldType == "ZOHOCRM") {
                            val scanInputButton = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
                            scanInputButton.visibility = View.VISIBLE
                        }
                        val dropDownDrawable = getDropDownDrawable()
                        if(zcField.isLookup && zcField.isNewEntriesAllowed) {
                            val lookUpAddNewEntryButton = v!!.findViewById<View>(R.id.lookUpAddNewEntryButton) as LinearLayout
                            lookUpAddNewEntryButton.visibility = View.VISIBLE
                        }
                        if(recordValue!!.choices.size > 0) {
                            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dropDownDrawable, null)
                            if(ZCFieldType.isSingleChoiceField(fieldType)) {
                                if(recordValue.choiceValue == null) {
                                    if(formLayoutType == 2 || formLayoutType == 3){
                                        editText.setHint("-" + mActivity!!.resources.getString(R.string.ui_label_select)+"-")
                                    }
                                    else{
                                        editText.setText("")
                                    }
                                }
                            } else {
                                if(recordValue.choiceValues == null || recordValue.choiceValues!!.size == 0) {
                                    if(formLayoutType == 2 || formLayoutType == 3){
                                        editText.setHint("-" + mActivity!!.resources.getString(R.string.ui_label_select)+"-")
                                    }
                                    else{
                                        editText.setText("")
                                    }
                                }
                            }
                        }
                    } else {
                        // Disabled: the scan and add-entry buttons hide, and the arrow is removed
                        // when there are choices or the field is a lookup.
                        if(zcField.externalFieldType == "ZOHOCRM") {
                            val scanInputButton = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
                            scanInputButton.visibility = View.GONE
                        }
                        if(zcField.isLookup && zcField.isNewEntriesAllowed) {
                            val lookUpAddNewEntryButton = v!!.findViewById<View>(R.id.lookUpAddNewEntryButton) as LinearLayout
                            lookUpAddNewEntryButton.visibility = View.GONE
                        }
                        if(recordValue!!.choices.size > 0 || zcField.isLookup) {
                            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                            if(ZCFieldType.isSingleChoiceField(fieldType)) {
                                if(recordValue.choiceValue == null) {
                                    if(formLayoutType == 2 || formLayoutType == 3){
                                        editText.setHint("")
                                    }
                                    else{
                                        editText.setText("")
                                    }
                                }
                            } else {
                                if(recordValue.choiceValues == null || recordValue.choiceValues!!.size == 0) {
                                    if(formLayoutType == 2 || formLayoutType == 3){
                                        editText.setHint("")
                                    }
                                    else{
                                        editText.setText("")
                                    }

                                }
                            }
                        }
                    }
                } else {                                                                                                                  // OTHER CLIENT FORMS
                    if (!fieldEnabled) {
                        fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                        fieldContainerLayout.startAnimation(alphaAnimation)
                        allowOtherEditText.setAlpha(0.3f)
                        toolTipLayout.setAlpha(0.3f)
                    } else {
                        fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                        fieldContainerLayout.clearAnimation()
                        allowOtherEditText.setAlpha(1.0f)
                        toolTipLayout.setAlpha(1.0f)
                    }
                }
            }
            // In every layout, the add-entry button, the value container, the box and the
            // other-choice box follow the new state.
            val addNewEntryButton = v!!.findViewById<LinearLayout>(R.id.lookUpAddNewEntryButton) as LinearLayout
            addNewEntryButton.isEnabled = fieldEnabled
            val fieldValueContainerLayout = v!!.findViewById<LinearLayout>(R.id.fieldValueContainerLayout) as LinearLayout

            outerLayout.isEnabled = fieldEnabled
            fieldValueContainerLayout.isEnabled= fieldEnabled
            editText.isEnabled = fieldEnabled
            allowOtherEditText.isEnabled = fieldEnabled

        } else if(fieldType == ZCFieldType.DECISION_CHECK_BOX) {

            val outerLayout = getChildAt(0) as LinearLayout
            val switchLayout = findViewById(R.id.fieldValueContainerLayout) as LinearLayout
            val mandatoryAlertLayout : LinearLayout = findViewById(R.id.mandatoryAlertView) as LinearLayout
            val fieldContainerLayout = findViewById(R.id.fieldLayout) as LinearLayout
            // The switch is found both by id and as the container's first child; constructLayout
            // inserted it at index 0, so both refer to the same view and both are enabled.
            val switchButton = findViewById(R.id.switchButton) as SwitchCompat
            val switchCompat = switchButton
            val mySwitch = switchLayout.getChildAt(0) as CompoundButton
            val toolTipViewLayout = findViewById(R.id.ToolTipView) as LinearLayout
            val fieldDisplayNameEditText : ZCCustomTextView = findViewById(R.id.fieldDispalyName) as ZCCustomTextView

            // The switch itself is not dimmed; outside the app-owner branch only the tooltip and
            // the name colour change.
            if(isJetAirWaysApp) {
                val fieldContainerLayout = findViewById(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)
            } else {
                if (!fieldEnabled) {
                    toolTipViewLayout.startAnimation(alphaAnimation)
                    fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                }else {
                    fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                    toolTipViewLayout.clearAnimation()
                }

            }

            fieldContainerLayout.isEnabled = fieldEnabled
            mySwitch.isEnabled = fieldEnabled
            switchCompat.isEnabled = fieldEnabled


        } else if(fieldType == ZCFieldType.IMAGE || fieldType == ZCFieldType.FILE_UPLOAD || fieldType == ZCFieldType.VIDEO){

            // Image rows with imageType 1 are handled through fieldValueEditText. Other images,
            // file uploads and videos go through the media views in the else branch.
            if((fieldType == ZCFieldType.IMAGE) && zcField.imageType == 1) {
                val outerLayout = getChildAt(0) as LinearLayout
                val editText = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
                val fieldDisplayNameEditText = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
                val toolTipViewLayout = findViewById<View>(R.id.ToolTipView) as LinearLayout

                if (formLayoutType == 3 || formLayoutType == 2) {

                    val infoLayout = this.findViewById(R.id.extraInfoLayout) as LinearLayout

                    if (!fieldEnabled) {
                        fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                        editText.startAnimation(alphaAnimation)
                        infoLayout.startAnimation(alphaAnimation)
                        toolTipViewLayout.startAnimation(alphaAnimation)
                    } else {
                        fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                        editText.clearAnimation()
                        infoLayout.clearAnimation()
                        toolTipViewLayout.clearAnimation()
                    }

                } else {
                    val containerLayout = findViewById<View>(R.id.fieldLayout) as LinearLayout
                    if (isJetAirWaysApp) {
                        setDisabledBackgroundEditText(editText, fieldEnabled)
                        val fieldContainerLayout = findViewById(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                        setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)
                    } else {
                        if (!fieldEnabled) {
                            fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                            containerLayout.startAnimation(alphaAnimation)
                        } else {
                            fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                            containerLayout.clearAnimation()
                        }
                    }
                }

                outerLayout.isEnabled = fieldEnabled
                editText.isEnabled = fieldEnabled

            } else {                                                                                                                  // IMAGE,FILE UPLOAD AND VIDEO
                val outerLayout = getChildAt(0) as LinearLayout
                val containerLayout : LinearLayout = this.findViewById(R.id.fieldLayout) as LinearLayout
                val beforeSelectLayout = v!!.findViewById<View>(R.id.fieldValueBeforeSelect) as RelativeLayout
                val linkNameEdittext: EditText = v!!.findViewById<View>(R.id.linkValueEditText) as ZCCustomEditText
                val removeLink = v!!.findViewById<View>(R.id.removeLink) as LinearLayout
                val editText: ZCCustomEditText = v!!.findViewById<View>(R.id.mediaFieldValueEditText) as ZCCustomEditText
                val fieldDisplayNameEditText: ZCCustomTextView = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
                val toolTipViewLayout = findViewById<View>(R.id.ToolTipView) as LinearLayout
                val afterSelectLayout =  v!!.findViewById<View>(R.id.previewImageLayout) as RelativeLayout
                val filePreviewLayout = v!!.findViewById<View>(R.id.filePreviewLayout) as LinearLayout

                if(formLayoutType == 3 || formLayoutType == 2){
                    if (!fieldEnabled) {
                        fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                        editText.startAnimation(alphaAnimation)
                        linkNameEdittext.startAnimation(alphaAnimation)
                        removeLink.startAnimation(alphaAnimation)
                        afterSelectLayout.startAnimation(alphaAnimation)
                        filePreviewLayout.startAnimation(alphaAnimation)
                        toolTipViewLayout.startAnimation(alphaAnimation)

                        if(fieldType == ZCFieldType.VIDEO){
                            val previewImageView = containerLayout.findViewById<ImageView>(R.id.previewImageView) as ImageView
                            previewImageView.startAnimation(alphaAnimation)
                        }
                    } else {
                        fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                        editText.clearAnimation()
                        linkNameEdittext.clearAnimation()
                        removeLink.clearAnimation()
                        afterSelectLayout.clearAnimation()
                        filePreviewLayout.clearAnimation()
                        toolTipViewLayout.clearAnimation()
                        if(fieldType == ZCFieldType.VIDEO){
                            val previewImageView = containerLayout.findViewById<ImageView>(R.id.previewImageView) as ImageView
                            previewImageView.clearAnimation()
                        }
                    }
                }
                else {

                    if (isJetAirWaysApp) {
                        setDisabledBackgroundEditText(editText, fieldEnabled)
                        val fieldContainerLayout: TouchInterceptLinearLayout = findViewById<View>(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                        setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)

                        // App-owner branch: when enabled, the prompt text for the type is
                        // restored; when disabled, it is cleared.
                        if (fieldEnabled) {
                            if (fieldType == ZCFieldType.IMAGE) {
                                editText.setText(R.string.form_mediafield_label_taptoaddphoto)
                            } else if (fieldType == ZCFieldType.FILE_UPLOAD) {
                                editText.setText(R.string.form_fileupload_add)
                            } else if (fieldType == ZCFieldType.VIDEO) {
                                editText.setText(R.string.form_videofield_recordvideo)
                            }
                        } else {
                            editText.setText("")
                        }
                    } else {
                        if (!fieldEnabled) {
                            fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                            containerLayout.startAnimation(alphaAnimation)
                        } else {
                            fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                            containerLayout.clearAnimation()
                        }
                    }
                }

                linkNameEdittext.isEnabled = fieldEnabled
                removeLink.isEnabled = fieldEnabled
                filePreviewLayout.isEnabled = fieldEnabled
                editText.isEnabled = fieldEnabled

                outerLayout.isEnabled = fieldEnabled
                afterSelectLayout.isEnabled = fieldEnabled
                beforeSelectLayout.isEnabled = fieldEnabled
                containerLayout.isEnabled = fieldEnabled

                // Only video rows have the preview image view to enable.
                if(fieldType == ZCFieldType.VIDEO){
                    val previewImageView = containerLayout.findViewById<View>(R.id.previewImageView) as ImageView
                    previewImageView.isEnabled = fieldEnabled
                }
            }

        } else if(fieldType == ZCFieldType.SIGNATURE) {

            val outerLayout = getChildAt(0) as LinearLayout
            val editText = findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
            val signatureContainerLayout = v!!.findViewById<View>(R.id.signatureContainerLayout) as LinearLayout
            val signatureImageView = v!!.findViewById<View>(R.id.signatureImageView) as ImageView
            val fieldDisplayNameEditText = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val toolTipViewLayout = findViewById<View>(R.id.ToolTipView) as LinearLayout

            if (formLayoutType == 3 || formLayoutType == 2) {
                val afterSelectLayout = v!!.findViewById<View>(R.id.signatureAfterSelectLayout) as LinearLayout

                if (!fieldEnabled) {
                    fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    editText.startAnimation(alphaAnimation)
                    afterSelectLayout.startAnimation(alphaAnimation)
                    toolTipViewLayout.startAnimation(alphaAnimation)
                } else {
                    fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                    editText.clearAnimation()
                    afterSelectLayout.clearAnimation()
                    toolTipViewLayout.clearAnimation()
                }

            } else {
                val containerLayout = findViewById<View>(R.id.fieldLayout) as LinearLayout
                if (isJetAirWaysApp) {
                    setDisabledBackgroundEditText(editText, fieldEnabled)
                    val fieldContainerLayout = findViewById<View>(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                    setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)
                    // App-owner branch: the tap-to-sign prompt returns when enabled and is cleared
                    // when disabled.
                    if (fieldEnabled) {
                        editText.setText(R.string.form_label_tapsign)
                    } else {
                        editText.setText("")
                    }
                } else {
                    if (!fieldEnabled) {
                        fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                        containerLayout.startAnimation(alphaAnimation)
                    } else {
                        fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                        containerLayout.clearAnimation()
                    }
                }
            }

            outerLayout.isEnabled = fieldEnabled
            editText.isEnabled = fieldEnabled
            signatureImageView.isEnabled = fieldEnabled
            signatureContainerLayout.isEnabled = fieldEnabled

        } else if(fieldType == ZCFieldType.AUDIO) {

            val fieldDisplayNameEditText = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val toolTipViewLayout = findViewById<View>(R.id.ToolTipView) as LinearLayout
            val outerLayout = getChildAt(0) as LinearLayout
            val containerLayout : LinearLayout = this.findViewById(R.id.fieldLayout) as LinearLayout
            val beforeSelectLayout = v!!.findViewById<View>(R.id.fieldValueBeforeSelect) as RelativeLayout
            val editText : ZCCustomEditText = v!!.findViewById<View>(R.id.mediaFieldValueEditText) as ZCCustomEditText
            val playbackLayout = v!!.findViewById(R.id.playBackLayout) as LinearLayout
            val afterSelectLayout = v!!.findViewById<View>(R.id.playBackLayoutContainer) as LinearLayout
            if(formLayoutType == 3 || formLayoutType == 2){
                if (!fieldEnabled) {
                    fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    editText.startAnimation(alphaAnimation)
                    playbackLayout.startAnimation(alphaAnimation)
                    afterSelectLayout.startAnimation(alphaAnimation)
                    toolTipViewLayout.startAnimation(alphaAnimation)
                }else {
                    fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                    editText.clearAnimation()
                    playbackLayout.clearAnimation()
                    afterSelectLayout.clearAnimation()
                    toolTipViewLayout.clearAnimation()
                }
            }
            else {
                if (isJetAirWaysApp) {

                    setDisabledBackgroundEditText(editText,fieldEnabled)
                    val fieldContainerLayout: TouchInterceptLinearLayout = findViewById<View>(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                    setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)

                }else {
                    if (!fieldEnabled) {
                        fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                        containerLayout.startAnimation(alphaAnimation)
                    } else {
                        fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                        containerLayout.clearAnimation()
                    }
                }
            }

            // The container, the prompt box, the playback views and the before-select layout all
            // follow the new state.
            containerLayout.isEnabled = fieldEnabled
            outerLayout.isEnabled = fieldEnabled

            editText.isEnabled = fieldEnabled

            playbackLayout.isEnabled = fieldEnabled
            afterSelectLayout.isEnabled = fieldEnabled
            beforeSelectLayout.isEnabled = fieldEnabled

        } else if(fieldType == ZCFieldType.NAME) {
            val outerLayout = getChildAt(0) as LinearLayout

            val fieldContainerLayout = outerLayout.findViewById(R.id.fieldLayout) as LinearLayout



            val prefixEditText =  outerLayout.findViewById<View>(R.id.fieldValueEditTextPrefix) as ZCCustomEditText
            val firstNameEditText = outerLayout.findViewById<View>(R.id.fieldValueEditTextFirstName) as ZCCustomEditText
            val lastNameEditText = outerLayout.findViewById<View>(R.id.fieldValueEditTextLastName) as ZCCustomEditText
            val suffixEditText = outerLayout.findViewById<View>(R.id.fieldValueEditTextSuffix) as ZCCustomEditText
            val fieldDisplayNameEditText : ZCCustomTextView = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val toolTipViewLayout = findViewById<View>(R.id.ToolTipView) as LinearLayout

            // All four name boxes and the tooltip first take the new state. When enabling outside
            // the app-owner branch, the loop below can then override single parts.
            outerLayout.isEnabled = fieldEnabled
            firstNameEditText.isEnabled = fieldEnabled
            lastNameEditText.isEnabled = fieldEnabled
            suffixEditText.isEnabled = fieldEnabled
            prefixEditText.isEnabled = fieldEnabled
            toolTipViewLayout.isEnabled = fieldEnabled

            // The app-owner styling applies here only in layout type 1. All other cases dim: types
            // 2 and 3 box by box, the rest through the container.
            if(isJetAirWaysApp && formLayoutType == 1) {
                val fieldContainerLayout = findViewById(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                setDisabledBackgroundEditText(firstNameEditText, fieldEnabled)
                setDisabledBackgroundEditText(lastNameEditText, fieldEnabled)
                setDisabledBackgroundEditText(suffixEditText, fieldEnabled)
                setDisabledBackgroundEditText(prefixEditText, fieldEnabled)
                setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)

            } else {
                if (!fieldEnabled) {
                    fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    if (formLayoutType == 3 || formLayoutType == 2) {
                        prefixEditText.startAnimation(alphaAnimation)
                        firstNameEditText.startAnimation(alphaAnimation)
                        lastNameEditText.startAnimation(alphaAnimation)
                        suffixEditText.startAnimation(alphaAnimation)
                        toolTipViewLayout.startAnimation(alphaAnimation)
                    } else {
                        fieldContainerLayout.startAnimation(alphaAnimation)
                    }

                } else {
                    fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                    fieldContainerLayout.clearAnimation()

                    prefixEditText.clearAnimation()
                    firstNameEditText.clearAnimation()
                    lastNameEditText.clearAnimation()
                    suffixEditText.clearAnimation()
                    toolTipViewLayout.clearAnimation()
                    // Subfields disabled on their own stay dimmed and disabled
                    for (i in 0 until zcField.zcSubFieldsList.size) {
                        if (zcField.zcSubFieldsList[i] != null) {

                            if (zcField.zcSubFieldsList[i].subFieldLinkName == zcField.prefixLabelName) {
                                if (zcField.zcSubFieldsList[i].isSubFieldDisabled) {
                                    prefixEditText.startAnimation(alphaAnimation)
                                } else {
                                    prefixEditText.clearAnimation()
                                }
                                // A part disabled on its own stays disabled even when the whole
                                // field is enabled.
                                prefixEditText.isEnabled = zcField.zcSubFieldsList[i].isSubFieldDisabled == false

                            } else if (zcField.zcSubFieldsList[i].subFieldLinkName == zcField.firstNameLabelName) {
                                if (zcField.zcSubFieldsList[i].isSubFieldDisabled) {
                                    firstNameEditText.startAnimation(alphaAnimation)
                                } else {
                                    firstNameEditText.clearAnimation()
                                }
                                firstNameEditText.isEnabled = zcField.zcSubFieldsList[i].isSubFieldDisabled == false

                            } else if (zcField.zcSubFieldsList[i].subFieldLinkName == zcField.lastNameLabelName) {
                                if (zcField.zcSubFieldsList[i].isSubFieldDisabled) {
                                    lastNameEditText.startAnimation(alphaAnimation)
                                } else {
                                    lastNameEditText.clearAnimation()
                                }
                                lastNameEditText.isEnabled = zcField.zcSubFieldsList[i].isSubFieldDisabled == false

                            } else if(zcField.zcSubFieldsList[i].subFieldLinkName == zcField.suffixLabelName) {
                                if (zcField.zcSubFieldsList[i].isSubFieldDisabled) {
                                    suffixEditText.startAnimation(alphaAnimation)
                                } else {
                                    suffixEditText.clearAnimation()
                                }
                                suffixEditText.isEnabled = zcField.zcSubFieldsList[i].isSubFieldDisabled == false

                            }
                        }
                    }

                }
            }


        } else if(fieldType == ZCFieldType.ADDRESS) {

            val layout = getChildAt(0) as LinearLayout
            val outerLayout = layout.findViewById(R.id.fieldLayout) as LinearLayout

            val addressLine1EditText = layout.findViewById<View>(R.id.fieldValueEditTextAddressLine1) as ZCCustomEditText
            val addressLine1AutoEditText: AutoCompleteTextView = layout.findViewById<View>(R.id.fieldValueAutoCompleteTextView) as DelayAutoCompleteTextView
            val addressLine2EditText = layout.findViewById<View>(R.id.fieldValueEditTextAddressLine2) as ZCCustomEditText
            val cityEditText = layout.findViewById<View>(R.id.fieldValueEditTextCity) as ZCCustomEditText
            val stateEditText = layout.findViewById<View>(R.id.fieldValueEditTextState) as ZCCustomEditText
            val zipOrPostalCodeEditText = layout.findViewById<View>(R.id.fieldValueEditTextPostalCode) as ZCCustomEditText
            val countryEditText = layout.findViewById<View>(R.id.fieldValueEditTextCountry) as ZCCustomEditText
            val latLngLayout = layout.findViewById<View>(R.id.latLngLayout) as LinearLayout
            val locationIconLayout = v!!.findViewById<View>(R.id.location_icon_layout) as LinearLayout
            val fieldDisplayNameEditText : ZCCustomTextView  = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val toolTipView = findViewById<View>(R.id.ToolTipView) as LinearLayout
            val locationLayout = v!!.findViewById<View>(R.id.locationLayout) as RelativeLayout

            // Every address box, the location views and the tooltip first take the new state. When
            // enabling outside the app-owner type-1 case, the loop below can then override single
            // parts.
            layout.isEnabled = fieldEnabled
            addressLine1EditText.isEnabled = fieldEnabled
            addressLine1AutoEditText.isEnabled = fieldEnabled
            addressLine2EditText.isEnabled = fieldEnabled
            cityEditText.isEnabled = fieldEnabled
            stateEditText.isEnabled = fieldEnabled
            zipOrPostalCodeEditText.isEnabled = fieldEnabled
            countryEditText.isEnabled = fieldEnabled

            locationIconLayout.isEnabled = fieldEnabled
            locationLayout.isEnabled = fieldEnabled

            toolTipView.isEnabled = fieldEnabled

            if(isJetAirWaysApp && formLayoutType == 1) {
                val fieldContainerLayout = findViewById<View>(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                setDisabledBackgroundEditText(addressLine1EditText, fieldEnabled)
                setDisabledBackgroundEditText(addressLine2EditText, fieldEnabled)
                setDisabledBackgroundEditText(cityEditText, fieldEnabled)
                setDisabledBackgroundEditText(stateEditText, fieldEnabled)
                setDisabledBackgroundEditText(zipOrPostalCodeEditText, fieldEnabled)
                setDisabledBackgroundEditText(countryEditText, fieldEnabled)
                setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)

            } else {
                if (!fieldEnabled) {
                    fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    if (formLayoutType == 3 || formLayoutType == 2) {
                        addressLine1EditText.startAnimation(alphaAnimation)
                        addressLine1AutoEditText.startAnimation(alphaAnimation)
                        addressLine2EditText.startAnimation(alphaAnimation)
                        cityEditText.startAnimation(alphaAnimation)
                        countryEditText.startAnimation(alphaAnimation)
                        zipOrPostalCodeEditText.startAnimation(alphaAnimation)
                        stateEditText.startAnimation(alphaAnimation)
                        locationIconLayout.startAnimation(alphaAnimation)
                        latLngLayout.startAnimation(alphaAnimation)
                        toolTipView.startAnimation(alphaAnimation)

                    } else {
                        outerLayout.startAnimation(alphaAnimation)
                    }

                } else {
                    fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))

                    // Inside the enable path the app-owner check repeats without the type-1 test,
                    // so layout types 2 and 3 under that owner also reset their backgrounds here.
                    if(isJetAirWaysApp) {
                        val fieldContainerLayout = findViewById(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                        setDisabledBackgroundEditText(addressLine1EditText, fieldEnabled)
                        setDisabledBackgroundEditText(addressLine2EditText, fieldEnabled)
                        setDisabledBackgroundEditText(cityEditText, fieldEnabled)
                        setDisabledBackgroundEditText(stateEditText, fieldEnabled)
                        setDisabledBackgroundEditText(zipOrPostalCodeEditText, fieldEnabled)
                        setDisabledBackgroundEditText(countryEditText, fieldEnabled)
                        setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)
                    }

                    outerLayout.clearAnimation()

                    addressLine1EditText.clearAnimation()
                    addressLine1AutoEditText.clearAnimation()
                    addressLine2EditText.clearAnimation()
                    cityEditText.clearAnimation()
                    countryEditText.clearAnimation()
                    zipOrPostalCodeEditText.clearAnimation()
                    stateEditText.clearAnimation()
                    locationIconLayout.clearAnimation()
                    latLngLayout.clearAnimation()
                    toolTipView.clearAnimation()

                    // Subfields disabled on their own stay dimmed and disabled
                    for (i in 0 until zcField.zcSubFieldsList.size) {
                        if (zcField.zcSubFieldsList[i] != null) {

                            if (zcField.zcSubFieldsList[i].subFieldLinkName == zcField.addressLine1LabelName) {
                                if (zcField.zcSubFieldsList[i].isSubFieldDisabled) {
                                    addressLine1EditText.startAnimation(alphaAnimation)
                                    locationIconLayout.startAnimation(alphaAnimation)
                                    addressLine1AutoEditText.startAnimation(alphaAnimation)
                                } else {
                                    addressLine1EditText.clearAnimation()
                                    locationIconLayout.clearAnimation()
                                    addressLine1AutoEditText.clearAnimation()
                                }
                                addressLine1EditText.isEnabled = zcField.zcSubFieldsList[i].isSubFieldDisabled == false
                                locationIconLayout.isEnabled = zcField.zcSubFieldsList[i].isSubFieldDisabled == false
                                addressLine1AutoEditText.isEnabled = zcField.zcSubFieldsList[i].isSubFieldDisabled == false

                            } else if (zcField.zcSubFieldsList[i].subFieldLinkName == zcField.addressLine2LabelName) {
                                if (zcField.zcSubFieldsList[i].isSubFieldDisabled) {
                                    addressLine2EditText.startAnimation(alphaAnimation)
                                } else {
                                    addressLine2EditText.clearAnimation()
                                }
                                addressLine2EditText.isEnabled = zcField.zcSubFieldsList[i].isSubFieldDisabled == false

                            } else if (zcField.zcSubFieldsList[i].subFieldLinkName == zcField.districtCityLabelName) {
                                if (zcField.zcSubFieldsList[i].isSubFieldDisabled) {
                                    cityEditText.startAnimation(alphaAnimation)
                                } else {
                                    cityEditText.clearAnimation()
                                }
                                cityEditText.isEnabled = zcField.zcSubFieldsList[i].isSubFieldDisabled == false

                            } else if(zcField.zcSubFieldsList[i].subFieldLinkName == zcField.stateProvinceLabelName) {
                                if (zcField.zcSubFieldsList[i].isSubFieldDisabled) {
                                    stateEditText.startAnimation(alphaAnimation)
                                } else {
                                    stateEditText.clearAnimation()
                                }
                                stateEditText.isEnabled = zcField.zcSubFieldsList[i].isSubFieldDisabled == false

                            }else if(zcField.zcSubFieldsList[i].subFieldLinkName == zcField.postalCodeLabelName) {
                                if (zcField.zcSubFieldsList[i].isSubFieldDisabled) {
                                    zipOrPostalCodeEditText.startAnimation(alphaAnimation)
                                } else {
                                    zipOrPostalCodeEditText.clearAnimation()
                                }
                                zipOrPostalCodeEditText.isEnabled = zcField.zcSubFieldsList[i].isSubFieldDisabled == false

                            } else if(zcField.zcSubFieldsList[i].subFieldLinkName == zcField.countryLabelName) {
                                if (zcField.zcSubFieldsList[i].isSubFieldDisabled) {
                                    countryEditText.startAnimation(alphaAnimation)
                                } else {
                                    countryEditText.clearAnimation()
                                }
                                countryEditText.isEnabled = zcField.zcSubFieldsList[i].isSubFieldDisabled == false

                            }
                        }
                    }
                }
            }


        } else if(fieldType == ZCFieldType.PHONE_NUMBER) {

            val outerLayout = getChildAt(0) as LinearLayout

            val fieldContainerLayout = outerLayout.findViewById(R.id.fieldLayout) as LinearLayout

            // The dial code, the number box and the contacts icon are enabled, and dimmed,
            // together.
            val countryCodeEditText = outerLayout.findViewById<View>(R.id.fieldValueEditTextDialCode) as ZCCustomEditText
            val phoneNumberEditText = outerLayout.findViewById<View>(R.id.fieldValueEditTextPhoneNumber) as ZCCustomEditText
            val contactsIconLayout = v!!.findViewById<View>(R.id.contacts_icon_layout) as LinearLayout
            val fieldDisplayNameEditText : ZCCustomTextView  = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val toolTipViewLayout = findViewById<View>(R.id.ToolTipView) as LinearLayout

            if (formLayoutType == 3 || formLayoutType == 2) {
                toolTipViewLayout.isEnabled = fieldEnabled

                if (!fieldEnabled) {
                    fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))

                    countryCodeEditText.startAnimation(alphaAnimation)
                    phoneNumberEditText.startAnimation(alphaAnimation)
                    contactsIconLayout.startAnimation(alphaAnimation)
                    toolTipViewLayout.startAnimation(alphaAnimation)

                } else {
                    fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))

                    countryCodeEditText.clearAnimation()
                    phoneNumberEditText.clearAnimation()
                    contactsIconLayout.clearAnimation()
                    toolTipViewLayout.clearAnimation()
                }

            } else {
                val fieldLayoutContainer = findViewById<View>(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                if(isJetAirWaysApp) {
                    setDisabledBackgroundEditText(countryCodeEditText, fieldEnabled)
                    setDisabledBackgroundEditText(phoneNumberEditText, fieldEnabled)
                    setRippleBackgroundTouchInterceptLinearLayout(fieldLayoutContainer, fieldEnabled)

                } else {
                    if (!fieldEnabled) {
                        fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                        fieldContainerLayout.startAnimation(alphaAnimation)

                    } else {
                        fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                        fieldContainerLayout.clearAnimation()
                    }
                }
            }



            outerLayout.isEnabled = fieldEnabled
            countryCodeEditText.isEnabled = fieldEnabled
            phoneNumberEditText.isEnabled = fieldEnabled
            contactsIconLayout.isEnabled = fieldEnabled

        }
    }

    private fun setDisabledBackgroundEditText(text: ZCCustomEditText, isEnabled: Boolean) {
        // Only layout type 1 tints. mutate() gives the box its own drawable state, so the disabled
        // tint does not spread to other views sharing the background.
        if (formLayoutType == 1) {
            if (!isEnabled) {
                val background = text.background
                background.mutate()
                background.setColorFilter(resources.getColor(R.color.disabled_edittext_color), PorterDuff.Mode.SRC_ATOP)
            } else {
                text.background.clearColorFilter()
            }
        }
    }

    private fun setRippleBackgroundTouchInterceptLinearLayout(layout: TouchInterceptLinearLayout, isEnabled: Boolean) {
        // Disabled: the container intercepts touches and shows a ripple background on API 21 and
        // up, or a selector background below. Enabled: the background is removed and touches pass
        // through to the children.
        if (!isEnabled) {
            layout.setIntercetpTouch(true)
            if (Build.VERSION.SDK_INT >= 21) {
                layout.background = resources.getDrawable(R.drawable.bottom_bar_ripple_background)
            } else {
                layout.setBackgroundDrawable(resources.getDrawable(R.drawable.bottom_bar_selector_background))
            }
        } else {
            layout.setBackgroundDrawable(null)
            layout.setIntercetpTouch(false)
        }
    }

    private fun getNameFieldRightDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.resources.getString(R.string.icon_dropdown), 5,
                mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color))
        drawable.setPadding(0, ZCBaseUtil.dp2px(4, mActivity), ZCBaseUtil.dp2px(8, mActivity), 0)
        return drawable
    }

    private fun getAddressFieldRightDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.resources.getString(R.string.icon_dropdown), 5,
                mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color))
        drawable.setPadding(0, ZCBaseUtil.dp2px(4, mActivity), ZCBaseUtil.dp2px(8, mActivity), 0)
        return drawable
    }

    private fun getDateFieldLeftDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.getString(R.string.icon_date), 14,
                mActivity!!.resources.getColor(R.color.black))
        // The right padding separates the icon from the text, for example 12 dp = 36 px at density
        // 3.
        drawable.setPadding(0, 0, (12 * scale).toInt(), 0)
        return drawable
    }

    private fun getDateTimeFieldLeftDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.getString(R.string.icon_datetime), 16,
                mActivity!!.resources.getColor(R.color.black))
        // 10 dp of right padding between icon and text, as for the time icon.
        drawable.setPadding(0, 0, (10 * scale).toInt(), 0)
        return drawable
    }

    private fun getTimeFieldLeftDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.getString(R.string.icon_time), 16,
                mActivity!!.resources.getColor(R.color.black))
        drawable.setPadding(0, 0, (10 * scale).toInt(), 0)
        return drawable
    }

    private fun getPhoneNoRightDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.getString(R.string.icon_dropdown), 5,
                mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color))
        drawable.setPadding(0, ZCBaseUtil.dp2px(0, mActivity), ZCBaseUtil.dp2px(8, mActivity), 0)
        return drawable
    }

    internal fun setBitmapVideoFieldNew(bitmap: Bitmap, selectedLayout: RelativeLayout, emptyLayout: RelativeLayout, imageView: ImageView) {
        // Marks the file selected before swapping the empty view for the preview;
        // showVideoFieldOptions clears the flag again on removal.
        recValue!!.setFileSelected(true)
        selectedLayout.visibility = View.VISIBLE
        emptyLayout.visibility = View.GONE
        imageView.setImageBitmap(bitmap)
    }

    internal fun showVideoFieldOptions(videoLayout: View, addVideoLayout: View, file: File) {
        val builder = AlertDialog.Builder(mActivity!!)
        val inflater = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.alert_dialog_listview, null)
        builder.setView(dialogView)
        val listView = dialogView.findViewById<View>(R.id.alertDialogListview) as ListView
        val list = ArrayList<ValueAndIconPair>()
        // The list holds two actions, play then remove. The click listener relies on that order:
        // position 0 plays, and any other position removes.
        list.add(ValueAndIconPair(resources.getString(R.string.form_label_playvideo), resources.getString(R.string.icon_Play)))
        list.add(ValueAndIconPair(resources.getString(R.string.form_label_removevideo), resources.getString(R.string.icon_Remove)))
        listView.adapter = AlertDialogListviewAdapter(mActivity!!, list)
        builder.setNegativeButton(resources.getString(R.string.ui_label_cancel), null)
        builder.create()
        val dialog = builder.show()
        // The negative button takes the theme colour only when an application is loaded.
        if (ZOHOCreator.getCurrentApplication() != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ZCBaseUtil.getThemeColor(mActivity))
        }
        ZCBaseUtil.customizeTextInAlertDialog(dialog, context as Activity)
        listView.setOnItemClickListener { _, _, position, _ ->
            if (position == 0) {
                // Open the selected video in a player app
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.fromFile(file), "video/*")
                mActivity!!.startActivity(intent)
            } else {
                // Remove only clears the selected flag and swaps the views back; the file itself
                // is not deleted here.
                recValue!!.setFileSelected(false)
                videoLayout.visibility = View.GONE
                addVideoLayout.visibility = View.VISIBLE
            }
            dialog.dismiss()
        }
    }

    private fun getDropDownDrawable(): FontIconDrawable {
        val activity = mActivity!!
        val drawable = FontIconDrawable(activity, activity.resources.getString(R.string.icon_dropdown), 5,
                mActivity!!.resources.getColor(R.color.form_dropdown_arrow_color))
        // Right padding only: 8 dp between the arrow and the box edge.
        drawable.setPadding(0, 0, ZCBaseUtil.dp2px(8, mActivity), 0)
        return drawable
    }

    fun getDefaultCountryToDisplay(): Country? {
        // Resolution order: the default country if it is allowed, or if there is no allow list;
        // else the first allowed country; else the network country, then the app locale, then the
        // device locale. For example, default 'in' with allowed ['US', 'IN'] matches 'IN' ignoring
        // case, while default 'fr' with that list falls back to 'US'.
        val defaultCountry = zcField.defaultCountry
        var country: Country? = null
        if (defaultCountry != null && defaultCountry.isNotEmpty()) {
            if (zcField.allowedCountries.size > 0) {
                var isAllowed = false
                // The loop does not stop at a match, but a match always looks up defaultCountry,
                // so the result is the same.
                for (allowedCountry in zcField.allowedCountries) {
                    if (defaultCountry.equals(allowedCountry, ignoreCase = true)) {
                        country = ZCFormUtil.getCountryFromRegionCode(defaultCountry)
                        isAllowed = true
                    }
                }
                if (!isAllowed) {
                    country = ZCFormUtil.getCountryFromRegionCode(zcField.allowedCountries[0])
                }
            } else {
                country = ZCFormUtil.getCountryFromRegionCode(defaultCountry)
            }
        } else if (zcField.allowedCountries.size > 0) {
            country = ZCFormUtil.getCountryFromRegionCode(zcField.allowedCountries[0])
        } else {
            // Fall back to the network country, then the app locale, then the device locale
            val telephonyManager = mActivity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // networkCountryIso can be empty, for example with no network; the app's configured
            // locale and then the device locale are tried next.
            var countryCode: String? = telephonyManager.networkCountryIso
            if (countryCode == null || countryCode.isEmpty()) {
                countryCode = context.resources.configuration.locale.country
                if (countryCode == null || countryCode.isEmpty()) {
                    countryCode = ZOHOCreator.getDeviceLocale().country
                }
            }
            // A code that resolves to no country gives null and falls back to the first entry of
            // ZCCountries.COUNTRIES.
            country = ZCFormUtil.getCountryFromRegionCode(countryCode)
            if (country == null) {
                country = ZCFormUtil.getCountryFromRegionCode(ZCCountries.COUNTRIES[0].code)
            }
        }
        return country
    }

    fun setExitAlertInZCFieldLayoutAndroid(exitWithAlert: Boolean) {
        fragment.setExitFormWithAlert(exitWithAlert)
    }

    override fun onInterceptTouchEvent(motionEvent: MotionEvent): Boolean {
        // On ACTION_DOWN, a disabled row takes the whole gesture unless it is a section or a
        // subform that has entries. Its children never see the gesture, and onTouchEvent below
        // handles it.
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            if (zcField != null && zcField.isDisabled && zcField.type != ZCFieldType.SECTION
                    && (zcField.type != ZCFieldType.SUB_FORM
                    || zcField.type == ZCFieldType.SUB_FORM && zcField.subFormEntriesSize == 0)) {
                return true
            }
        }
        return super.onInterceptTouchEvent(motionEvent)
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        // Straight-line distance in pixels, converted to dp. For example, a 30 px move at density
        // 3 is 10 dp, which is under MAX_CLICK_DISTANCE.
        val dx = x1 - x2
        val dy = (y1 - y2).toDouble()
        return pxToDp(Math.sqrt(dx * dx + dy * dy).toFloat())
    }

    private fun pxToDp(px: Float): Float {
        // For example, 45 px / 3.0 = 15 dp.
        return px / resources.displayMetrics.density
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Same disabled test as in onInterceptTouchEvent. Other rows, and events that are neither
        // DOWN nor a short UP, get the default handling.
        if (zcField != null && zcField.isDisabled && zcField.type != ZCFieldType.SECTION
                && (zcField.type != ZCFieldType.SUB_FORM
                || zcField.type == ZCFieldType.SUB_FORM && zcField.subFormEntriesSize == 0)) {
            val action = ev.action
            // DOWN records the time and place and returns the default result. The row is
            // clickable, so that result keeps the rest of the gesture coming to this view.
            if (action == MotionEvent.ACTION_DOWN) {
                pressStartTime = System.currentTimeMillis()
                pressedX = ev.x
                pressedY = ev.y
                return super.onTouchEvent(ev)
            }
            // A short tap on a disabled field clears the focused text and shows the snackbar
            if (action == MotionEvent.ACTION_UP && System.currentTimeMillis() - pressStartTime < MAX_CLICK_DURATION
                    && distance(pressedX, pressedY, ev.x, ev.y) < MAX_CLICK_DISTANCE) {
                // Only a focused ZCCustomEditText loses focus; any other focused view is left
                // alone. The fragment then shows its snackbar for the row's view, and returning
                // true consumes the UP.
                val currentFocus = mActivity!!.currentFocus
                val text: EditText? = currentFocus as? ZCCustomEditText
                text?.clearFocus()
                if (fragment != null) {
                    fragment.showSnackbar(v)
                }
                return true
            }
        }
        return super.onTouchEvent(ev)
    }

    fun setMultiselectPopupVisible(isVisible: Boolean) {}
}
