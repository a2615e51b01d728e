package com.calvodex.appcreator

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.calvodex.appcreator.viewmodel.DashboardViewModel
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.SearchUIClientHelperImpl
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper
import com.zoho.creator.ui.report.base.FileDownloadService

class CreatorDashboardFragment : ZCFragment() {

    private var mActivity: ZCBaseActivity? = null

    private lateinit var noAppsTextView: ZCCustomTextView
    private lateinit var gridView: TouchyGridView

    private var showAppUpdateAlert = false


    companion object {

        /**
         * Held in the companion, so it outlives any single fragment view.
         */
        private var fragmentInstance: CreatorDashboardFragment? = null
        fun getFragmentInstance(): CreatorDashboardFragment? {
            return fragmentInstance
        }

        var isBackgroundAppRefreshRunning = false

        var loadingTextViewThread: LoadingTextViewThread? = null
            private set

        /**
         * Sets the flag on the view and, for a ViewGroup, on every descendant recursively. A null
         * view is ignored.
         */
        private fun setEnabledPropertyForView(view: View?, enabled: Boolean) {
            if (view == null) {
                return
            }
            if (view is ViewGroup) {
                view.isEnabled = enabled
                val count = view.childCount
                for (i in 0 until count) {
                    val child = view.getChildAt(i)
                    setEnabledPropertyForView(child, enabled)
                }
            } else {
                view.isEnabled = enabled
            }
        }

        /**
         * Runs only for the dashboard activity while its file-download dialog is not shown, and
         * only when FileDownloadService is not already running.
         */
        fun showDialogForSaveOfflineResumeIfRequired(mActivity: ZCBaseActivity?) {
            if (mActivity is ZohoCreatorDashBoardActivity && !mActivity.isFileDownloadDialogShown) {
                val isValidServiceAvail =
                    MobileUtil.isMyServiceRunning(FileDownloadService::class.java, mActivity)
                if (!isValidServiceAvail) {
                    // The `!!` throws if no record DB helper is available.
                    val recordDBHelper = ZOHOCreator.getRecordDBHelper()!!
                    val fileDownloadPausedViewsDetails = recordDBHelper.getFileDownloadPausedViewTableNamesInfo()
                    if (fileDownloadPausedViewsDetails != null && !fileDownloadPausedViewsDetails.isEmpty()) {
                        var fileDownloadOptionMsg: String
                        // With several paused views, their display names are joined with ", " into
                        // one message, e.g. "Orders, Stock".
                        if (fileDownloadPausedViewsDetails.size > 1) {
                            val viewDispNameBuilder = StringBuilder()
                            for (viewKeyValuePairs in fileDownloadPausedViewsDetails) {
                                if (viewDispNameBuilder.isNotEmpty()) {
                                    viewDispNameBuilder.append(", ")
                                }
                                viewDispNameBuilder.append(viewKeyValuePairs["VIEW_DISP_NAME"] as String)
                            }
                            fileDownloadOptionMsg = mActivity.getResources().getString(
                                R.string.offline_report_files_download_resume_message_multiplereport,
                                viewDispNameBuilder.toString()
                            )
                        } else {
                            // The cast throws if the map has no String under "VIEW_DISP_NAME".
                            val viewDispNameStringValue = fileDownloadPausedViewsDetails[0]["VIEW_DISP_NAME"] as String
                            fileDownloadOptionMsg = mActivity.getResources().getString(
                                R.string.offline_report_files_download_resume_message_forfiles,
                                viewDispNameStringValue
                            )
                            val table_name = fileDownloadPausedViewsDetails[0]["TABLE_NAME"] as String
                            val fileDownloadTypeSharedPref = mActivity.getSharedPreferences("FileDownloadService", Context.MODE_PRIVATE)
                            val fileTypeKey = "F_TYPES_".plus(table_name)
                            // The stored file type for this table picks the message: 0 images and
                            // files, 1 images, 2 files. Missing (-1) or any other value keeps the
                            // files message set above.
                            val receivedFileTypeValue = fileDownloadTypeSharedPref.getInt(fileTypeKey, -1)
                            when (receivedFileTypeValue) {
                                0 ->
                                    fileDownloadOptionMsg = mActivity.getResources().getString(R.string.offline_report_files_download_resume_message_forimagesandfiles, viewDispNameStringValue)
                                1 ->
                                    fileDownloadOptionMsg = mActivity.getResources().getString(R.string.offline_report_files_download_resume_message_forimages, viewDispNameStringValue)
                                2 ->
                                    fileDownloadOptionMsg = mActivity.getResources().getString(R.string.offline_report_files_download_resume_message_forfiles, viewDispNameStringValue)
                                else -> {
                                }
                            }
                        }
                        // Mark every paused view as resumed
                        for (viewKeyValuePairs in fileDownloadPausedViewsDetails) {
                            // Each paused view gets FILES_DOWNLOAD_STATUS "1" in "view_details",
                            // so the same views are not found as paused on the next call.
                            recordDBHelper.updateValuesInOfflineViewsDetailTable(
                                "view_details",
                                "1",
                                "FILES_DOWNLOAD_STATUS",
                                viewKeyValuePairs["TABLE_NAME"]!! as String
                            )
                        }
                    }
                }
            }
        }

        fun hideKeyboardAndClearFocus(
            mActivity: AppCompatActivity,
            view: View?,
            clearFocusFlag: Boolean = true
        ) {
            // The window token of the currently focused view is preferred, with the given view as
            // fallback. When neither yields a token, nothing is hidden or cleared.
            val inputMethodManager = mActivity.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val windowToken = if (mActivity.currentFocus != null) {
                mActivity.currentFocus?.windowToken
            } else {
                view?.windowToken
            }
            if (windowToken != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                // Focus is cleared only on request and only after the keyboard was asked to hide.
                if (clearFocusFlag && mActivity.currentFocus != null) {
                    mActivity.currentFocus!!.clearFocus()
                }
            }
        }

        fun configureAndGetSearchLayoutInToolbar(
            mActivity: AppCompatActivity,
            fragment: ZCFragment?,
            customToolbar: CustomSupportToolbar,
            searchUICallback: SearchUICallback,
            hintText: String
        ): SearchUIClientHelper {
            // An existing helper is rebound to the new activity, fragment and callback, so the
            // search layout is inflated and wired at most once per toolbar.
            if (customToolbar.searchUIClientHelper != null) {
                customToolbar.searchUIClientHelper!!.changeCurrentHoldingObject(
                    mActivity,
                    fragment,
                    searchUICallback
                )
                return customToolbar.searchUIClientHelper!!
            } else {
                // A theme icon color starting with "#" is parsed as a color string; otherwise the
                // app theme color is used.
                val menuIconTextColor = if (ZCTheme.getMenuIconColor().startsWith("#")) {
                    Color.parseColor(ZCTheme.getMenuIconColor())
                } else {
                    ZCBaseUtil.getThemeColor(mActivity)
                }
                val bgColor: Int
                val hintTextColor: Int
                // The dashboard theme uses its own search background and hint colors. Other themes
                // put the search bar on the theme color and use a separate cursor drawable.
                if (ZCTheme.isDashBoardTheme()) {
                    bgColor = ContextCompat.getColor(mActivity, R.color.dashboard_search_bg_color)
                    hintTextColor = ContextCompat.getColor(mActivity, R.color.dashboard_search_hint_color)
                } else {
                    bgColor = ZCBaseUtil.getThemeColor(mActivity)
                    hintTextColor = ContextCompat.getColor(mActivity, R.color.search_hint_color)
                }
                val toolbarFrameLayoutArea = customToolbar.findViewById(R.id.customToolbar_FrameLayout) as FrameLayout
                // Inflated with attachToRoot false so the layout params come from the frame; the
                // view is added only after all listeners are attached.
                val searchLayout = mActivity.layoutInflater.inflate(
                    R.layout.custom_search_layout_in_toolbar, toolbarFrameLayoutArea, false
                )
                val searchUIClientHelper =
                    SearchUIClientHelperImpl(
                        mActivity,
                        fragment,
                        customToolbar,
                        toolbarFrameLayoutArea,
                        searchLayout,
                        searchUICallback
                    )
                // Stored on the toolbar before wiring, so later calls take the reuse branch above.
                customToolbar.searchUIClientHelper = searchUIClientHelper
                val searchParentLayout =
                    searchLayout.findViewById(R.id.custom_Search_Layout_Parent) as RelativeLayout
                val searchEditText =
                    searchLayout.findViewById(R.id.custom_Search_Layout_Search_EditText) as EditText
                val backImageView =
                    searchLayout.findViewById(R.id.custom_Search_Layout_Back_ImageView) as ZCCustomTextView
                val clearImageView =
                    searchLayout.findViewById(R.id.custom_Search_Layout_Close_ImageView) as ZCCustomTextView
                backImageView.setTextColor(menuIconTextColor)
                clearImageView.setTextColor(menuIconTextColor)
                searchEditText.setTextColor(menuIconTextColor)
                searchEditText.setHintTextColor(hintTextColor)
                searchEditText.hint = hintText
                if (!ZCTheme.isDashBoardTheme()) {
                    ZCBaseUtil.setEditTextCursorDrawable(
                        searchEditText,
                        R.drawable.cursor_drawable_while
                    )
                }
                // The tint is set up before the background color is applied.
                ViewCompat.setBackgroundTintMode(searchParentLayout, PorterDuff.Mode.SRC_OVER)
                ViewCompat.setBackgroundTintList(
                    searchParentLayout,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.dashboard_search_bg_tint_color
                        )
                    )
                )
                searchParentLayout.setBackgroundColor(bgColor)
                // Makes the keyboard show a search action, which the editor action listener
                // handles.
                searchEditText.imeOptions = EditorInfo.IME_ACTION_SEARCH
                backImageView.setOnClickListener(
                    BackClickListener(
                        searchEditText,
                        mActivity,
                        toolbarFrameLayoutArea,
                        searchUIClientHelper
                    )
                )
                val clearTextImgClickListener = CloseClickListener(searchEditText)
                clearImageView.setOnClickListener(clearTextImgClickListener)
                searchEditText.addTextChangedListener(
                    SearchTextWatcher(
                        clearImageView,
                        searchUIClientHelper
                    )
                )
                val searchActionListener = SearchEditorActionListener(
                    mActivity,
                    searchEditText,
                    searchUIClientHelper
                )
                searchEditText.setOnEditorActionListener(searchActionListener)
                toolbarFrameLayoutArea.addView(searchLayout)
                return searchUIClientHelper
            }
        }

        fun getTextViewForFontIconInMenu(
            mActivity: AppCompatActivity,
            unicodeValue: String
        ): ZCCustomTextView {
            val menuIconTextView = ZCCustomTextView(mActivity, null)
            menuIconTextView.setFontIcon(true)
            menuIconTextView.gravity = Gravity.CENTER
            menuIconTextView.text = unicodeValue
            // Same "#" rule as the search layout. The fallback uses the getThemeColor variant
            // taking 1.
            menuIconTextView.setTextColor(if (ZCTheme.getMenuIconColor().startsWith("#")) Color.parseColor(ZCTheme.getMenuIconColor()) else ZCBaseUtil.getThemeColor(1, mActivity))
            // The textSize setter takes scaled pixels, so the icon follows the user's font scale.
            menuIconTextView.textSize = 16F
            return menuIconTextView
        }
    }

    override fun reloadComponent() {

    }

    /**
     * After switching between offline and online, the offline or failed-entries layout is checked
     * again.
     */
    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isOnline: Boolean) {
        super.onToggleOfflineAndOnlineMode(isOffline, isOnline)
        showLayoutForOfflineOrFailedEntriesIfEntryExists()
    }

    private fun showNotificationDialogIfRequired() {
        val callApplicationTmpAnnouncement =
            mActivity!!.intent.getBooleanExtra(
                "EXTERNAL_NOTIFICATION",
                false
            )
        // An external-notification launch takes precedence, and the pending queue in
        // "NotifiationPref" is left untouched on that path.
        if (callApplicationTmpAnnouncement && mActivity is ZohoCreatorDashBoardActivity) {
            (mActivity as ZohoCreatorDashBoardActivity).showAlertDialogForMessageFromNotification()
        } else if (!ZohoCreatorDashBoardActivity.isCustomMessageShownToUser) {
            val sharedPreferences =
                mActivity!!.getSharedPreferences(
                    "NotifiationPref",
                    Context.MODE_PRIVATE
                )
            // Pending messages form a queue in "NotifiationPref": a count, a start index, and each
            // message stored under its index as a string key.
            var noOfNotification = sharedPreferences.getInt("NoOfNotificationPending", 0)
            if (noOfNotification > 0) {
                var startIndexOfAnnouncements =
                    sharedPreferences.getInt("StartIndexOfNotificationMsg", 0)
                var temp =
                    sharedPreferences.getString("" + startIndexOfAnnouncements, null)
                // An announcement marker is not itself shown; it is skipped so that the following
                // queued message is used instead.
                if (temp != null && temp == "###zc_announcement###") {
                    val announcementSharedPreferences: SharedPreferences =
                        mActivity!!.getSharedPreferences(
                            "ANNOUNCEMENT_SHARED_PREFERENCE_ID",
                            Context.MODE_PRIVATE
                        )
                    // This advance is saved immediately, so if a message is then shown, the save
                    // further down consumes a second slot and both the marker and that message
                    // leave the queue.
                    if (noOfNotification > 1) {
                        // Skip the announcement marker and move on to the next pending message
                        val sPEditor = sharedPreferences.edit()
                        val nextNoOfNotification = noOfNotification - 1
                        sPEditor.putInt("NoOfNotificationPending", nextNoOfNotification)
                        val nextStartIndex = startIndexOfAnnouncements + 1
                        sPEditor.putInt("StartIndexOfNotificationMsg", nextStartIndex)
                        sPEditor.apply()
                        val nextMessage = sharedPreferences.getString("" + nextStartIndex, null)
                        // The next slot is adopted only when it is not itself a marker.
                        if (nextMessage == null || nextMessage != "###zc_announcement###") {
                            temp = sharedPreferences.getString("" + nextStartIndex, null)
                            noOfNotification = nextNoOfNotification
                            startIndexOfAnnouncements = nextStartIndex
                        }
                    } else {
                        // A lone marker leaves nothing to show, so null is passed on as the custom
                        // message.
                        temp = null
                    }
                }
                var rateUsMsg = ""
                // Null or any text without the rate-us prefix is treated as a plain custom
                // message.
                if (temp == null || !temp.startsWith("###zc_rateus###")) {
                    (mActivity as ZohoCreatorDashBoardActivity?)!!.setCustomMessageToShownToUserFromNotification(
                        temp
                    )
                } else {
                    // The prefix "###zc_rateus###" is 15 characters, so substring(15) keeps only
                    // the text after it; a bare prefix gives an empty message.
                    if (temp.length > 15) {
                        rateUsMsg = temp.substring(15)
                    }
                    (mActivity as ZohoCreatorDashBoardActivity?)!!.setRateUsMessage(rateUsMsg)
                }
                ZohoCreatorDashBoardActivity.isCustomMessageShownToUser =
                    (mActivity as ZohoCreatorDashBoardActivity?)!!.showAlertDialogForMessageFromNotification()
                val sPEditor = sharedPreferences.edit()
                // Example: count 3 and start 5 become count 2 and start 6.
                if (noOfNotification > 1) {
                    sPEditor.putInt("NoOfNotificationPending", --noOfNotification)
                    sPEditor.putInt("StartIndexOfNotificationMsg", ++startIndexOfAnnouncements)
                } else {
                    // clear() empties the whole preferences file, stored messages included, once
                    // the last pending message is consumed.
                    sPEditor.clear()
                }
                sPEditor.apply()
            }
        }
    }

    private fun showPendingAppUpdateAlertIfAny() {
        if (mActivity is ZohoCreatorDashBoardActivity) {
            (mActivity as ZohoCreatorDashBoardActivity).showPendingAppUpdateAlertIfAny()
        }
    }

    internal fun canShowAppUpdateAlert(): Boolean {
        return showAppUpdateAlert
    }

    fun refreshAppListIfNecessary() {
        val recordDBHelper =
            ZOHOCreator.getRecordDBHelper()!!
        val workspaceTable =
            recordDBHelper.getUserDatabaseImpl().getWorkSpaceTable()
        val latestAccessedWorkspace =
            workspaceTable.getDefaultWorkSpace()
        val currentWorkspace = viewModel.getDefaultWorkspace()
        val currentWorkspaceId = currentWorkspace?.workSpaceId
        val latestWorkspaceId = latestAccessedWorkspace?.workSpaceId
        // Workspace ids are compared, so two null workspaces count as unchanged.
        if (currentWorkspaceId != latestWorkspaceId) {
            val asyncProperties = viewModel.asyncProperties(RefreshAppListIfNecessaryAsyncProperties(this, latestAccessedWorkspace))
            // The grid and the empty text are hidden while the list for the new workspace loads,
            // so stale apps are not shown.
            gridView.visibility = View.GONE
            noAppsTextView.visibility = View.GONE
            // The app filter resets to 1 whenever the workspace changes.
            viewModel.setCurrentAppsFilterId(1)
            viewModel.fetchApplicationListFromCacheIfAvailable(latestAccessedWorkspace, asyncProperties)
        } else {
            if (viewModel.getDefaultWorkSpace()?.isSuperAdmin() == true) {
                customToolbarTitleLayout?.isClickable()
            }
        }
    }

    private fun retryAppListLoad(workspace: ZCWorkSpace?, canFetchFromCache: Boolean) {
        // The async properties carry the workspace and cache flag, so a later retry can repeat the
        // same kind of load.
        val asyncProperties = viewModel.asyncProperties(RetryAppListLoadAsyncProperties(this, workspace, canFetchFromCache))
        gridView.visibility = View.GONE
        // Cache is tried only when the caller allows it; otherwise the list comes straight from
        // the network.
        if (canFetchFromCache == true) {
            viewModel.fetchApplicationListFromCacheIfAvailable(workspace, asyncProperties)
        } else {
            viewModel.fetchApplicationListFromNetwork(workspace, asyncProperties)
        }
    }

    private var customToolbar: Toolbar? = null
    private var customToolbarTitleLayout: RelativeLayout? = null
    lateinit var viewModel: DashboardViewModel

}
