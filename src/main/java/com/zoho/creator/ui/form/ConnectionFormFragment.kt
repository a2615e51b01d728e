/*
 * Shows a connection's authorization parameters as form fields, checks that required fields are
 * filled, and submits them through ConnectionFormViewModel. When the connectionForm LiveData
 * emits, the fields are stored and laid out with a single Authorize button. A click runs
 * mandatoryFieldsCheck and then either alerts on the first missing field or calls
 * submitAuthParamFields. The authParamSubmitEvent result goes to postCoroutineTask. There it
 * becomes an error alert, an OAuth task handed to the client helper, or a success tick followed by
 * onAuthorizationSuccess. Button, loader, crouton and rules flags live in the view model, so they
 * outlast a recreated view.
 */
package com.zoho.creator.ui.form

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.flexbox.FlexboxLayout
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCButton
import com.zoho.creator.framework.model.components.form.ZCButtonType
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.connection.OAuthConnectionAuthorizationTask
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CircleProgressView
import com.zoho.creator.ui.base.CoroutineTaskInvoker
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCTaskInvoker
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.connection.ConnectionFormClientHelper
import com.zoho.creator.ui.base.connection.ConnectionFormHelper
import com.zoho.creator.ui.base.connection.OAuthAuthorizationResult
import com.zoho.creator.ui.base.initViewModel
import com.zoho.creator.ui.base.interfaces.UIProjectHelper
import com.zoho.creator.ui.form.model.ConnectionFormViewModel

/**
 * The connection form passed in only seeds the view model on its first creation. The client helper
 * receives the OAuth authorization task and the success callback from postCoroutineTask.
 */
class ConnectionFormFragment(
        val zcConnection: ZCConnection,
        val zcApplication: ZCApplication,
        val zcConnectionForm: ZCConnectionForm,
        private val connectionFormClientHelper: ConnectionFormClientHelper,
): ZCFragment(), ZCFormMethodsInterface, ConnectionFormHelper, ZCTaskInvoker, CoroutineTaskInvoker {

    /**
     * Assigned in onCreateView. getFragmentView and postCoroutineTask read it, so using them
     * before the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var fragmentView: View
    private lateinit var viewModel: ConnectionFormViewModel
    /**
     * Stays null until the connectionForm observer fires. reBuildUI skips work while it is null,
     * but resetBorderForAllFields and mandatoryFieldsCheck dereference it with !! and so need the
     * form to be loaded first.
     */
    private var authParamfieldsList: ArrayList<ZCField>? = null
    private var softlinLay: SoftKeyboardHandledLinearLayout? = null
    /**
     * Set true just before submitAuthParamFields is called, and cleared when authParamSubmitEvent
     * delivers a result.
     */
    private var isSubmitting: Boolean = false
    /**
     * Display density used to turn dp margins into pixels; for example, density 2.0 turns a 20dp
     * margin into 40px. It is set in onCreateView, before any observer can call buildFormUI.
     */
    private var scale = 0f
    /**
     * Snapshot of a multi-select field's choices, supplied through setTempChoices.
     * multiSelectChoiceValuesCallBack compares the new selection against it to decide whether
     * anything changed.
     */
    private var tempChoices = arrayListOf<ZCChoice>()
    /**
     * Set through setFocusedField and read by the keyboard-show handler to choose which stored
     * keyboard height to record. That handler always resets it to null.
     */
    private var focusedField: ZCField? = null
    private var focusedFieldLocation = 0

    /**
     * Assigned in onCreateView from the host activity. Many methods dereference it with !!, so
     * they require the fragment to be attached.
     */
    var mActivity: ZCBaseActivity? = null
        private set
    var extraView: View? = null
        private set
    var fieldsLinearLayout: LinearLayout? = null
        private set
    /**
     * Set to true every time the soft keyboard hides.
     */
    var isBackButtonPressed = false
    /**
     * True only while reBuildUI is walking the fields.
     */
    var isRebuildingUI = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the provider to this fragment keeps the same view model across configuration
        // changes. The isInitialized guard stops a recreated fragment from overwriting the stored
        // form with its constructor argument.
        viewModel = ViewModelProvider(this).get(ConnectionFormViewModel::class.java)
        if(!viewModel.isInitialized) {
            viewModel.initWithData(zcConnectionForm)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The false argument inflates without attaching; the fragment framework attaches the
        // returned view itself.
        fragmentView = inflater.inflate(R.layout.connection_form_layout, container, false)
        mActivity = activity as ZCBaseActivity?
        initViewModel(activity as AppCompatActivity, viewModel, fragmentView)
        // Every field row and the button row are appended to this container. Rows are later found
        // in it by the tag equal to their fieldName.
        fieldsLinearLayout = fragmentView.findViewById<LinearLayout>(R.id.authParamsFieldsContainer)
        scale = resources.displayMetrics.density
        // The layout ids are kept in the view model, where getProgressBarId, getReloadPageId and
        // postCoroutineTask read them back.
        viewModel.progressBarId = R.id.relativelayout_progressbar
        viewModel.reloadPageId = R.id.networkerrorlayout
        // The cast requires the layout to contain a SoftKeyboardHandledLinearLayout with this id.
        // It is used for keyboard show and hide events and by interceptBackPressed.
        softlinLay = fragmentView.findViewById<View>(R.id.softKeyboardLinLayout) as SoftKeyboardHandledLinearLayout
        configureSoftKeyBoardHandler(softlinLay!!)
        // Registered last, so fieldsLinearLayout and scale are already set when the first
        // connectionForm value triggers buildFormUI. Both observers are tied to the view lifecycle
        // and stop when the view is destroyed.
        registerObservers()
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Appends one ConnectionZCFieldLayout per field, passing 1 through as given, then one
     * Authorize button row. It adds to fieldsLinearLayout without removing existing children. A
     * null list adds only the button row.
     */
    fun buildFormUI(mainFields: ArrayList<ZCField>?) {
        mainFields?.forEach { zcField  ->
            val zcFieldLayout = ConnectionZCFieldLayout.getInstance(this, zcField, 1)
            // Makes the row itself focusable and clickable. This lets the mandatory-field alert
            // request focus on the whole row, not only on its editor.
            zcFieldLayout.isFocusable = true
            zcFieldLayout.isFocusableInTouchMode = true
            zcFieldLayout.isClickable = true
            fieldsLinearLayout!!.addView(
                zcFieldLayout,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
        val zcButtons = arrayListOf<ZCButton>()
        // A single SUBMIT button whose name and label are both the Authorize string. Its clicks
        // come back through doButtonClick.
        zcButtons.add(ZCButton(resources.getString(R.string.ui_label_authorize), resources.getString(
            R.string.ui_label_authorize), ZCButtonType.SUBMIT))

        val buttonLinLayout = LinearLayout(mActivity)
        buttonLinLayout.orientation = LinearLayout.VERTICAL
        val buttonLinLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Margins in left, top, right, bottom order are 20dp, 20dp, 10dp and 0dp. At density 3.0
        // that gives 60, 60, 30 and 0 pixels.
        buttonLinLayoutParams.setMargins(
            (20 * scale).toInt(),
            (20 * scale).toInt(),
            (10 * scale).toInt(),
            (0 * scale).toInt()
        )
        buttonLinLayout.setLayoutParams(buttonLinLayoutParams)
        // On tablets, buttons go into a wrapping, centered flex row instead of being stacked.
        val flexboxLayout = FlexboxLayout(mActivity)
        flexboxLayout.flexDirection = com.google.android.flexbox.FlexDirection.ROW
        flexboxLayout.flexWrap = com.google.android.flexbox.FlexWrap.WRAP
        flexboxLayout.justifyContent = com.google.android.flexbox.JustifyContent.CENTER
        for (zcButton in zcButtons) {
            // ZCTheme.buttonWidth is a shared static value set before each ZCButtonLayout is
            // built: 25 on tablets and 0 otherwise. It keeps that value after this method returns.
            if (ZOHOCreator.isTablet(context!!)) {
                ZCTheme.buttonWidth = 25
            } else {
                ZCTheme.buttonWidth = 0
            }
            val zcButtonLayout = ZCButtonLayout(context!!, zcButton,this)
            if(ZOHOCreator.isTablet(context!!)) {
                flexboxLayout.addView(zcButtonLayout)
                // A View can have only one parent, and addView throws IllegalStateException
                // otherwise. The flexbox is therefore detached from buttonLinLayout before being
                // added again on later loop passes.
                if(flexboxLayout.getParent() != null && flexboxLayout.getParent() is ViewGroup) {
                    val parent = flexboxLayout.getParent()
                    (parent as ViewGroup).removeView(flexboxLayout)
                }
                buttonLinLayout.addView(flexboxLayout)
            } else {
                // On phones, each button is added straight into the vertical layout, one under
                // another.
                buttonLinLayout.addView(zcButtonLayout)
            }
        }
        fieldsLinearLayout!!.addView(buttonLinLayout)
    }

    /**
     * Handles a single-choice pick. It reads the ZCRecordValue stored under "choiceValue" in
     * ZCBaseUtil, so that object must be stored before this runs. It finds the row by fieldName
     * tag and updates the shown text. Every branch hides the other-choice editor.
     */
    fun singleSelectChoiceValuesCallBack() {
        val zcRecordValue = ZCBaseUtil.getUserObject("choiceValue") as ZCRecordValue
        val zcField = zcRecordValue.field
        val fieldLinLayout = fieldsLinearLayout!!.findViewWithTag<View>(zcField.fieldName) as LinearLayout
        if (fieldLinLayout != null) {
            val linLayout = fieldLinLayout.getChildAt(0) as LinearLayout
            val fieldValueEditText = linLayout.findViewById<View>(R.id.fieldValueEditText) as TextView
            val selectedChoice = zcRecordValue.choiceValue
            val allowOtherChoiceEditLayout = linLayout.findViewById<View>(R.id.allowOtherChoiceEdittextContainer) as LinearLayout
            val allowOtherChoiceEditText = linLayout.findViewById<View>(R.id.allowOtherChoiceEdittext) as ZCCustomEditText
            if (selectedChoice != null) {
                // A chosen entry whose value is empty clears the shown text and the other-choice
                // editor.
                if (selectedChoice.value == "") {
                    fieldValueEditText.text = ""
                    allowOtherChoiceEditLayout.visibility = View.GONE
                    allowOtherChoiceEditText.setText("")
                } else if (selectedChoice.key == ZCRecordValue.allowOtherChoiceKey) {
                    fieldValueEditText.hint = ""
                    fieldValueEditText.text = zcRecordValue.otherChoiceValue
                    allowOtherChoiceEditLayout.visibility = View.GONE
                    allowOtherChoiceEditText.setText(zcRecordValue.otherChoiceValue)
                } else {
                    // A regular choice restores the "-Select-" style hint, built by wrapping the
                    // label in hyphens, and shows the choice's display value.
                    fieldValueEditText.hint = "-" + mActivity!!.resources
                        .getString(R.string.ui_label_select) + "-"
                    fieldValueEditText.text = selectedChoice.displayValue
                    allowOtherChoiceEditLayout.visibility = View.GONE
                    allowOtherChoiceEditText.setText("")
                }
            } else {
                // With no selection, the hint is restored and both texts are emptied.
                fieldValueEditText.hint = "-" + mActivity!!.resources
                    .getString(R.string.ui_label_select) + "-"
                fieldValueEditText.text = ""
                allowOtherChoiceEditLayout.visibility = View.GONE
                allowOtherChoiceEditText.setText("")
            }
            // Picking the allow-other entry returns here, so no field actions, rebuild or
            // checkAndCallOnUserInput run. Field actions run only when the field has actions and
            // is also a condition field. A field with only dynamic lookups just triggers a
            // rebuild.
            if (zcRecordValue.choiceValue != null && zcRecordValue.choiceValue!!.key == ZCRecordValue.allowOtherChoiceKey) {
                return
            } else if (zcField.isFieldActionsExists && zcField.isConditionField) {
                zcField.executeFieldActions()
                reBuildUI()
            } else if (zcField.dynamicLookupFields.size > 0) {
                reBuildUI()
            }
            checkAndCallOnUserInput(zcField)
        }
    }

    override fun getProgressBarId(): Int {
        return viewModel.progressBarId
    }

    /**
     * Handles a multi-choice pick from the same "choiceValue" user object. It shows the display
     * values joined by ", "; for example, choices A, B and C show as "A, B, C". It reacts with
     * actions or a rebuild only when compareLists finds the selection differs from tempChoices.
     */
    fun multiSelectChoiceValuesCallBack() {
        val zcRecordValue = ZCBaseUtil.getUserObject("choiceValue") as ZCRecordValue
        val zcField = zcRecordValue.field
        val fieldLinLayout = fieldsLinearLayout!!.findViewWithTag<View>(zcField.fieldName) as LinearLayout
        if (fieldLinLayout != null) {
            val linLayout = fieldLinLayout.getChildAt(0) as LinearLayout
            val selectedChoiceValues = zcRecordValue.choiceValues
            val fieldValueEditText = linLayout.findViewById<View>(R.id.fieldValueEditText) as TextView
            var choiceValue = ""
            if (selectedChoiceValues.size == 0) {
                fieldValueEditText.text = ""
            } else {
                for (m in selectedChoiceValues.indices) {
                    if (m == 0) {
                        choiceValue = selectedChoiceValues[m].displayValue
                    } else {
                        choiceValue = choiceValue + ", " + selectedChoiceValues[m].displayValue
                    }
                }
                fieldValueEditText.text = choiceValue
            }
            if (!compareLists(tempChoices, selectedChoiceValues)) {
                if (zcField.isFieldActionsExists && zcField.isConditionField) {
                    zcField.executeFieldActions()
                    reBuildUI()
                } else if (zcField.dynamicLookupFields.size > 0) {
                    reBuildUI()
                }
                checkAndCallOnUserInput(zcField)
            }
        }
    }

    /**
     * Returns true when both lists have the same size and each key in oldList appears somewhere in
     * newList; order is ignored. Two empty lists compare equal. With duplicates, old [a, a] and
     * new [a, b] also compare equal, because only old keys are looked up.
     */
    fun compareLists(oldList: List<ZCChoice>, newList: List<ZCChoice>): Boolean {
        if (oldList.size != newList.size) return false
        for (i in oldList.indices) {
            var isElementExists = false
            for (j in newList.indices) {
                if (oldList[i].key == newList[j].key) {
                    isElementExists = true
                }
            }
            if (!isElementExists) {
                return false
            }
        }
        return true
    }

    /**
     * Walks the top-level fields and re-renders only those flagged isRebuildRequired. For a
     * section, the section itself and then each flagged child are re-rendered. replaceFieldLayout
     * clears each flag, so a second call with no new flags changes nothing.
     */
    override fun reBuildUI(isForced: Boolean) {
        isRebuildingUI = true
        if (authParamfieldsList != null) {
            for (i in 0 until authParamfieldsList!!.size) {
                val currentZCField = authParamfieldsList!![i]
                if (currentZCField.type == ZCFieldType.SECTION) {
                    if (currentZCField.isRebuildRequired) {
                        replaceFieldLayout(currentZCField, fieldsLinearLayout)
                    }
                    val sectionFields = currentZCField
                        .sectionFieldsObject
                    for (sectionField in sectionFields) {
                        if (sectionField.isRebuildRequired) {
                            replaceFieldLayout(sectionField, fieldsLinearLayout)
                        }
                    }
                } else {
                    if (currentZCField.isRebuildRequired) {
                        replaceFieldLayout(currentZCField, fieldsLinearLayout)
                    }
                }
            }
        }
        isRebuildingUI = false
    }

    /**
     * Clears the rebuild flag first, then refreshes the row. Single-line, number and password rows
     * are updated in place on the existing editor. Every other type gets a newly built layout
     * swapped in for the old one.
     */
    private fun replaceFieldLayout(zcField: ZCField, linLayout: LinearLayout?) {
        val zcFieldType = zcField.type
        zcField.isRebuildRequired = false
        val zcRecordValue = zcField.recordValue
        if (zcFieldType == ZCFieldType.SINGLE_LINE
            || zcFieldType == ZCFieldType.NUMBER
            || zcFieldType == ZCFieldType.PASSWORD
        ) {
            val fieldLinLayout = linLayout!!.findViewWithTag<View>(zcField.fieldName) as LinearLayout
            val fieldValEditText = fieldLinLayout.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
            // For fields that isZiaField matches, the hint is empty when the record's dependant
            // fields are empty and "-NA-" otherwise.
            if (ZCFieldType.isZiaField(zcFieldType)) {
                if (zcRecordValue!!.isDependantFieldsEmpty) {
                    fieldValEditText.hint = ""
                } else {
                    fieldValEditText.hint = "-NA-"
                }
            }
            // Filters are cleared here; the max character filter is applied again below
            if (ZCFieldType.isNumberField(zcField.type) || zcFieldType == ZCFieldType.SINGLE_LINE || zcFieldType == ZCFieldType.EMAIL) {
                // Without this step, the existing max-length InputFilter would also trim the value
                // passed to setText below, because filters apply to programmatic text changes too.
                fieldValEditText.filters = arrayOf()
            }
            fieldValEditText.setText(zcRecordValue!!.value)
            // Moves the cursor to the end only for a non-empty value; for "abc", the selection
            // becomes 3.
            if(zcRecordValue.value.isNotEmpty()){
                fieldValEditText.setSelection(fieldValEditText.text.length)
            }
            if (ZCFieldType.isNumberField(zcField.type) || zcFieldType == ZCFieldType.SINGLE_LINE || zcFieldType == ZCFieldType.EMAIL) {
                (fieldLinLayout as ConnectionZCFieldLayout).setMaxCharInputFilter(fieldValEditText)
            }
            // Visibility and enabled state are reapplied from the field model, because the
            // in-place path keeps the old view and does not rebuild it.
            setFieldVisiblity(zcField, fieldLinLayout)
            setFieldEnable(zcField, fieldLinLayout)
        } else {
            val fieldLinLayout = linLayout!!.findViewWithTag<View>(zcField.fieldName) as LinearLayout
            val newFieldLinLayout = ConnectionZCFieldLayout.getInstance(this, zcField, 1)
            ConnectionZCFieldLayout.removeAndReplaceFieldLayout(fieldLinLayout, newFieldLinLayout)
        }

        // The flag is cleared before the call, so the input hook runs once per rebuild of this
        // field. In this fragment checkAndCallOnUserInput does nothing.
        if (zcField.isUIDelugeExecutionRequired) {
            zcField.isUIDelugeExecutionRequired = false
            checkAndCallOnUserInput(zcField)
        }
    }

    private fun setFieldVisiblity(zcField: ZCField, fieldLinlayout: LinearLayout?) {
        (fieldLinlayout as ConnectionZCFieldLayout).setFieldVisiblity(zcField)
    }

    private fun setFieldEnable(zcField: ZCField, fieldLinlayout: LinearLayout?) {
        // The layout is enabled exactly when the field is not disabled.
        if (zcField.isDisabled) {
            (fieldLinlayout as ConnectionZCFieldLayout).setFieldEnabled(false)
        } else {
            (fieldLinlayout as ConnectionZCFieldLayout).setFieldEnabled(true)
        }
    }

    override fun checkAndCallOnUserInput(zcField: ZCField) {
        // No on-user-input handling for connection forms.
    }

    /**
     * Backed by the view model, so the pressed button survives view recreation. The submit
     * observer re-enables its clicks once a result arrives.
     */
    override var zCButton: ZCButton?
        get() = viewModel.zcButton
        set(zcButton) {
            viewModel.zcButton = zcButton
        }

    /**
     * Reads the button-click-done flag kept in the view model.
     */
    override fun isbuttonClickDone(): Boolean {
        return viewModel.isButtonClickDone
    }

    override fun setButtonClickDone(buttonClickDone: Boolean) {
        viewModel.isButtonClickDone = buttonClickDone
    }

    override fun reloadComponent() {
        TODO("Not yet implemented")
    }

    /**
     * Clears whatever view holds focus in the activity. On the application dashboard activity it
     * then calls the bottom-bar helper with 1.
     */
    override fun requestFocusToDummyView() {
        if (mActivity!!.currentFocus != null) {
            val currentFocusedView = mActivity!!.currentFocus
            currentFocusedView!!.clearFocus()
        }
        val uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper::class.java)
        if (uiProjectHelper.isApplicationDashBoardActivity(mActivity)) {
            uiProjectHelper.showOrHideBottomBarForApplicationDashBoard(mActivity, 1)
        }
    }

    /**
     * Calls the dashboard bottom-bar helper with 2 when hosted there. It hides the soft keyboard
     * only when the focused view is a ZCCustomEditText.
     */
    override fun keyboard() {
        val uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper::class.java)
        if (uiProjectHelper.isApplicationDashBoardActivity(mActivity)) {
            uiProjectHelper.showOrHideBottomBarForApplicationDashBoard(mActivity, 2)
        }
        val view = mActivity!!.currentFocus
        if (view != null && view is ZCCustomEditText) {
            val imm = mActivity!!.application
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * The cast throws ClassCastException for any List that is not an ArrayList. The list is kept
     * by reference, not copied, so later changes by the caller show up in compareLists.
     */
    override fun setTempChoices(selectedChoices: List<ZCChoice>) {
        tempChoices = selectedChoices as ArrayList<ZCChoice>
    }

    override val isSubmitAfterScanEnabled: Boolean
        get() = TODO("Not yet implemented")

    override fun submitAfterScan() {
        TODO("Not yet implemented")
    }

    /**
     * The OAuth result re-enters the normal click path, so required fields are checked again
     * before the result is passed to submitAuthParamFields.
     */
    override fun onOAuthConnectionAuthorizationTaskCompleted(oAuthAuthorizationResult: OAuthAuthorizationResult) {
        doButtonClick(oAuthAuthorizationResult)
    }

    override fun getFragmentView(): View {
        return fragmentView
    }

    /**
     * Hides the alert and removes the tint for every top-level field, using an empty message.
     * Children inside sections are not visited here.
     */
    fun resetBorderForAllFields() {
        for (i in 0 until authParamfieldsList!!.size) {
            val currentZCField = authParamfieldsList!![i]
            val linLayout = fieldsLinearLayout!!.getChildAt(0) as LinearLayout
            getTextViewTosetVisibility(
                currentZCField,
                fieldsLinearLayout,
                "",
                View.GONE,
                false,
                false
            )
        }
    }

    /**
     * Shows or hides a field's mandatory alert and its red tint. Showing an alert also sets the
     * view model's exit-from-form flag through setExitFormWithAlert(true).
     */
    private fun getTextViewTosetVisibility(
        zcField: ZCField,
        linLayout: LinearLayout?,
        message: String,
        visibility: Int,
        showBorder: Boolean,
        isFromConfirmFields: Boolean
    ) {
        if (visibility == View.VISIBLE) {
            setExitFormWithAlert(true)
        }
        val fieldLinLayout = linLayout!!.findViewWithTag<View>(zcField.fieldName) as LinearLayout
        val fieldValEditText = fieldLinLayout.findViewById<ZCCustomEditText>(R.id.fieldValueEditText)
        // The tint is always cleared first, so hiding an alert also removes a red tint left by an
        // earlier failed check.
        if (fieldValEditText != null) {
            clearColorFiter(fieldValEditText)
        }
        if (fieldValEditText != null && visibility == View.VISIBLE) {
            val background = fieldValEditText.background
            // mutate() gives this editor its own drawable state. Without it, the tint could spread
            // to other views sharing the same background.
            background.mutate()
            background.setColorFilter(
                resources.getColor(R.color.form_mandatory_fields_alert_color),
                PorterDuff.Mode.SRC_ATOP
            )
        }
        // The alert container and its text view are toggled together. The text is set to the
        // message, which is empty when hiding.
        val alertLayout = fieldLinLayout.findViewById<LinearLayout>(R.id.mandatoryAlertView)
        if (alertLayout != null) {
            alertLayout.visibility = visibility
            val mandatoryAlertTextView = fieldLinLayout.findViewById<ZCCustomTextView>(R.id.mandatoryAlertTextView)
            if (mandatoryAlertTextView != null) {
                mandatoryAlertTextView.visibility = visibility
                mandatoryAlertTextView.text = message
            }
        }
    }

    /**
     * Removes any color filter and sets the background again. The !! requires a non-null editor.
     */
    fun clearColorFiter(fieldValEditText: ZCCustomEditText?) {
        val background = fieldValEditText!!.background
        background.clearColorFilter()
        fieldValEditText.setBackgroundDrawable(background)
    }

    override fun doInBackground() {
        TODO("Not yet implemented")
    }

    override fun onPostExecute() {
        TODO("Not yet implemented")
    }

    /**
     * Checks every required field, expanding sections into their children; the section row itself
     * is not checked. Each field's alert is shown or hidden as it is checked. Errors come back in
     * display order. For example, an empty Name field followed by a section with an empty required
     * choice gives [Name, choice], and doButtonClick alerts on Name.
     */
    private fun mandatoryFieldsCheck(): java.util.ArrayList<MandatoryErrorFieldAndMessage> {
        var message: String
        var visibility = View.GONE
        var showBorder = false
        val mandatoryErrorFieldAndMessage: MutableList<MandatoryErrorFieldAndMessage> = java.util.ArrayList<MandatoryErrorFieldAndMessage>()
        for (i in 0 until authParamfieldsList!!.size) {
            val currentZCField = authParamfieldsList!![i]
            if (currentZCField.type == ZCFieldType.SECTION) {
                val sectionFields = currentZCField
                    .sectionFieldsObject
                for (sectionField in sectionFields) {
                    // isMandatoryFieldValueExists returns true when a required value is missing,
                    // so this branch is the error case.
                    if (isMandatoryFieldValueExists(sectionField)) {
                        visibility = View.VISIBLE
                        showBorder = true
                        message = this.mandatoryFieldErrorMessage(sectionField)
                        mandatoryErrorFieldAndMessage.add(
                            MandatoryErrorFieldAndMessage(
                                sectionField,
                                message
                            )
                        )
                        getTextViewTosetVisibility(
                            sectionField,
                            fieldsLinearLayout,
                            message,
                            visibility,
                            showBorder,
                            false
                        )
                    } else {
                        visibility = View.GONE
                        message = ""
                        showBorder = false
                        getTextViewTosetVisibility(
                            sectionField,
                            fieldsLinearLayout,
                            message,
                            visibility,
                            showBorder,
                            false
                        )
                    }
                }
            } else {
                if (isMandatoryFieldValueExists(currentZCField)) {
                    visibility = View.VISIBLE
                    showBorder = true
                    message = this.mandatoryFieldErrorMessage(currentZCField)
                    mandatoryErrorFieldAndMessage.add(
                        MandatoryErrorFieldAndMessage(
                            currentZCField,
                            message
                        )
                    )
                    getTextViewTosetVisibility(
                        currentZCField,
                        fieldsLinearLayout,
                        message,
                        visibility,
                        showBorder,
                        false
                    )
                } else {
                    visibility = View.GONE
                    message = ""
                    showBorder = false
                    getTextViewTosetVisibility(
                        currentZCField,
                        fieldsLinearLayout,
                        message,
                        visibility,
                        showBorder,
                        false
                    )
                }
            }
        }
        return java.util.ArrayList<MandatoryErrorFieldAndMessage>(
            mandatoryErrorFieldAndMessage
        )
    }

    /**
     * Chooses the message by field type: single-choice asks to select a value, multi-choice asks
     * to select at least one, and every other type asks for a value. The field's display name is
     * filled into the string.
     */
    private fun mandatoryFieldErrorMessage(zcField: ZCField): String {
        var warnMsg = ""
        val fieldLinLayout = fieldsLinearLayout!!.findViewWithTag<View>(zcField.fieldName) as LinearLayout
        val fieldDispName = zcField.displayName
        if (ZCFieldType.isSingleChoiceField(zcField.type)) {
            warnMsg = getString(R.string.form_label_selectvaluefor, fieldDispName)
        } else if (ZCFieldType.isMultiChoiceField(zcField.type)) {
            warnMsg =
                getString(R.string.form_label_selectatleastonevaluefor, fieldDispName)
        } else {
            warnMsg = getString(R.string.form_label_pleaseenteravaluefor, fieldDispName)
        }
        return warnMsg
    }

    /**
     * Returns true only for a required field whose value is missing. Text types check the
     * on-screen editor, where a single space counts as filled because only length 0 fails. Choice
     * types check the record value. Any other type, or a field that is not required, returns
     * false.
     */
    private fun isMandatoryFieldValueExists(zcField: ZCField): Boolean {
        val fieldLinLayout = fieldsLinearLayout!!.findViewWithTag<View>(zcField.fieldName) as LinearLayout
        val zcFieldType: ZCFieldType?
        if (zcField.isRequired) {
            zcFieldType = zcField.type
            if (zcFieldType == ZCFieldType.SINGLE_LINE
                || zcFieldType == ZCFieldType.NUMBER
                || zcFieldType == ZCFieldType.PASSWORD
            ) {
                // The row's first child must be a LinearLayout containing the fieldValueEditText
                // editor, or the casts throw.
                val linLayout = fieldLinLayout.getChildAt(0) as LinearLayout
                val mandatoryFieldEditText = linLayout.findViewById<View>(R.id.fieldValueEditText) as ZCCustomEditText
                if (mandatoryFieldEditText.text.length == 0) {
                    return true
                }
            } else if (ZCFieldType.isSingleChoiceField(zcFieldType)) {
                if (zcField.recordValue!!.choiceValue == null) {
                    return true
                }
            } else if (ZCFieldType.isMultiChoiceField(zcFieldType)) {
                if (zcField.recordValue!!.choiceValues.size == 0) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The button and crouton arguments are ignored. Every button click becomes a fresh submission
     * with no OAuth result.
     */
    override fun doButtonClick(zcButton: ZCButton, showCrouton: Boolean) {
        doButtonClick(null)
    }

    /**
     * Validates first. If required fields are missing, it alerts on the first one and does not
     * submit. Otherwise it submits the parameters, passing the OAuth result through, which is null
     * on the first click.
     */
    fun doButtonClick(oAuthAuthorizationResult: OAuthAuthorizationResult?) {
        val mandatoryFieldAndMessages: ArrayList<MandatoryErrorFieldAndMessage> =
            arrayListOf<MandatoryErrorFieldAndMessage>()
        mandatoryFieldAndMessages.addAll(mandatoryFieldsCheck())
        if(mandatoryFieldAndMessages.size > 0) {
            val errorField = mandatoryFieldAndMessages[0].mandatoryErrorFeild
            val errorMsg = mandatoryFieldAndMessages[0].mandatoryErrorMessage
            val linearLayout = fieldsLinearLayout!!.findViewWithTag<View>(errorField!!.fieldName) as LinearLayout
            val focusLayout = linearLayout
            val asyncTaskProgressBar = ZCBaseUtil.getAsyncTaskProgressBar()
            // Any running async loader is dismissed before the alert appears, and exceptions
            // thrown by dismiss are ignored.
            if (asyncTaskProgressBar != null && asyncTaskProgressBar.isShowing) {
                try {
                    asyncTaskProgressBar.dismiss()
                } catch (e: Exception) {
                }
            }
            if (isRetainActionLoader) isRetainActionLoader = false
            val alert = ZCBaseUtil.showAlertDialog(mActivity, errorMsg, "")
            val button = ZCBaseUtil.getAlertDialogButton(alert, DialogInterface.BUTTON_NEUTRAL)
            // The alert's neutral button asks the row's parent to give focus to the offending row,
            // then closes the alert.
            button.setOnClickListener {
                val scrollFocus = focusLayout.parent
                scrollFocus.requestChildFocus(focusLayout, focusLayout)
                alert.dismiss()
            }
        } else {
            isSubmitting = true
            // Earlier alerts are cleared before submitting, since validation has just passed.
            resetBorderForAllFields()
            viewModel.isShowCrouton = true
            // Uses the same loader type, 997, that showSubmitProgressBar sets, with the
            // Authorizing text plus an ellipsis.
            val asyncProperties = asyncProperties(viewModel) {
                loaderType = 997
                ZCBaseUtil.setLoaderText(resources.getString(R.string.connection_form_label_Authorizing) + "...")
            }
            viewModel.submitAuthParamFields(zcApplication, zcConnection, asyncProperties, oAuthAuthorizationResult)
        }
    }

    private fun registerObservers() {
        // The list is stored before the UI is built, because rebuilds and validation both read
        // authParamfieldsList.
        viewModel.connectionForm.observe(viewLifecycleOwner) { connectionForm ->
            authParamfieldsList = connectionForm.zcFields
            buildFormUI(connectionForm.zcFields)
        }
        // After handling the result, clears the submitting state and re-enables the stored button
        // whether the result was an error or a success.
        viewModel.authParamSubmitEvent.observe(viewLifecycleOwner) { actionResult ->
            postCoroutineTask(actionResult)
            if (isSubmitting) {
                isSubmitting = false
            }
            if (viewModel.zcButton != null) {
                viewModel.zcButton!!.isButtonClickDisabled = false
            }
            isSubmitting = false
        }
    }

    /**
     * Ignores a null result. On an error, it dismisses the inline progress layout and shows the
     * main error message with HTML markup converted to plain text.
     */
    private fun postCoroutineTask(actionResult: ZCActionResult?) {
        if(actionResult != null) {
            if(actionResult.isError) {
                val progressLay = fragmentView.findViewById<RelativeLayout>(viewModel.progressBarId)
                ZCBaseUtil.dismissProgressBar(progressLay)
                val alertDialog: AlertDialog = ZCBaseUtil.showAlertDialog(mActivity, Html.fromHtml(actionResult.mainErrorMessage).toString(), "")
                val button = ZCBaseUtil.getAlertDialogButton(alertDialog,  DialogInterface.BUTTON_NEUTRAL)
                button.setOnClickListener(View.OnClickListener {
                    alertDialog.dismiss()
                })
            } else {
                // An OAuth task in a successful result goes to the client helper. Its outcome
                // comes back later through onOAuthConnectionAuthorizationTaskCompleted.
                val  oAuthConnectionAuthorizationTask  = getOauthAuthorizationTaskIfAvailable(actionResult)
                if(oAuthConnectionAuthorizationTask != null) {
                    val progressLay = fragmentView.findViewById<RelativeLayout>(viewModel.progressBarId)
                    ZCBaseUtil.dismissProgressBar(progressLay)
                    connectionFormClientHelper.handleOAuthAuthorizationTask(oAuthConnectionAuthorizationTask)
                } else {
                    // On plain success, the already-shown async loader dialog is reused. Its
                    // spinner is hidden, an animated tick is shown, and its text changes to the
                    // success message.
                    val submitaProgress = ZCBaseUtil.getAsyncTaskProgressBar()
                    val circleProgressBar = submitaProgress.findViewById<CircleProgressView>(R.id.customdialog_progressbarview)
                    if(circleProgressBar != null)
                        circleProgressBar.visibility = View.GONE
                    // The dialog must contain the tick view (!!), and its drawable must implement
                    // Animatable, or the cast throws.
                    val tickIcon = submitaProgress.findViewById<ImageView>(R.id.tickIconImageView)!!
                    tickIcon.visibility = View.VISIBLE
                    val animTick = tickIcon.drawable as Animatable
                    animTick.start()
                    val loaderText = submitaProgress.findViewById<TextView>(R.id.textViewLoadingProgressBar)!!
                    loaderText.setText(resources.getString(R.string.connection_form_label_Authorized_Successfully))
                    // LiveData observers run on the main thread, so this Handler posts to the main
                    // looper. After 800 ms it closes the dialog, sets loader type 998, clears the
                    // retain flag and notifies the helper.
                    val handler = Handler()
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            submitaProgress.dismiss()
                            ZCBaseUtil.setLoaderType(998)
                            if (isRetainActionLoader) isRetainActionLoader = false
                            connectionFormClientHelper.onAuthorizationSuccess()
                        }
                    }, 800)
                }
            }
        }
    }

    /**
     * Returns the first OAuthConnectionAuthorizationTask among the result's connection task
     * actions. It returns null for an error result, a null list, or a list with no such task.
     */
    private fun getOauthAuthorizationTaskIfAvailable(actionResult: ZCActionResult): OAuthConnectionAuthorizationTask? {
        if(!actionResult.isError) {
            val connectionsTasksAction = actionResult.connectionsTaskActions
            if(connectionsTasksAction != null) {
                for(zcTask in connectionsTasksAction) {
                    if(zcTask is OAuthConnectionAuthorizationTask) {
                        return zcTask
                    }
                }
            }
        }
        return null
    }

    private fun configureSoftKeyBoardHandler(softlinLay: SoftKeyboardHandledLinearLayout) {
        softlinLay.setOnSoftKeyboardVisibilityChangeListener(object :
            SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener {

            // Calls the dashboard bottom-bar helper with 3. If a field has focus, it records the
            // keyboard height unless both heights from ZCFormUtil are already positive.
            override fun onSoftKeyboardShow() {
                val uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper::class.java)
                if (uiProjectHelper.isApplicationDashBoardActivity(mActivity)) {
                    uiProjectHelper.showOrHideBottomBarForApplicationDashBoard(
                        mActivity,
                        3
                    )
                }
                if (focusedField != null) {
                    if (ZCFormUtil.getKeyboardHeight(mActivity!!) > 0 &&
                        ZCFormUtil.getKeyboardHeightForNumberPad(mActivity!!) > 0
                    ) {
                        focusedField = null
                        focusedFieldLocation = 0
                        return
                    }
                    val r = Rect()
                    softlinLay.getWindowVisibleDisplayFrame(r)
                    val screenHeight = fieldsLinearLayout!!.rootView.height
                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    var newkeypadHeight = screenHeight - (r.bottom - r.top)

                    val editor = mActivity!!.getSharedPreferences("Keyboard", Context.MODE_PRIVATE).edit()
                    // Number and phone fields store the height under the number-pad key, and every
                    // other type under the general key. commit() writes synchronously.
                    if (ZCFieldType.isNumberField(focusedField!!.type) ||
                        ZCFieldType.PHONE_NUMBER ==
                        focusedField!!.type
                    ) {
                        editor.putInt("KEYBOARDHEIGHTFORNUMBERPAD", newkeypadHeight)
                        editor.commit()
                    } else {
                        editor.putInt("KEYBOARDHEIGHT", newkeypadHeight)
                        editor.commit()
                    }
                }
                // Reset on every keyboard show, so each height is measured only against the field
                // focused just before.
                focusedField = null
                focusedFieldLocation = 0
            }

            // Calls the bottom-bar helper with 2, marks isBackButtonPressed, and clears focus from
            // the whole view tree.
            override fun onSoftKeyboardHide() {
                val uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper::class.java)
                if (uiProjectHelper.isApplicationDashBoardActivity(mActivity)) {
                    uiProjectHelper.showOrHideBottomBarForApplicationDashBoard(
                        mActivity,
                        2
                    )
                }
                isBackButtonPressed = true
                fragmentView.rootView.clearFocus()
            }
        })
    }

    fun setIgnoreOnSoftKeyBoardHideFocusHandling(ignore: Boolean) {
        // Intentionally empty.
    }

    /**
     * Stores the flag in the view model through setExitFromForm. Showing any mandatory alert sets
     * it to true.
     */
    fun setExitFormWithAlert(exitWithAlert: Boolean) {
        viewModel.setExitFromForm(exitWithAlert)
    }

    fun setfocusedFieldLocation(focusedFieldLocation: Int) {
        // Intentionally empty.
    }

    /**
     * Must be called before the keyboard appears, or the show handler records no height.
     */
    fun setFocusedField(focusedField: ZCField?) {
        this.focusedField = focusedField
    }

    /**
     * Hides the soft keyboard when it is showing. It always returns true, whatever the keyboard
     * state.
     */
    override fun interceptBackPressed(): Boolean {
        if (softlinLay!!.keyboardState) {
            val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(softlinLay!!.windowToken, 0)
        }
        return true
    }

    override fun delugeExectionThreadPoolSize(): Int {
        // Reports the size of FieldDelugeTask's shared pool. The !! requires that pool to exist.
        return FieldDelugeTask.delugeExecutionThreadPool!!.size
    }

    /**
     * Returns early when the async loader is already showing, so it is never shown twice.
     * Otherwise it shows the Submitting loader with type 997 and marks the loader as retained.
     * When showDeluge is true, it also registers this fragment with FieldDelugeTask.
     */
    override fun showSubmitProgressBar(showDeluge: Boolean) {
        if(ZCBaseUtil.getAsyncTaskProgressBar() != null && ZCBaseUtil.getAsyncTaskProgressBar().isShowing)
            return;
        ZCBaseUtil.setLoaderType(997)
        ZCBaseUtil.setLoaderText(resources.getString(R.string.form_label_submitting) + "...")
        ZCBaseUtil.showProgressBar(mActivity, null)
        isRetainActionLoader = true
        if (showDeluge) {
            FieldDelugeTask.setBaseFragmentMethodInterface(this)
        }
    }

    override fun getReloadPageId(): Int {
        return viewModel.reloadPageId
    }

    /**
     * The crouton flag lives in the view model. doButtonClick sets it true before each submission.
     */
    override fun setShowCrouton(showCrouton: Boolean) {
        viewModel.isShowCrouton = showCrouton
    }

    override fun getShowCrouton(): Boolean {
        return viewModel.isShowCrouton
    }

    override fun getConnectionFormFragment(): Fragment {
        return this
    }

    /**
     * Always null, because this fragment builds its fields from a ZCConnectionForm rather than a
     * ZCForm.
     */
    override val loadedForm: ZCForm?
        get() = null

    /**
     * Backed by the view model, so the value survives view recreation.
     */
    var isRulesRunning: Boolean
        get() = viewModel.isRulesRunning
        set(rulesRunning) {
            viewModel.isRulesRunning = rulesRunning
        }

    /**
     * Set true by showSubmitProgressBar. It is cleared when validation fails and when the success
     * tick's delayed task runs.
     */
    var isRetainActionLoader: Boolean
        get() = viewModel.retainActionLoader
        set(retainActionLoader) {
            viewModel.retainActionLoader = retainActionLoader
        }


}
