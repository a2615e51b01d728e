package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.ui.base.DelayAutoCompleteTextView
import com.zoho.creator.ui.base.ExpandableHeightListViewConditions
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView

// Layout of a single form field. setFieldEnabled applies the enabled state of the field
// to its views and dims the disabled ones with an alpha animation.
class ZCFieldlLayoutAndroid(context: Context, private val zcField: ZCField, private val formLayoutType: Int, private val inlineChoiceMaxCount: Int) : android.widget.LinearLayout(context) {

    private var isManualEntryEnabled: Boolean = false
    private var v: View? = null
    internal var mActivity: AppCompatActivity? = null

    /**
     * Applies fieldEnabled to every view of this field and dims the views that are disabled. Views
     * are found by id and cast to fixed types. The inflated layout must therefore contain each id
     * used for this field type, with that type, or the cast throws. v must be set before the call,
     * since every v!! throws on null. A field type that matches no branch is left unchanged. Each
     * branch first adjusts the look (label colour, dimming, or background and ripple), then sets
     * isEnabled. The annotation only silences lint's API-level check; it adds no runtime version
     * guard.
     */
    @SuppressLint("NewApi")
    fun setFieldEnabled(fieldEnabled: Boolean) {

        val fieldType = zcField.type
        // This one animation is shared by every view dimmed in this call. It goes from 1.0 to 0.3,
        // so a dimmed view shows at 30% opacity. With a duration of 0 the view reaches that level
        // at once. fillAfter keeps the 0.3 alpha after the animation ends; without it the view
        // would jump back to full opacity. clearAnimation() on a view drops the fill and restores
        // full opacity.
        val alphaAnimation = AlphaAnimation(1.0f, 0.3f)
        alphaAnimation.duration = 0
        alphaAnimation.fillAfter = true

        val recordValue = zcField.recordValue

        // These types share one edit text, one label and one tooltip, and are handled the same
        // way. The one exception is the sub-form early return and its skipped scan button.
        if(fieldType == ZCFieldType.SINGLE_LINE || fieldType == ZCFieldType.DECIMAL || fieldType == ZCFieldType.NUMBER || fieldType == ZCFieldType.EMAIL || fieldType == ZCFieldType.FORMULA ||
                fieldType == ZCFieldType.CURRENCY || fieldType == ZCFieldType.PERCENTAGE || fieldType == ZCFieldType.MULTI_LINE ||
                fieldType == ZCFieldType.RICH_TEXT || fieldType == ZCFieldType.EXTERNAL_LINK || fieldType == ZCFieldType.DATE || fieldType == ZCFieldType.TIME ||
                fieldType == ZCFieldType.DATE_TIME || ZCFieldType.isZiaField(fieldType) || fieldType == ZCFieldType.SUB_FORM) {

            if(fieldType == ZCFieldType.SUB_FORM) {
                // If the sub-form already has entries, disabling returns before any view is
                // touched, so the field keeps its current look and enabled state. Enabling always
                // goes through. A sub-form with zero entries is disabled like the other text-style
                // fields.
                if(!fieldEnabled && zcField.subFormEntriesSize > 0) {
                    return
                }
            }
            // The first child must exist and be a LinearLayout, or the cast throws.
            val outerLayout = getChildAt(0) as LinearLayout
            val editText: ZCCustomEditText = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
            val fieldDisplayNameEditText:ZCCustomTextView  = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val toolTipLayout = v!!.findViewById<View>(R.id.ToolTipView) as LinearLayout

            // Layout types 2 and 3 dim each view on its own and toggle the tooltip's enabled
            // state. Every other value takes the container-level path below.
            if (formLayoutType == 3 || formLayoutType == 2) {
                toolTipLayout.isEnabled = fieldEnabled

                val infoLayout = this.findViewById(R.id.extraInfoLayout) as LinearLayout

                if (!fieldEnabled) {
                    // The disabled label colour comes from a resource, while the enabled colour
                    // comes from the theme. Each enable and disable branch must set one of the
                    // two, or the label keeps its last colour.
                    fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    editText.startAnimation(alphaAnimation)
                    infoLayout.startAnimation(alphaAnimation)
                    toolTipLayout.startAnimation(alphaAnimation)
                } else {
                    // fieldNameColor must be a hex colour without the leading '#'. For example,
                    // "1A1A1A" becomes "#1A1A1A". Color.parseColor throws IllegalArgumentException
                    // on a value it cannot parse, so a bad theme value makes re-enabling throw.
                    fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                    editText.clearAnimation()
                    infoLayout.clearAnimation()
                    toolTipLayout.clearAnimation()
                }

            } else {
                val containerLayout = findViewById<View>(R.id.fieldLayout) as LinearLayout
                // This path marks the field with setDisabledBackgroundEditText and
                // setRippleBackgroundTouchInterceptLinearLayout instead of alpha dimming. The
                // label colour is not changed here.
                if (isJetAirWaysApp()) {

                    setDisabledBackgroundEditText(editText, fieldEnabled)
                    val fieldContainerLayout = findViewById(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                    setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)
                    if(fieldEnabled) {
                        // DATE and DATE_TIME get their left drawable back on enable and lose it on
                        // disable. Other types show or hide the scan button only for bar code or
                        // QR input. Any other input keeps its current visibility.
                        if(fieldType == ZCFieldType.DATE){
                            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(getDateTimeFieldLeftDrawable(), null, null, null)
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
                    // Dims the whole field container at once, rather than each view.
                    if (!fieldEnabled) {
                        fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                        containerLayout.startAnimation(alphaAnimation)
                    } else {
                        fieldDisplayNameEditText.setTextColor(Color.parseColor("#${ZCTheme.fieldNameColor}"))
                        containerLayout.clearAnimation()
                    }
                }
            }

            // Sub-form fields are skipped here, so their scan button is never looked up or
            // toggled.
            if(fieldType != ZCFieldType.SUB_FORM) {
                val scanButtonLayout = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
                scanButtonLayout.isEnabled = fieldEnabled
            }


            outerLayout.isEnabled = fieldEnabled
            // When isManualEntryEnabled is true, the edit text keeps whatever enabled state it
            // already has. The outer layout and the scan button still follow fieldEnabled.
            if(!isManualEntryEnabled) {
                editText.isEnabled = fieldEnabled
            }
        } else if(fieldType == ZCFieldType.URL) {

            val outerLayout = getChildAt(0) as LinearLayout
            val editText:ZCCustomEditText  = v!!.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
            val fieldDisplayNameEditText:ZCCustomTextView  = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val linkNameEdittext = v!!.findViewById<View>(R.id.linkNameEdittext) as ZCCustomEditText
            val titleEdittext = v!!.findViewById<View>(R.id.titleEditText) as ZCCustomEditText
            val infoLayout = this.findViewById(R.id.extraInfoLayout) as LinearLayout
            val toolTipLayout = v!!.findViewById<View>(R.id.ToolTipView) as LinearLayout

            // The URL field has three edit texts plus the info layout, and each one is dimmed and
            // cleared on its own.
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
                if (isJetAirWaysApp()) {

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
            // Unlike the shared text path, the URL edit text is always toggled;
            // isManualEntryEnabled is not checked.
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

            // For checkboxes and radios that are not lookups, recordValue must be non-null, or the
            // !! throws. When the number of choices is at most inlineChoiceMaxCount, the inline
            // tooltip layout replaces the default one. For example, with a maximum of 5, three
            // choices use inlineChoiceToolTipViewLayout, while six keep toolTipViewLayout.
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


                // The tooltip's enabled state is set only for layout types 2 and 3. Other layout
                // types only change its alpha.
                toolTipLayout.isEnabled = fieldEnabled

                if (!fieldEnabled) {
                    fieldDisplayNameEditText.setTextColor(resources.getColor(R.color.field_name_disabled_color))
                    editText.startAnimation(alphaAnimation)
                    addNewEntryLayout.startAnimation(alphaAnimation)
                    dropdown.startAnimation(alphaAnimation)
                    // These choice views are dimmed with setAlpha, not with the animation.
                    // setAlpha stays on the view and clearAnimation() does not undo it, so the
                    // enabled branch must set 1.0f back explicitly. Each view has to be reset the
                    // same way it was dimmed.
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
                if(isJetAirWaysApp()) {                                                                                                   // JET AIR WAYS CLIENT FORM
                    setDisabledBackgroundEditText(editText, fieldEnabled)
                    setDisabledBackgroundEditText(allowOtherEditText, fieldEnabled)
                    val fieldContainerLayout = v!!.findViewById(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                    setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)
                    if(fieldEnabled) {
                        // The scan button is shown or hidden only when externalFieldType equals
                        // the literal compared here. For any other value its visibility is left as
                        // is.
                        if(zcField.externalFieldType == "ZOHOCRM") {
                            val scanInputButton = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
                            scanInputButton.visibility = View.VISIBLE
                        }
                        val dropDownDrawable = getDropDownDrawable()
                        // The add-entry button is shown only for lookups that allow new entries,
                        // and hidden again on disable. Its enabled state is set further down for
                        // every layout type.
                        if(zcField.isLookup && zcField.isNewEntriesAllowed) {
                            val lookUpAddNewEntryButton = v!!.findViewById<View>(R.id.lookUpAddNewEntryButton) as LinearLayout
                            lookUpAddNewEntryButton.visibility = View.VISIBLE
                        }
                        // recordValue must be non-null here. The dropdown arrow is added only when
                        // there is at least one choice. The value text is changed only when
                        // nothing is selected: choiceValue is null for a single-choice field, or
                        // choiceValues is null or empty otherwise.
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
                        if(zcField.externalFieldType == "ZOHOCRM") {
                            val scanInputButton = v!!.findViewById<View>(R.id.scanInputButton) as LinearLayout
                            scanInputButton.visibility = View.GONE
                        }
                        if(zcField.isLookup && zcField.isNewEntriesAllowed) {
                            val lookUpAddNewEntryButton = v!!.findViewById<View>(R.id.lookUpAddNewEntryButton) as LinearLayout
                            lookUpAddNewEntryButton.visibility = View.GONE
                        }
                        // On disable the arrow is also removed for lookups with no choices loaded,
                        // so this condition is wider than the one used on enable.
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
            // Enabled and disabled for every layout type, including when the button is hidden.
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
            val switchButton = findViewById(R.id.switchButton) as SwitchCompat
            val switchCompat = switchButton
            // The switch is reached two ways: as the first child of the value container, and by
            // id. The first child must be a CompoundButton or the cast throws. Both references get
            // the same enabled state.
            val mySwitch = switchLayout.getChildAt(0) as CompoundButton
            val toolTipViewLayout = findViewById(R.id.ToolTipView) as LinearLayout
            val fieldDisplayNameEditText : ZCCustomTextView = findViewById(R.id.fieldDispalyName) as ZCCustomTextView

            if(isJetAirWaysApp()) {
                val fieldContainerLayout = findViewById(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)
            } else {
                // Outside the background-and-ripple path, only the tooltip is dimmed and the label
                // recolored. The switch itself is disabled but keeps full opacity.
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

            // An image field with imageType 1 uses the single edit-text views looked up below.
            // Every other image, plus file uploads and videos, uses the media views in the else
            // branch.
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
                    if (isJetAirWaysApp()) {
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

                        // Only a video layout has its previewImageView dimmed or cleared. Other
                        // types never look it up.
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

                    if (isJetAirWaysApp()) {
                        setDisabledBackgroundEditText(editText, fieldEnabled)
                        val fieldContainerLayout: TouchInterceptLinearLayout = findViewById<View>(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                        setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)

                        // On enable the edit text gets a tap prompt that matches the field type.
                        // On disable it is emptied, so a disabled media field shows no prompt.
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
                if (isJetAirWaysApp()) {
                    setDisabledBackgroundEditText(editText, fieldEnabled)
                    val fieldContainerLayout = findViewById<View>(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                    setRippleBackgroundTouchInterceptLinearLayout(fieldContainerLayout, fieldEnabled)
                    if (fieldEnabled) {
                        // The signature prompt follows the same rule: shown on enable, emptied on
                        // disable.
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
                if (isJetAirWaysApp()) {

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

            // In the type 2 and 3 path the before-select layout is not dimmed, but it is still
            // enabled or disabled here.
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

            outerLayout.isEnabled = fieldEnabled
            firstNameEditText.isEnabled = fieldEnabled
            lastNameEditText.isEnabled = fieldEnabled
            suffixEditText.isEnabled = fieldEnabled
            prefixEditText.isEnabled = fieldEnabled
            toolTipViewLayout.isEnabled = fieldEnabled

            // Here only layout type 1 takes the background-and-ripple path. The text fields
            // instead use that path for any type other than 2 and 3. In this path the per-subfield
            // disabled flags are not applied, and every input follows fieldEnabled.
            if(isJetAirWaysApp() && formLayoutType == 1) {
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
                    // Disabling dims either the whole container (types other than 2 and 3) or each
                    // input (types 2 and 3). Enabling clears both so that whichever one holds the
                    // animation is restored.
                    fieldContainerLayout.clearAnimation()

                    prefixEditText.clearAnimation()
                    firstNameEditText.clearAnimation()
                    lastNameEditText.clearAnimation()
                    suffixEditText.clearAnimation()
                    toolTipViewLayout.clearAnimation()
                    // Subfields disabled on their own stay dimmed and disabled
                    for (i in 0 until zcField.zcSubFieldsList.size) {
                        // This loop runs after the blanket enable and clearAnimation calls above,
                        // so it can dim and disable single inputs again. Moved earlier, those
                        // calls would overwrite it. Entries are matched by subFieldLinkName
                        // against the field's label names. Null entries and names that match no
                        // label are skipped. The flags are only read on enable; on disable every
                        // input is already off.
                        if (zcField.zcSubFieldsList[i] != null) {

                            if (zcField.zcSubFieldsList[i].subFieldLinkName == zcField.prefixLabelName) {
                                if (zcField.zcSubFieldsList[i].isSubFieldDisabled) {
                                    prefixEditText.startAnimation(alphaAnimation)
                                } else {
                                    prefixEditText.clearAnimation()
                                }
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
            // latLngLayout is dimmed and restored, but its enabled state is never set.
            val latLngLayout = layout.findViewById<View>(R.id.latLngLayout) as LinearLayout
            val locationIconLayout = v!!.findViewById<View>(R.id.location_icon_layout) as LinearLayout
            val fieldDisplayNameEditText : ZCCustomTextView  = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val toolTipView = findViewById<View>(R.id.ToolTipView) as LinearLayout
            val locationLayout = v!!.findViewById<View>(R.id.locationLayout) as RelativeLayout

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

            if(isJetAirWaysApp() && formLayoutType == 1) {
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

                    // This branch is reached only when the combined check above failed, so if this
                    // condition holds the layout type is not 1. The backgrounds and ripple are
                    // restored here as well as the alpha.
                    if(isJetAirWaysApp()) {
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
                        // Runs after the blanket clearAnimation calls for the same reason as the
                        // name loop: moved earlier, its per-subfield dimming would be overwritten.
                        // Null entries and link names that match no label are skipped.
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

            val countryCodeEditText = outerLayout.findViewById<View>(R.id.fieldValueEditTextDialCode) as ZCCustomEditText
            val phoneNumberEditText = outerLayout.findViewById<View>(R.id.fieldValueEditTextPhoneNumber) as ZCCustomEditText
            val contactsIconLayout = v!!.findViewById<View>(R.id.contacts_icon_layout) as LinearLayout
            val fieldDisplayNameEditText : ZCCustomTextView  = v!!.findViewById<View>(R.id.fieldDispalyName) as ZCCustomTextView
            val toolTipViewLayout = findViewById<View>(R.id.ToolTipView) as LinearLayout

            if (formLayoutType == 3 || formLayoutType == 2) {
                toolTipViewLayout.isEnabled = fieldEnabled

                // The phone tooltip's enabled state is set only for layout types 2 and 3.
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
                // This is looked up in both branches below, so fieldLayoutContainer must be a
                // TouchInterceptLinearLayout even when the alpha path is used.
                val fieldLayoutContainer = findViewById<View>(R.id.fieldLayoutContainer) as TouchInterceptLinearLayout
                if(isJetAirWaysApp()) {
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
    }}
