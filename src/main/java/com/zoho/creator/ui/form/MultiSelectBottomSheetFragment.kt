/*
 * Shows a bottom-sheet dialog where the user picks several choices for one form field value, and
 * writes the picks back into that value when the sheet closes. onCreateView reads the field from
 * the record value and then takes one of two paths. It either binds the value's cached choices to
 * the list straight away, or it starts a background task whose work is chosen by the integer
 * `state`. doInBackground runs the load for the current state, and onPostExecute rebinds the
 * adapter, the load-more footer and the empty-state layout. Typing in the search box filters on
 * the spot or queues a delayed background search, and scrolling to the end loads more choices. On
 * dismiss the adapter's selected items are stored in the record value, and the owning fragment is
 * called back unless the sheet was cancelled.
 */
package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomTooltipArrowView
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.ZCAsyncTaskHelper
import com.zoho.creator.ui.base.ZCAsyncTaskInterface
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCTaskInvokerExtended

import java.text.Normalizer
import java.util.ArrayList

/**
 * Passes itself to ZCAsyncTask, so the work of every background task lives in the
 * doInBackground(progressbarId, helper) and onPostExecute(progressbarId) overrides below. It is
 * registered as the list's scroll listener only while the load-more footer is attached.
 */
class MultiSelectBottomSheetFragment() : BottomSheetDialogFragment(), ZCTaskInvokerExtended, AbsListView.OnScrollListener, ZCAsyncTaskInterface {

    /**
     * Inflated in onCreateView. Progress-bar lookups and getContentView use it, so none of them
     * may run before the view exists.
     */
    internal lateinit var fragmentView: View
    /**
     * Captured from the host in onCreateView and used for resources, the keyboard service and the
     * adapters.
     */
    private var mActivity: Activity? = null

    /**
     * Filled in by the dialog's show listener, so it stays null until the sheet is first shown.
     */
    var bottomSheet : FrameLayout? = null
    /**
     * Assigned in onCreateDialog, which runs before onCreateView creates the click listener that
     * cancels it.
     */
    lateinit var bottomSheetDialog : Dialog
    var contentLayout : RelativeLayout? = null
        private set
    var behavior : BottomSheetBehavior<*>? = null
    var offset: Int = 500
        private set
    private var bottomSheetListView: BottomSheetChoiceListView? = null
    private var cancelSheetTextView: ZCCustomTextView? = null
    private var titleTextView: ZCCustomTextView? = null
    /**
     * Display density. The tooltip multiplies dp values by it to get pixels, e.g. 10 dp at density
     * 3 gives 30 px of padding.
     */
    var scale = 0f
    private var softKeyboardHandledLinearLayout: SoftKeyboardHandledLinearLayout? = null
    /**
     * Spacer view sized to the soft keyboard's height while the search box has focus, so the list
     * can sit above the keyboard.
     */
    private var extraView: View? = null
    /**
     * Owning form screen. It receives the selection callback on dismiss and starts the add-entry
     * form.
     */
    var fragment: ZCFragment? = null
        private set
    private var searchLayout: LinearLayout? = null
    var recordValue: ZCRecordValue? = null
        private set
    private var field: ZCField? = null
    var fieldType: ZCFieldType? = null
        private set
    /**
     * Passed unchanged to every MultiChoiceAdapter this class builds.
     */
    private var formLayoutType: Int = 0

    /**
     * Set to true when the search box gains focus, and back to false on the IME search action or
     * when the keyboard hides.
     */
    private var isSearchInListViewFocused: Boolean = false
    private var searchEditText: ZCCustomEditText? = null
    var multiChoiceAdapter: MultiChoiceAdapter? = null
    /**
     * Choices shown in normal mode. Loads replace it with recordValue.choices, and a local search
     * replaces it with the filtered list.
     */
    var zcChoices: MutableList<ZCChoice> = ArrayList()
        private set
    /**
     * Selected choices gathered across searches, so picks stay counted even when a search hides
     * their rows. It is seeded from recordValue.choiceValues and changed through the add and
     * remove methods near the end of the class.
     */
    private val searchChoices: MutableList<ZCChoice> = ArrayList()
    /**
     * True while the list shows only the selected choices. The count bar toggles it.
     */
    private var isShowingSelectedChoices: Boolean = false
    internal var selected_choices_count_layout: FrameLayout? = null
    private var selected_choices_count_text_view: ZCCustomTextView? = null
    private var footer: RelativeLayout? = null
    /**
     * When true, onDismiss stores the selection but skips the fragment callback.
     */
    private var dialogCancelled: Boolean = false
    /**
     * Index of the first visible row, kept by onScroll so a load-more can restore the position.
     */
    private var currentListSelection: Int = 0
    var progressBarLayout: RelativeLayout? = null
        private set
    /**
     * Current background task. A new search cancels it if it is unfinished, and so does dismissing
     * the sheet.
     */
    private var lookUpTask: ZCAsyncTask<*>? = null
    private lateinit var zcApplication: ZCApplication
    /**
     * Holds one of the companion constants and picks the branch in both doInBackground and
     * onPostExecute. Some branches rewrite it before returning, so onPostExecute sees the
     * rewritten state.
     */
    private var state: Int = 0
    /**
     * The subform row's field whose name equals the lookup's first filter field. The subform
     * refresh recomputes through it.
     */
    private var lookupFilterField: ZCField? = null
    internal var noChoiceAvailableLayout: LinearLayout? = null
    /**
     * Selected choices passed to each adapter. After every item click it points at searchChoices
     * itself rather than at a copy.
     */
    var selChoiceList: List<ZCChoice>? = null
    /**
     * Guard set just before the code changes the search text itself on a mode switch, so that
     * change is not treated as a new search.
     */
    private var textChangedForSelectedChoices: Boolean = false
    private var searchString: String = ""
    /**
     * False whenever the list holds 10 or fewer choices, which keeps the selected-count bar
     * hidden.
     */
    private var canShowSelectedCount: Boolean = true
    /**
     * Search text saved when selected-only mode is entered, and put back when the mode is left.
     */
    private var previousSearchString: String = ""
    private var lookupAddIcon: ZCCustomTextView? = null
    /**
     * When true, the next text change clears the flag and hides the progress bar instead of
     * searching.
     */
    private var isTextChangedFromCancelSearch: Boolean = false
    private lateinit var connection: ZCConnection
    private lateinit var zcConnectionForm: ZCConnectionForm
    /**
     * Subform row that supplies the lookup filter value; it is set only when filtered choices must
     * be fetched.
     */
    private var subFormRecord: ZCRecord? = null
    /**
     * Layout id of the progress overlay. A value of -1 keeps every show and dismiss call below
     * from running.
     */
    private var progressBarId: Int = 0
    private var reloadPageId: Int = 0

    /**
     * Constructor for ordinary forms. The connection fields stay unset, so a sheet built this way
     * must never reach the NON_LOAD_CHOICE load, which reads them. A sheet recreated through the
     * no-argument constructor has no record value, and onCreateView then returns no view.
     */
    constructor(fragment: ZCFragment?, recordValue: ZCRecordValue?,
                 formLayoutType: Int) : this() {
        this.fragment = fragment
        this.recordValue=recordValue
        if(recordValue!=null){
            this.field=recordValue.field
            fieldType=recordValue.field.type
        }
        this.formLayoutType=formLayoutType
    }

    /**
     * Constructor for connection forms. It also stores the application, connection and connection
     * form that the NON_LOAD_CHOICE load passes to ZOHOCreator.optionsForConnection.
     */
    constructor(fragment: ZCFragment?, recordValue: ZCRecordValue?,
                formLayoutType: Int,zcApplication: ZCApplication,connection: ZCConnection,zcConnectionForm: ZCConnectionForm) : this() {
        this.fragment = fragment
        this.recordValue=recordValue
        if(recordValue!=null){
            this.field=recordValue.field
            fieldType=recordValue.field.type
        }
        this.formLayoutType=formLayoutType
        this.zcApplication = zcApplication
        this.connection = connection
        this.zcConnectionForm = zcConnectionForm
    }

    fun getFormLayoutType(): Int {
        return formLayoutType
    }

    fun getSearchEditText(): ZCCustomEditText?{
        return searchEditText
    }

    fun getBottomSheetListView(): BottomSheetChoiceListView? {
        return bottomSheetListView
    }

    fun getTitleTextView(): ZCCustomTextView? {
        return titleTextView
    }

    fun getNoChoiceAvailableLayout(): LinearLayout? {
        return noChoiceAvailableLayout
    }

    fun getSelected_choices_count_layout(): FrameLayout? {
        return selected_choices_count_layout
    }

    fun getSelected_choices_count_text_view(): ZCCustomTextView? {
        return selected_choices_count_text_view
    }

    fun getMActivity(): Activity? {
        return mActivity
    }

    /**
     * Callers set this to true before closing the sheet when the owning fragment must not receive
     * the selection callback.
     */
    fun setDialogCancelled(dialogCancelled: Boolean) {
        this.dialogCancelled = dialogCancelled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog is built, for the bottom-sheet
        // theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        fragmentView = inflater.inflate(R.layout.bottom_sheet_layout, container, false)
        mActivity = activity

        Settings.System.getFloat(mActivity!!.contentResolver, Settings.System.FONT_SCALE, 1f)
        val metrics = mActivity!!.resources.displayMetrics
        // Density is kept in scale for the tooltip's dp-to-pixel conversions.
        scale = metrics.density

        // Pointing progressBarId at a real layout turns on the progress overlay for every task
        // this sheet starts.
        setProgressBarId(R.id.relativelayout_progressbar)
        setReloadPageId(R.id.networkerrorlayout)
        contentLayout = fragmentView.findViewById(R.id.content_layout)
        searchEditText = fragmentView.findViewById(R.id.search_edit_Text)
        searchLayout = fragmentView.findViewById(R.id.search_layout)
        val cancelSearch : ZCCustomTextView= fragmentView.findViewById(R.id.cancel_icon)
        lookupAddIcon = fragmentView.findViewById(R.id.lookup_add_icon)
        noChoiceAvailableLayout = fragmentView.findViewById(R.id.no_choice_available_layout)
        bottomSheetListView = fragmentView.findViewById(R.id.bottom_sheet_list_view)

        cancelSheetTextView = fragmentView.findViewById(R.id.cancel_text_view)
        titleTextView = fragmentView.findViewById(R.id.titleTextView)
        softKeyboardHandledLinearLayout = fragmentView.findViewById(R.id.layoutForListViewLookUpSingleSelect)
        selected_choices_count_layout = fragmentView.findViewById(R.id.selected_choices_count_layout)
        selected_choices_count_text_view = fragmentView.findViewById(R.id.selected_choices_count_text_view)
        progressBarLayout = fragmentView.findViewById(R.id.relativelayout_progressbar)
        // Footer row shown under the list while more choices can be loaded. It is added and
        // removed together with the scroll listener.
        footer = layoutInflater.inflate(R.layout.footer, null) as RelativeLayout
        extraView = fragmentView.findViewById(R.id.keyboardView)

        // Without a record value there is no field to show, so the sheet is given no view and
        // nothing else is set up.
        if (recordValue == null) {
            return null
        }

        // The add icon appears only for lookup fields that allow new entries, and takes the theme
        // color.
        if (field != null && field!!.isLookup &&field!!.isNewEntriesAllowed){
            lookupAddIcon!!.visibility = View.VISIBLE
            lookupAddIcon!!.setTextColor(ZCBaseUtil.getThemeColor(mActivity))
        }

        if (field != null){
            titleTextView!!.text = (field as ZCField).displayName
        }
        // For a lookup that holds a search value, the stored search text is cleared and the
        // post-search choice list is reset to the choices from the field's metadata.
        if (recordValue!!.isSearchValueAvailable){
            if (recordValue!!.field.isLookup) {
                recordValue!!.searchString = ""
                recordValue!!.choiceAfterCancelSearch = recordValue!!.choiceObtainedInMeta
            }
        }
        zcChoices = recordValue!!.choices
        selChoiceList = recordValue!!.choiceValues
        multiChoiceAdapter = MultiChoiceAdapter(this,mActivity,zcChoices,selChoiceList,fieldType,false,formLayoutType)
        // Search is hidden only for non-lookup fields with at most 10 choices. For example, 8
        // plain choices hide it, while 8 lookup choices keep it, since a lookup may hold more
        // entries on the server.
        if (zcChoices.size <= 10 && !field!!.isLookup) {
            searchLayout!!.visibility = View.GONE
        } else {
            searchLayout!!.visibility = View.VISIBLE
        }
        // The same 10-choice limit turns off the selected-count bar.
        if (zcChoices.size <= 10){
            canShowSelectedCount = false
        }
        setListeners()

        ZCBaseUtil.setLoaderType(998)
        // The shared LOOKUP_FIELD object decides below whether choices must be refreshed or
        // filtered by a subform row.
        val lookUpfield = ZCBaseUtil.getUserObject("LOOKUP_FIELD") as ZCField?
        if (fragment is ConnectionFormFragment) {
            // A connection form fetches options when it has none yet or when filtered choices are
            // needed. Otherwise it binds the cached list with no footer, because no paging is set
            // up on this path.
            if (zcChoices.size == 0 || recordValue!!.isNeedToFetchFilteredChoices) {
                lookUpTask = ZCAsyncTask<Any>(this)
                state = NON_LOAD_CHOICE

                if (progressBarId != -1) {
                    ZCBaseUtil.setLoaderType(998)
                    ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById(progressBarId))
                }
                ZCBaseUtil.setShowLoading(false)
                lookUpTask!!.execute()
            }
            else {
                zcChoices = recordValue!!.choices
                selChoiceList = recordValue!!.choiceValues

                // Seeds the cross-search selection with what the record value already holds.
                searchChoices.addAll(selChoiceList!!)

                multiChoiceAdapter = MultiChoiceAdapter(this, mActivity, zcChoices, selChoiceList, fieldType,false,formLayoutType)
                bottomSheetListView!!.adapter = multiChoiceAdapter
                bottomSheetListView!!.removeFooterView(footer)
                bottomSheetListView!!.setOnScrollListener(null)
            }
        }
        else {
            if (field!!.isLookup){
                // The subform entry position counts from one, and getSubFormEntry takes a
                // zero-based index. Position 3, for example, reads entry index 2.
                if (lookUpfield != null && lookUpfield.isSubformField) {
                    val lookUpFilterField = lookUpfield.baseForm!!
                    val baseSubFormField = lookUpFilterField.baseSubFormField
                    if (baseSubFormField != null) {
                        if (recordValue!!.isNeedToFetchFilteredChoices) {
                            subFormRecord = baseSubFormField.getSubFormEntry(recordValue!!.subFormRecordEntryPosition - 1)
                        }
                        baseSubFormField.subFormEntryPosition = recordValue!!.subFormRecordEntryPosition
                    }
                }
                // On the V2 API, a lookup that needs filtered choices drops its cached choices and
                // reloads them in the background.
                if (lookUpfield != null && lookUpfield.isLookup && recordValue!!.isNeedToFetchFilteredChoices && ZOHOCreator.isV2API()) {
                    recordValue!!.clearChoices()
                    lookUpTask = ZCAsyncTask<Any>(this)
                    state = LOOKUP_REFRESH
                    if (progressBarId != -1) {
                        ZCBaseUtil.setLoaderType(998)
                        ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById(progressBarId))
                    }
                    ZCBaseUtil.setShowLoading(false)
                    lookUpTask!!.execute()
                } else if ((ZCBaseUtil.isNetworkAvailable(context) || lookUpfield == null || !lookUpfield.isLookup)
                        && (recordValue!!.isLastReachedForChoices || recordValue!!.isInitialChoiceFetchDone || lookUpfield == null || !lookUpfield.isLookup || !ZOHOCreator.isV2API())) {
                    // When a subform row supplies the filter, the row's field named by the first
                    // lookup filter field is found. The subform refresh recomputes with it, and
                    // the plain refresh is skipped.
                    if (recordValue!!.isNeedToFetchFilteredChoices && lookUpfield != null && lookUpfield.isLookup && subFormRecord != null && lookUpfield.lookupFilterFields.size > 0) {

                        val filterName = lookUpfield.lookupFilterFields[0] as String
                        for (zcRecordValue in subFormRecord!!.values) {
                            if (zcRecordValue.field.fieldName == filterName) {
                                lookupFilterField = zcRecordValue.field
                                break
                            }
                        }
                        lookUpTask = ZCAsyncTask<Any>(this)
                        state = LOOKUP_REFRESH_SUBFORM
                        ZCBaseUtil.setShowLoading(false)
                        lookUpTask!!.execute()

                    } else {
                        // Otherwise the cached choices are bound directly, and the empty-state
                        // layout shows when there are none.
                        zcChoices = recordValue!!.choices
                        selChoiceList = recordValue!!.choiceValues
                        multiChoiceAdapter = MultiChoiceAdapter(this, mActivity, zcChoices, selChoiceList, fieldType, false,formLayoutType)
                        searchChoices.addAll(selChoiceList!!)
                        bottomSheetListView!!.adapter = multiChoiceAdapter
                        if(zcChoices.size > 0){
                            noChoiceAvailableLayout!!.visibility = View.GONE
                        }
                        else{
                            noChoiceAvailableLayout!!.visibility = View.VISIBLE
                        }
                        // A field with a filter applied clears its stored search, so the box below
                        // stays empty.
                        if (recordValue!!.field != null && recordValue!!.field.hasFilterApplied()) {
                            recordValue!!.searchString = ""
                        }
                        // Putting back the stored search fires the text watcher. Because the
                        // stored string now equals the box text, no new search starts.
                        if (recordValue!!.searchString.isNotEmpty()) {
                            searchEditText!!.setText(recordValue!!.searchString)
                        }

                        // The footer and scroll listener are attached only while more choices can
                        // be loaded. The footer-count check keeps the footer from being added
                        // twice.
                        if (!recordValue!!.isLoadMoreRequiredForChoices) {
                            bottomSheetListView!!.removeFooterView(footer)
                            bottomSheetListView!!.setOnScrollListener(null)
                        } else {
                            if (bottomSheetListView!!.footerViewsCount == 0) {
                                bottomSheetListView!!.addFooterView(footer)
                                bottomSheetListView!!.setOnScrollListener(this)
                            }
                        }
                    }
                } else {
                    // Reached for a lookup when the network is down and none of the cached-choice
                    // flags hold, or when the network is up but no choices were fetched yet and no
                    // last page was reached. The background refresh loads them.
                    lookUpTask = ZCAsyncTask<Any>(this)
                    state = LOOKUP_REFRESH
                    if (progressBarId != -1) {
                        ZCBaseUtil.setLoaderType(998)
                        ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById(progressBarId))
                    }
                    ZCBaseUtil.setShowLoading(false)
                    lookUpTask!!.execute()
                }
            }
            else {
                // A non-lookup users field on the V2 API always reloads its choices in the
                // background.
                if (lookUpfield?.type == ZCFieldType.USERS_MULTISELECT && ZOHOCreator.isV2API()) {
                    lookUpTask = ZCAsyncTask<Any>(this)
                    state = LOOKUP_REFRESH
                    if (progressBarId != -1) {
                        ZCBaseUtil.setLoaderType(998)
                        ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById(progressBarId))
                    }
                    ZCBaseUtil.setShowLoading(false)
                    lookUpTask!!.execute()
                } else {
                    zcChoices = recordValue!!.choices
                    selChoiceList = recordValue!!.choiceValues
                    searchChoices.addAll(selChoiceList!!)
                    multiChoiceAdapter = MultiChoiceAdapter(this, mActivity, zcChoices, selChoiceList, fieldType,false,formLayoutType)
                    bottomSheetListView!!.adapter = multiChoiceAdapter
                    if (zcChoices.size > 0) {
                        noChoiceAvailableLayout!!.visibility = View.GONE
                    } else {
                        noChoiceAvailableLayout!!.visibility = View.VISIBLE
                    }

                    footer = layoutInflater.inflate(R.layout.footer, null) as RelativeLayout
                    // Paging applies only to the users multiselect type on this path. Other
                    // non-lookup fields show their full list without a footer.
                    if (field!!.type == ZCFieldType.USERS_MULTISELECT) {
                        if (!recordValue!!.isLoadMoreRequiredForChoices) {
                            bottomSheetListView!!.removeFooterView(footer)
                            bottomSheetListView!!.setOnScrollListener(null)
                        } else {
                            if (bottomSheetListView!!.footerViewsCount == 0) {
                                bottomSheetListView!!.addFooterView(footer)
                                bottomSheetListView!!.setOnScrollListener(this)
                            }
                        }
                    }
                }
            }
        }
        // Updates the count bar and its color once the list is bound.
        changeChoiceCountValue()
        changeChoiceCountLayoutColor()
        // Fields with description type 1 show their description as a tooltip under the title after
        // 200 ms and hide it at 3000 ms.
        if (field != null && field!!.descriptiontype == 1) {
            Handler().postDelayed({ showToolTip(titleTextView) }, 200)
            Handler().postDelayed({ toolTipPopUpWindow?.dismiss() }, 3000)
        }
        // Marks the first fetch as done. The next time this sheet opens for the same value, the
        // lookup check above can bind the cached choices without a refresh.
        recordValue!!.isInitialChoiceFetchDone = true
        return fragmentView
    }

    /**
     * Wires every view listener. It must run after onCreateView has found all the views, since
     * each handler dereferences them with !!.
     */
    private fun setListeners() {
        searchEditText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                isSearchInListViewFocused = true
            }
        }

        searchEditText!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // The three guards run in order. The cancel-search flag, then the mode-switch
                // flag, each swallow exactly one text change before a real search can run.
                if (isTextChangedFromCancelSearch) {
                    isTextChangedFromCancelSearch = false
                    if (progressBarId != -1) {
                        ZCBaseUtil.dismissProgressBar(fragmentView.findViewById(progressBarId))
                    }
                } else if (textChangedForSelectedChoices) {
                    textChangedForSelectedChoices = false
                } else if (recordValue!!.searchString.isEmpty() || recordValue!!.searchString != s.toString()) {
                    // An unfinished earlier task is cancelled before the new search queues its
                    // own.
                    if (lookUpTask != null) {
                        if (lookUpTask!!.status != AsyncTask.Status.FINISHED) {
                            lookUpTask!!.cancel(true)
                        }
                    }
                    performSearchChoiceAction()
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                after: Int) {
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        searchEditText!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int,
                                                  event: KeyEvent?): Boolean {
                // The search action hides the keyboard and drops focus. The handler returns true
                // for every action, so the editor never falls back to its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isSearchInListViewFocused = false
                    val imm = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(searchEditText!!.windowToken, 0)
                    searchEditText!!.clearFocus()

                }
                return true
            }
        })

        // Marks the form so that leaving it asks the user first, and opens the entry form from the
        // owning fragment so the result goes back there. The sheet is then cancelled with
        // dialogCancelled set, so onDismiss saves the selection but sends no callback.
        lookupAddIcon!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v : View?) {
                if (fragment != null) {
                    if (fragment is FormFragment) {
                        (fragment as FormFragment).setExitFormWithAlert(true)
                    } else if (fragment is ConnectionFormFragment) {
                        (fragment as ConnectionFormFragment).setExitFormWithAlert(true)
                    }
                    val intent = Intent(context, FormActivity::class.java)
                    intent.putExtra("FORM_ENTRY_TYPE", 5)
                    fragment!!.startActivityForResult(intent, 8)
                }
                if (bottomSheetDialog != null) {
                    dialogCancelled = true
                    bottomSheetDialog.cancel()
                }
            }
        })

        cancelSheetTextView!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
            }
        })

        // While the keyboard is open and the search box has focus, the spacer grows to the
        // keyboard's height. When the keyboard hides, focus moves back to the list and the spacer
        // is removed.
        softKeyboardHandledLinearLayout!!.setOnSoftKeyboardVisibilityChangeListener(object : SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener{
            override fun onSoftKeyboardShow() {
                if(searchEditText!!.hasFocus()) {
                    showExtraView(true)
                }
            }
            override fun onSoftKeyboardHide() {
                bottomSheetListView!!.requestFocus()
                isSearchInListViewFocused = false

                if(searchEditText!!.hasFocus()) {
                    searchEditText!!.clearFocus()
                }
                showExtraView(false)
            }
        })

        // Each tap marks the form as changed, toggles the row in the adapter, and then reads the
        // selection back from searchChoices.
        bottomSheetListView!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                if (fragment != null) {
                    if (fragment is FormFragment) {
                        (fragment as FormFragment).setExitFormWithAlert(true)
                    } else if (fragment is ConnectionFormFragment) {
                        (fragment as ConnectionFormFragment).setExitFormWithAlert(true)
                    }
                }
                multiChoiceAdapter!!.toggleChecked(position)
                selChoiceList = getSearchedSelectedChoices()

                if (isShowingSelectedChoices) {
                    // In selected-only mode the list is rebuilt from a copy of the remaining
                    // selections, so the rows shown are a separate list from searchChoices. Once
                    // the last one is unticked, a simulated tap on the count bar leaves the mode.
                    if (selChoiceList != null && selChoiceList!!.size > 0) {
                        multiChoiceAdapter!!.setZCChoicesAndSelChoice(getSearchedSelectedChoicesInNewRef(),selChoiceList)
                        multiChoiceAdapter!!.notifyDataSetChanged()
                        changeChoiceCountValue()
                        return
                    }
                    selected_choices_count_text_view!!.callOnClick()
                }
                changeChoiceCountValue()

            }
        })

        // Toggles selected-only mode. Entering it saves the search text and clears the box under
        // the guard, then shows a copy of the selections with no paging. Leaving it puts the saved
        // text back and rebinds the full list, adding paging only if more can be loaded.
        selected_choices_count_text_view!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (isShowingSelectedChoices){
                    isShowingSelectedChoices = false
                    textChangedForSelectedChoices = true
                    searchEditText!!.setText(previousSearchString)
                    multiChoiceAdapter = MultiChoiceAdapter(this@MultiSelectBottomSheetFragment,mActivity,zcChoices,selChoiceList,fieldType,false,formLayoutType)
                    bottomSheetListView!!.adapter = multiChoiceAdapter
                    if (!recordValue!!.isLoadMoreRequiredForChoices) {
                        bottomSheetListView!!.removeFooterView(footer)
                        bottomSheetListView!!.setOnScrollListener(null)
                    } else {
                        if (bottomSheetListView!!.footerViewsCount == 0) {
                            bottomSheetListView!!.addFooterView(footer)
                            bottomSheetListView!!.setOnScrollListener(this@MultiSelectBottomSheetFragment)
                        }
                    }
                    if (zcChoices.size > 0) {
                        noChoiceAvailableLayout!!.visibility = View.GONE
                    } else {
                        noChoiceAvailableLayout!!.visibility = View.VISIBLE
                    }
                }
                else {
                    isShowingSelectedChoices = true
                    previousSearchString = searchEditText!!.text.toString()
                    textChangedForSelectedChoices = true
                    searchEditText!!.setText("")
                    val choices = getSearchedSelectedChoicesInNewRef()
                    multiChoiceAdapter = MultiChoiceAdapter(this@MultiSelectBottomSheetFragment,mActivity,choices,selChoiceList,fieldType,false,formLayoutType)
                    bottomSheetListView!!.adapter = multiChoiceAdapter
                    bottomSheetListView!!.removeFooterView(footer)
                    bottomSheetListView!!.setOnScrollListener(null)
                    if (choices.size > 0) {
                        noChoiceAvailableLayout!!.visibility = View.GONE
                    } else {
                        noChoiceAvailableLayout!!.visibility = View.VISIBLE
                    }
                }
                // The bar's color and arrow are updated after every switch so they match the new
                // mode.
                changeChoiceCountLayoutColor()
            }
        })
    }

    /**
     * The sheet is forced fully open each time it shows, so a long list does not start half
     * collapsed. If the sheet container is not found, the behavior is left unset.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        bottomSheetDialog.setOnShowListener { dialog ->
            val sheet = (dialog as Dialog).findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet = sheet
            if (sheet != null) {
                behavior = BottomSheetBehavior.from(sheet)
                behavior!!.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        return bottomSheetDialog
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // A lookup always overwrites choiceValues, with an empty list if no adapter was built.
        // Other fields keep their old value unless both the adapter and the record value exist.
        if (field != null && field!!.isLookup) {
            saveChoiceValue()
        }
        else{
            if(multiChoiceAdapter!=null && recordValue!=null) {
                recordValue!!.choiceValues = multiChoiceAdapter!!.getSelectedItems()
            }
        }

        // An unfinished load is cancelled, so it does not run on after the sheet has closed.
        if (lookUpTask != null) {
            if (lookUpTask!!.status != AsyncTask.Status.FINISHED) {
                lookUpTask!!.cancel(true)
            }
        }
        // A users multiselect drops its search text and resets its post-search choices to the
        // metadata list, so the next opening starts unfiltered.
        if (recordValue?.field?.type == ZCFieldType.USERS_MULTISELECT) {
            recordValue!!.searchString = ""
            recordValue!!.choiceAfterCancelSearchIntegField = recordValue!!.choiceObtainedInMeta
        }
        // The owning fragment gets the updated value only when the sheet was closed normally
        // rather than cancelled through the add icon.
        if(!dialogCancelled) {
            if (fragment is FormFragment) {
                (fragment as FormFragment).multiSelectChoiceValuesCallBack(recordValue)
            } else if (fragment is ConnectionFormFragment) {
                (fragment as ConnectionFormFragment).multiSelectChoiceValuesCallBack()
            }
        }
    }

    override fun doInBackground() {

    }

    /**
     * Branches on state. The LOOKUP_REFRESH check stands apart from the later chain, and the
     * subform and connection branches set state to LOOKUP_REFRESH only at their end, so each call
     * runs one load. onPostExecute then treats both of those loads as a refresh.
     */
    override fun doInBackground(progressbarId: Int, zcAsyncTaskHelper: ZCAsyncTaskHelper) {
        if (state == LOOKUP_REFRESH){
            // An empty choice list clears the loading-started flag so the load below runs again.
            // Offline, choices are always reloaded, whatever the flag says.
            if (recordValue!!.choices.size == 0){
                recordValue!!.isLookupLoadingStarted = false
            }
            if (!recordValue!!.isLookupLoadingStarted || !ZCBaseUtil.isNetworkAvailable(context)) {
                recordValue!!.loadChoices(false, ZCBaseUtil.isNetworkAvailable(context))
                recordValue!!.isLookupLoadingStarted = true
            }
            // A non-empty stored selection replaces selChoiceList and is added to searchChoices.
            if (recordValue!!.choiceValues.isNotEmpty()) {
                selChoiceList = recordValue!!.choiceValues
            }
            if (selChoiceList != null) {
                searchChoices.addAll(selChoiceList!!)
            }
            zcChoices = recordValue!!.choices
            recordValue!!.isNeedToFetchFilteredChoices = false
        }

        if (state == LOAD_MORE_CHOICE){
            // Loads the next page into the record value and points zcChoices at the grown list.
            recordValue!!.loadMoreChoices(false, ZCBaseUtil.isNetworkAvailable(context))
            zcChoices = recordValue!!.choices
        }

        else if (state == LOOKUP_REFRESH_SUBFORM) {

            // Sets the subform entry position on the base subform field, then reruns the formula
            // input handling for the filter field, which updates this record value's choices.
            // After that it proceeds like a refresh.
            val subform = lookupFilterField!!.baseForm
            val baseForm = lookupFilterField!!.baseForm!!
            baseForm.baseSubFormField!!.subFormEntryPosition = recordValue!!.subFormRecordEntryPosition
            subform!!.onUserInputForSubFormFieldForFormula(lookupFilterField!!, false, false, false)

            if (recordValue!!.choiceValues.isNotEmpty()) {
                selChoiceList = recordValue!!.choiceValues
            }

            if (selChoiceList != null) {
                searchChoices.addAll(selChoiceList!!)
            }

            zcChoices = recordValue!!.choices
            recordValue!!.isNeedToFetchFilteredChoices = false
            state = LOOKUP_REFRESH

        }
        else if (state == LOOKUP_WHERE_REFERENCE) {

            var zcChoiceList: MutableList<ZCChoice>? = ArrayList()
            val choicesObtained: MutableList<ZCChoice>?
            if (recordValue!!.searchString.isEmpty() && ZCOfflineUtil.isLookupTableAvailable(recordValue!!.field.baseForm!!, recordValue!!.field)){

                if (ZCBaseUtil.isNetworkAvailable(context)){
                    recordValue!!.clearChoicesForSearch()
                    choicesObtained = recordValue!!.choiceObtainedInMeta
                }
                else{
                    choicesObtained = recordValue!!.loadChoices(true, false)
                }
            }
            else {
                choicesObtained = recordValue!!.loadChoices(true, ZCBaseUtil.isNetworkAvailable(context))
            }
            // A cancelled task returns before touching the record value, so a superseded search
            // cannot overwrite newer results.
            if(zcAsyncTaskHelper.isCancelled){
                return
            }

            zcChoiceList = choicesObtained

            // The loaded choices are handed to the record value for its follow-up handling, then
            // zcChoices picks up the record value's list.
            recordValue!!.actionsToDoneAfterLoadChoices(zcChoiceList)
            zcChoices = recordValue!!.choices
        }
        else if (state == LOCAL_SEARCH){
            // Filters in memory, ignoring case and accents. For example, the search "ecol" matches
            // "École", because the value is reduced to "ecole" before the contains check.
            val choices = recordValue!!.choicesWithSameReference

            zcChoices.clear()
            val choiceValue : MutableList<ZCChoice> = ArrayList()

            val strippedSearch = stripDiacriticasForNormalizedString(searchString)

            val lowerCaseSearchString = strippedSearch.toLowerCase()
            for (zcChoice in choices) {
                val strippedValue = stripDiacriticasForNormalizedString(zcChoice.value)
                val lowercaseValue = strippedValue.toLowerCase()
                if (lowercaseValue.contains(lowerCaseSearchString)) {
                    choiceValue.add(zcChoice)
                }
            }

            zcChoices = choiceValue
            // Switching to LOOKUP_WHERE_REFERENCE makes onPostExecute update the adapter in place,
            // as it does after a server search.
            state = LOOKUP_WHERE_REFERENCE
        }
        else if (state == NON_LOAD_CHOICE){
            // Fetches the connection's options once. Marking the last page as reached turns off
            // paging for these choices.
            val choice  = ZOHOCreator.optionsForConnection(zcApplication, connection, recordValue!!.field, zcConnectionForm)
            recordValue!!.addChoices(choice)
            recordValue!!.isLastReachedForChoices = true
            if (recordValue!!.choiceValues.isNotEmpty()) {
                selChoiceList = recordValue!!.choiceValues
            }

            if (selChoiceList != null) {
                searchChoices.addAll(selChoiceList!!)
            }

            zcChoices = recordValue!!.choices
            recordValue!!.isNeedToFetchFilteredChoices = false
            state = LOOKUP_REFRESH

        }
    }

    /**
     * The choice list is rebuilt for refreshes and load-mores. An empty result clears the adapter
     * and shows the empty-state layout. Searches keep their adapter and only swap its data further
     * down.
     */
    override fun onPostExecute(progressbarId: Int) {
        if (state == LOOKUP_REFRESH || state == LOAD_MORE_CHOICE) {
            multiChoiceAdapter = MultiChoiceAdapter(this, mActivity, zcChoices, selChoiceList, fieldType,false,formLayoutType)
            bottomSheetListView!!.adapter = multiChoiceAdapter
        }
        if (zcChoices.size > 0) {
            noChoiceAvailableLayout!!.visibility = View.GONE
        } else {
            if (multiChoiceAdapter != null) {
                multiChoiceAdapter!!.clear()
                multiChoiceAdapter!!.notifyDataSetChanged()
            }
            noChoiceAvailableLayout!!.visibility = View.VISIBLE
        }

        if (state == LOOKUP_REFRESH) {

            // A refresh that returns nothing for a non-empty search rebinds an empty adapter. Its
            // count is below 50, so paging is removed.
            if (zcChoices.size == 0 && recordValue!!.searchString.isNotEmpty()){
                multiChoiceAdapter = MultiChoiceAdapter(this, mActivity, zcChoices, selChoiceList, fieldType,false,formLayoutType)
                bottomSheetListView!!.adapter = multiChoiceAdapter
                if (multiChoiceAdapter != null){
                    if (multiChoiceAdapter!!.count < 50) {
                        bottomSheetListView!!.removeFooterView(footer)
                        bottomSheetListView!!.setOnScrollListener(null)
                    }
                }
            }

            // Search visibility and the count bar are recalculated with the same 10-choice rule as
            // onCreateView, now using the loaded count.
            if (zcChoices.size > 10){
                searchLayout!!.visibility = View.VISIBLE
                canShowSelectedCount = true
            }
            else{
                if (!field!!.isLookup){
                    searchLayout!!.visibility = View.GONE
                }
                else{
                    searchLayout!!.visibility = View.VISIBLE
                }
                canShowSelectedCount = false
            }
            changeChoiceCountValue()
        }
        else if (state == LOAD_MORE_CHOICE){
            // After a load-more the list jumps back to the first row that was visible before the
            // adapter was replaced.
            bottomSheetListView!!.setSelection(currentListSelection)
        }
        else if (state == LOOKUP_WHERE_REFERENCE){
            if (multiChoiceAdapter != null){
                multiChoiceAdapter!!.setZCChoicesAndSelChoice(zcChoices, selChoiceList)
                multiChoiceAdapter!!.notifyDataSetChanged()
            }
        }
        // Paging is attached or removed to match the record value's load-more flag, whichever
        // state ran.
        if (!recordValue!!.isLoadMoreRequiredForChoices){
            bottomSheetListView!!.removeFooterView(footer)
            bottomSheetListView!!.setOnScrollListener(null)
        }

        else{
            if (bottomSheetListView!!.footerViewsCount == 0) {
                bottomSheetListView!!.addFooterView(footer)
                bottomSheetListView!!.setOnScrollListener(this)
            }
        }

        // Turns the shared loading flag back on and hides the overlay that the task's starter
        // showed.
        ZCBaseUtil.setShowLoading(true)
        if (progressBarId != -1) {
            ZCBaseUtil.dismissProgressBar(fragmentView.findViewById(progressBarId))
        }
    }

    /**
     * A load-more starts when the last row is visible, no task is running and more choices can be
     * loaded. For example, first item 40 plus 10 visible equals 50 total, which triggers the load.
     */
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        currentListSelection = firstVisibleItem
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (lookUpTask == null || lookUpTask!!.status == AsyncTask.Status.FINISHED) {
                if (recordValue!!.isLoadMoreRequiredForChoices){
                    lookUpTask = ZCAsyncTask<Any>(this)
                    ZCBaseUtil.setShowLoading(false)
                    setShowCrouton(true)
                    state = LOAD_MORE_CHOICE
                    lookUpTask!!.execute()
                }
            }
        }
    }
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

    /**
     * Always false, and setShowCrouton below does nothing, so the task never asks this sheet to
     * show a crouton.
     */
    override fun getShowCrouton(): Boolean {
        return false
    }

    override fun onAsyncTaskFinished(progressbarId: Int, exception: ZCException?) {
    }

    override fun onPostExecute() {

    }

    override fun getProgressBarId(): Int {
        return progressBarId
    }

    override fun setShowCrouton(showCrouton: Boolean) {

    }

    override fun getReloadPageId(): Int {
        return reloadPageId
    }

    override fun getContentView(): View {
        return fragmentView
    }

    fun setProgressBarId(progressBarId : Int){
        this.progressBarId = progressBarId
    }

    fun setReloadPageId(reloadPageId : Int){
        this.reloadPageId = reloadPageId
    }


    /**
     * Called from the text watcher with the box's current text. It chooses between a background
     * search and an immediate in-memory filter.
     */
    fun performSearchChoiceAction() {
        searchString = searchEditText!!.text.toString()
        // A background search is used outside selected-only mode when not all choices are loaded,
        // when the list has accented choices, or when there are more than 6000 choices. With
        // everything loaded, the search runs locally in the background; otherwise it queries
        // through the record value.
        if (!isShowingSelectedChoices && (!recordValue!!.isLastReachedForChoices || recordValue!!.field.isChoiceListContainsAccentChar || recordValue!!.choicesWithSameReference.size > 6000)) {
            bottomSheetListView!!.removeFooterView(footer)
            recordValue!!.searchString = searchString
            lookUpTask = ZCAsyncTask<Any>(this)
            // This check reads choices.size, while the check above reads
            // choicesWithSameReference.size. A fully loaded list of 7000 choices with no accents
            // therefore uses LOCAL_SEARCH only if choices itself holds more than 6000.
            if (recordValue!!.isLastReachedForChoices && (recordValue!!.field.isChoiceListContainsAccentChar || recordValue!!.choices.size > 6000)) {
                recordValue!!.isLastReachedForChoicesInSearch = true
                state = LOCAL_SEARCH
            } else {
                state = LOOKUP_WHERE_REFERENCE
            }

            @Suppress("UNCHECKED_CAST")
            val lookUp = lookUpTask as ZCAsyncTask<Any?>
            if (progressBarId != -1) {
                ZCBaseUtil.setLoaderType(998)
                ZCBaseUtil.showProgressBar(mActivity, fragmentView.findViewById(progressBarId))
            }
            ZCBaseUtil.setShowLoading(false)
            // The task starts after one second. A later keystroke finds it unfinished and calls
            // cancel on it before queuing its own.
            Handler().postDelayed({ lookUp.execute() }, 1000)
            // The empty-state layout is hidden and the adapter cleared until the results arrive.
            noChoiceAvailableLayout!!.visibility = View.GONE
            if (multiChoiceAdapter  != null) {
                multiChoiceAdapter!!.clear()
            }
            return
        }
        // The in-memory filter strips accents from the search text but not from the values, then
        // matches by case-insensitive substring. For example, "ab" matches "Cab". Selected-only
        // mode filters just the current selections.
        val choiceValue : MutableList<ZCChoice> = ArrayList()
        val strippedSearch = stripDiacriticasForNormalizedString(searchString)

        val lowerCaseSearchString = strippedSearch.toLowerCase()
        if (isShowingSelectedChoices){
            for (zcChoice in selChoiceList!!){
                if (zcChoice.value.toLowerCase().contains(lowerCaseSearchString)){
                    choiceValue.add(zcChoice)
                }
            }
        }
        else {
            val choices = recordValue!!.choicesWithSameReference
            for (zcChoice in choices) {
                if (zcChoice.value.toLowerCase().contains(lowerCaseSearchString)) {
                    choiceValue.add(zcChoice)
                }
            }
        }
        if (multiChoiceAdapter != null) {
            multiChoiceAdapter!!.setZCChoicesAndSelChoice(choiceValue, selChoiceList)
            multiChoiceAdapter!!.notifyDataSetChanged()
        }
        if (choiceValue.size == 0){
            noChoiceAvailableLayout!!.visibility = View.VISIBLE
        }
        else{
            noChoiceAvailableLayout!!.visibility = View.GONE
        }
    }

    /**
     * Lookups save through here on dismiss. With no adapter, the stored selection becomes an empty
     * list.
     */
    private fun saveChoiceValue(){
        if (multiChoiceAdapter != null) {
            recordValue!!.choiceValues = multiChoiceAdapter!!.getSelectedItems()
        } else {
            recordValue!!.choiceValues = ArrayList()
        }
    }

    fun changeChoiceCountValue(){
        // The bar shows only when something is selected and the count is allowed. When it first
        // appears, it is measured and its height is given to the list as bottom padding, so the
        // last rows are not hidden under it.
        if (selChoiceList != null && selChoiceList!!.size > 0 && canShowSelectedCount) {
            if (selected_choices_count_layout!!.visibility != View.VISIBLE) {
                selected_choices_count_layout!!.visibility = View.VISIBLE
                selected_choices_count_layout!!.measure(0,0)
                bottomSheetListView!!.setPadding(0, 0, 0, selected_choices_count_layout!!.measuredHeight)
            }
            // The text is the selection count followed by the form_multiselect_message_selected
            // string.
            selected_choices_count_text_view!!.text = selChoiceList!!.size.toString() + " " + resources.getString(R.string.form_multiselect_message_selected)
        }
        else{
            selected_choices_count_layout!!.visibility = View.GONE
            bottomSheetListView!!.setPadding(0,0,0,0)
        }
    }
    @SuppressLint("NewApi")
    fun changeChoiceCountLayoutColor(){
        val drawable = selected_choices_count_layout!!.background as LayerDrawable
        // mutate gives this view its own copy of the background, so recoloring it does not change
        // other views that use the same drawable.
        drawable.mutate()
        val choiceCountGradient: GradientDrawable = drawable.findDrawableByLayerId(R.id.item_for_selected_choices_count_bg) as GradientDrawable
        // In selected-only mode the bar uses the theme color with a down arrow; otherwise it uses
        // the selected_choices_bg_color resource with an up arrow.
        if (isShowingSelectedChoices) {
            choiceCountGradient.setColor(ZCBaseUtil.getThemeColor(mActivity))
            selected_choices_count_text_view!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,getDownIconDrawable(),null)
        }
        else{
            choiceCountGradient.setColor(resources.getColor(R.color.selected_choices_bg_color))
            selected_choices_count_text_view!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,getUpIconDrawable(),null)
        }
    }

    private fun getUpIconDrawable(): FontIconDrawable {
        // A white font icon at size 20, with 12 dp of padding before it to separate it from the
        // count text.
        val upIconDrawable = FontIconDrawable(context, context!!.resources.getString(R.string.icon_upArrow), 20, Color.parseColor("#FFFFFF"))
        upIconDrawable.setPadding(ZCBaseUtil.dp2px(12, context), 0, 0, 0)
        return upIconDrawable
    }

    private fun getDownIconDrawable(): FontIconDrawable {
        val downIconDrawable = FontIconDrawable(context, context!!.resources.getString(R.string.icon_downArrow), 20, Color.parseColor("#FFFFFF"))
        downIconDrawable.setPadding(ZCBaseUtil.dp2px(12, context), 0, 0, 0)
        return downIconDrawable
    }

    fun setSearchedSelectedChoices(zcChoice:ZCChoice){
        searchChoices.add(zcChoice)
    }

    fun getSearchedSelectedChoices(): List<ZCChoice> {
        return searchChoices
    }

    /**
     * Removes only the first entry whose key matches. The break is needed because removing an item
     * shifts the indexes the loop would go on to read.
     */
    fun removeSelectedSearchedChoice(zcChoice:ZCChoice){
        val size = searchChoices.size
        for (index in 0 until size){
            if (searchChoices[index].key == zcChoice.key){
                searchChoices.removeAt(index)
                break
            }
        }
    }

    /**
     * Returns a fresh list, so later changes to searchChoices do not change what an adapter was
     * given.
     */
    fun getSearchedSelectedChoicesInNewRef(): List<ZCChoice> {
        return ArrayList(searchChoices)
    }

    fun stripDiacriticasForNormalizedString(stringWithDiacriticas: String) : String {
        // A string not already in NFD form is decomposed, so a precomposed "é" becomes "e" plus a
        // combining accent, and every run of combining marks is then removed. Plain ASCII is
        // already NFD and comes back unchanged.
        if (!Normalizer.isNormalized(stringWithDiacriticas, Normalizer.Form.NFD)) {
            val strippedDiacriticStr = Normalizer.normalize(stringWithDiacriticas, Normalizer.Form.NFD)
            return Regex("\\p{InCombiningDiacriticalMarks}+").replace(strippedDiacriticStr, "")
        }
        return stringWithDiacriticas
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroyView() {
        // The tooltip window is held in the companion, shared by all instances, so it is closed
        // and cleared here to keep it from outliving the view.
        toolTipPopUpWindow?.dismiss()
        toolTipPopUpWindow = null
        super.onDestroyView()
    }

    fun showExtraView(showView: Boolean){
        if(showView) {
            setHeightForExtraView()
            extraView!!.visibility = View.VISIBLE
        }
        else{
            extraView!!.visibility = View.GONE
        }
    }

    /**
     * The keyboard height is the root view's height minus the bottom of the visible frame minus
     * the navigation bar. For example, 2000 - 1200 - 100 gives a 700 px spacer.
     */
    fun setHeightForExtraView(){
        val r = Rect()
        fragmentView.getWindowVisibleDisplayFrame(r)
        val screenHeight = fragmentView.rootView.height

        // r.bottom is the position above the soft keypad or device buttons;
        // when the keypad is shown, r.bottom is smaller than before.
        val keypadHeight = screenHeight - r.bottom - ZCBaseUtil.getNavigationBarHeight(mActivity)
        val layoutParams = extraView!!.layoutParams
        val param = layoutParams as RelativeLayout.LayoutParams
        param.height = keypadHeight
        extraView!!.layoutParams = param
    }

    /**
     * Shows the field's description in a dark popup with an up arrow under the anchor. It needs an
     * Activity context, since it casts context to get the inflater.
     */
    fun showToolTip(anchor: View?) {
        toolTipPopUpWindow = PopupWindow(context)
        val location = IntArray(2)
        anchor!!.getLocationOnScreen(location)

        val hostActivity = context as Activity
        val popupView = hostActivity.layoutInflater.inflate(R.layout.tooltip_message_with_arrowup_popup, null)

        val toolTipText: ZCCustomTextView = popupView.findViewById(R.id.toolTip_Text_message)
        toolTipText.text = field!!.descriptionMessage
        toolTipText.setTextColor(Color.WHITE)
        toolTipPopUpWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        toolTipText.background = resources.getDrawable(R.drawable.tooltip_popup)

        val tooltipUpArrow: CustomTooltipArrowView = popupView.findViewById(R.id.TooltipArrow_Up)
        tooltipUpArrow.setFillColorArrow(Color.parseColor("#616161"))
        tooltipUpArrow.setStrokeWidth(0.0)

        toolTipPopUpWindow!!.contentView = popupView
        toolTipPopUpWindow!!.isOutsideTouchable = true
        if (Build.VERSION.SDK_INT >= 21) {
            toolTipText.elevation = 3 * scale
        }
        // The popup is measured first, so the x offset can center it on the anchor. For example, a
        // 300 px anchor and a 200 px popup give an offset of 50.
        popupView.measure(0, 0)
        val popupHeight = popupView.measuredHeight
        val drawArrowUp = location[1] + popupHeight
        tooltipUpArrow.visibility = View.VISIBLE
        // Above API 19 the popup drops down below the anchor. Otherwise it is placed at an
        // absolute position: the anchor's screen y plus the popup height, plus 10 dp, with extra
        // padding around the text.
        if (Build.VERSION.SDK_INT > 19) {
            toolTipPopUpWindow!!.showAsDropDown(anchor, anchor.width / 2 - popupView.measuredWidth / 2, anchor.scrollY, Gravity.TOP or Gravity.LEFT)

        } else {
            toolTipPopUpWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
            toolTipPopUpWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
            toolTipText.setPadding((10 * scale).toInt(), (5 * scale).toInt(), (10 * scale).toInt(), (5 * scale).toInt())
            toolTipPopUpWindow!!.showAtLocation(anchor, Gravity.NO_GRAVITY, anchor.width / 2 - popupView.measuredWidth / 2 + (4 * scale).toInt(), drawArrowUp + (10 * scale).toInt())
        }
    }

    /**
     * Rebinds everything from the record value's current choices and selection. It resets
     * searchChoices and reapplies the search-visibility, count-bar and paging rules used after a
     * refresh.
     */
    fun refreshChoices() {
        zcChoices = recordValue!!.choices
        selChoiceList = recordValue!!.choiceValues
        searchChoices.clear()
        searchChoices.addAll(selChoiceList!!)
        multiChoiceAdapter = MultiChoiceAdapter(this, mActivity, zcChoices, selChoiceList, fieldType,false,formLayoutType)
        bottomSheetListView!!.adapter = multiChoiceAdapter
        if(zcChoices.size > 0){
            noChoiceAvailableLayout!!.visibility = View.GONE
        }
        else{
            noChoiceAvailableLayout!!.visibility = View.VISIBLE
        }
        if (zcChoices.size > 10){
            searchLayout!!.visibility = View.VISIBLE
            canShowSelectedCount = true
        }
        else{
            if (!field!!.isLookup){
                searchLayout!!.visibility = View.GONE
            }
            else{
                searchLayout!!.visibility = View.VISIBLE
            }
            canShowSelectedCount = false
        }
        changeChoiceCountValue()

        if (!recordValue!!.isLoadMoreRequiredForChoices){
            bottomSheetListView!!.removeFooterView(footer)
            bottomSheetListView!!.setOnScrollListener(null)
        }
        else{
            if (bottomSheetListView!!.footerViewsCount == 0) {
                bottomSheetListView!!.addFooterView(footer)
                bottomSheetListView!!.setOnScrollListener(this)
            }
        }
    }

    companion object {
        /**
         * Shared by every instance of the sheet. Only this class can set it, and onDestroyView
         * clears it.
         */
        var toolTipPopUpWindow: PopupWindow? = null
            private set

        // Background task states
        private const val NON_LOAD_CHOICE = 993
        /**
         * Runs the subform formula for the filter field, then continues as LOOKUP_REFRESH.
         * NON_LOAD_CHOICE above works the same way for connection options.
         */
        private const val LOOKUP_REFRESH_SUBFORM = 994
        /**
         * In-memory accent-insensitive filter. After running it becomes LOOKUP_WHERE_REFERENCE, so
         * onPostExecute updates the adapter in place.
         */
        private const val LOCAL_SEARCH = 996
        /**
         * Full choice load. onPostExecute rebuilds the adapter and recalculates search visibility
         * for it.
         */
        private const val LOOKUP_REFRESH = 997
        /**
         * Search through the record value, online or against the local lookup table.
         */
        private const val LOOKUP_WHERE_REFERENCE = 998
        /**
         * Next-page load started from onScroll. Afterwards the saved scroll position is restored.
         */
        private const val LOAD_MORE_CHOICE = 999
    }
}
