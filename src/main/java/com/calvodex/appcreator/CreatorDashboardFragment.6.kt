package com.calvodex.appcreator

import android.content.res.Configuration
import android.database.SQLException
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.appcreator.viewmodel.DashboardViewModel
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties

class CreatorDashboardFragment : ZCFragment() {
    
    private var customToolbarTitleLayout: RelativeLayout? = null
    internal var searchLayoutInToolbar: FrameLayout? = null
    private var zohoCreatorDashBoardAdapter: ZohoCreatorDashBoardAdapter? = null
    private var isSwipeRefreshLayoutEnabledBeforeAsyncTask = true
    internal var isLoadAppsListFromCache = false
    private var disablePullToRefresh = false
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var offlineEntriesCountLayout: RelativeLayout? = null
    private var offlineEntriesCountTextView: ZCCustomTextView? = null
    private var isUserHaveInstallGalleryAppPermission = false
    internal var mActivity: ZCBaseActivity? = null
    lateinit var viewModel: DashboardViewModel
    private var isMenuShouldShown = true
    private var isMenuItemEnabled = true

    private fun retainSearch(searchKeyWord: String?) {
        // A null or empty keyword leaves the search bar and the menu as they are.
        if (searchKeyWord != null && searchKeyWord.isNotEmpty()) {
            searchLayoutInToolbar?.let { searchLayout ->
                searchLayout.visibility = View.VISIBLE
                searchLayout.findViewById<EditText>(R.id.custom_Search_Layout_Search_EditText).setText(searchKeyWord)
                // The search bar takes the toolbar, so menu items are hidden until the menu is
                // prepared again.
                isMenuShouldShown = false
                mActivity!!.invalidateOptionsMenu()
            }
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.action_search_app_menu_item -> {
                onClickForSearchMenuItem()
                true
            }
            R.id.action_application_filter_item -> {
                onClickForFilterMenuItem()
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.action_create_app_menu_item) {
                // The create-app item needs both the gallery-install permission and the menu not
                // being hidden by search.
                item.isVisible = isUserHaveInstallGalleryAppPermission && isMenuShouldShown
            } else {
                item.isVisible = isMenuShouldShown
            }
            if (item.itemId == R.id.action_application_filter_item) {
                var isMenuNeedToHide = false
                var currentWorkSpaceCondition = false
                if (viewModel.currentWorkSpace != null && !viewModel.currentWorkSpace!!.isSuperAdmin) {
                    currentWorkSpaceCondition = true
                }
                // A null filter list counts as zero filters, so the filter item is hidden unless
                // the next check brings it back.
                if ((viewModel.zcApplicationFilters.value?.size ?: 0) <= 1) {
                    isMenuNeedToHide = true
                }
                // With at most one filter, the menu is still kept when workspaces can be switched
                if (isMenuNeedToHide && !currentWorkSpaceCondition) {
                    if (viewModel.currentWorkSpace == null || viewModel.currentWorkSpace?.isSuperAdmin == true) {
                        if (viewModel.listOfWorkSpaceMapInApplications.isNotEmpty()) {
                            isMenuNeedToHide = false
                        }
                    }
                }
                if (isMenuNeedToHide) {
                    item.isVisible = false
                }
            }
            // A custom action view is not covered by item.isEnabled, so it is enabled or disabled
            // on its own.
            if (item.actionView != null) {
                setEnabledPropertyForView(item.actionView, isMenuItemEnabled)
            }
            item.isEnabled = isMenuItemEnabled
        }
    }

    private fun disableActions() {
        // Saves the pull-to-refresh state so enableActions can restore it. Calling this twice
        // without enableActions in between would save false and leave refresh off afterwards.
        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
        // A refresh already in progress keeps the layout enabled, so only an idle layout is
        // switched off.
        if (!swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isEnabled = false
        }
        isMenuItemEnabled = false
        mActivity!!.invalidateOptionsMenu()
        customToolbarTitleLayout?.let {
            it.isEnabled = false
        }
        viewModel.isActionsAreDisabled.value = true
    }

    private fun enableActions() {
        // The flag lives in the companion object, so it is shared by every instance. While a
        // background refresh runs, the spinner and the enabled state are left alone.
        if (!isBackgroundAppRefreshRunning) {
            swipeRefreshLayout.isRefreshing = false
            // Stays off if pull-to-refresh is turned off for this screen or was already off when
            // disableActions ran.
            swipeRefreshLayout.isEnabled = !disablePullToRefresh && isSwipeRefreshLayoutEnabledBeforeAsyncTask
        }
        isMenuItemEnabled = true
        mActivity!!.invalidateOptionsMenu()
        // Cache loading lasts for one disabled period only.
        isLoadAppsListFromCache = false
        customToolbarTitleLayout?.let {
            it.isEnabled = true
        }
        viewModel.isActionsAreDisabled.value = false
    }

    private fun pullToRefreshAction() {
        // The spinner is shown before the fetch starts.
        swipeRefreshLayout.isRefreshing = true
        val asyncProperties = viewModel.asyncProperties {
        }
        viewModel.fetchApplicationListFromNetwork(viewModel.currentWorkSpace, asyncProperties)
    }

    fun showLayoutForOfflineOrFailedEntriesIfEntryExists() {
        val zCRecordDBHelper = ZOHOCreator.getRecordDBHelper()

        if (offlineEntriesCountLayout != null && offlineEntriesCountTextView != null &&
            zCRecordDBHelper != null && zCRecordDBHelper.isTableAvailable("offline_action")
        ) {
            val isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(mActivity)
            // With a network, failed entries are counted. Without one, unsynced offline entries
            // are counted.
            val count = try {
                if (isNetworkAvailable)
                    zCRecordDBHelper.allFailedEntriesCount
                else
                    zCRecordDBHelper.getOfflineUnsyncedEntriesCount()
            } catch (s: SQLException) {
                s.printStackTrace()
                // On a database error the banner keeps its current state.
                return
            }

            // A banner that is still visible also triggers the toggle, so the list can switch back
            // once the count drops to 0.
            if (offlineEntriesCountLayout!!.visibility == View.VISIBLE || count > 0) {
                viewModel.toggleOnlineAndOfflineAppListIfRequired(!isNetworkAvailable)
            }

            // getString needs the fragment to be attached, hence the isAdded check.
            if (count > 0 && isAdded) {
                offlineEntriesCountLayout!!.visibility = View.VISIBLE
                if (isNetworkAvailable) {
                    // A count of 1 uses its own singular string. For example, 3 shows "3 "
                    // followed by the plural label.
                    if (count == 1) {
                        offlineEntriesCountTextView!!.text = getString(R.string.one_failed_entry)
                    } else {
                        offlineEntriesCountTextView!!.text = count.toString() + " " + getString(R.string.ui_label_failedentries)
                    }
                    offlineEntriesCountLayout!!.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.dashboard_failed_entries_layout_bg_color))
                } else {
                    if (count == 1) {
                        offlineEntriesCountTextView!!.text = getString(R.string.one_offline_entry)
                    } else {
                        offlineEntriesCountTextView!!.text = count.toString() + " " + getString(R.string.applicationlist_label_offlineentries)
                    }
                    offlineEntriesCountLayout!!.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.dashboard_offline_entries_layout_bg_color))
                }
            } else {
                offlineEntriesCountLayout!!.visibility = View.GONE
            }
        }
    }

    override fun interceptBackPressed(): Boolean {
        // An open search bar is closed first through its own back button, and the screen stays
        // open.
        searchLayoutInToolbar?.let { searchFrameLayout ->
            if (searchFrameLayout.visibility == View.VISIBLE) {
                (searchFrameLayout.findViewById<View>(R.id.custom_Search_Layout_Back_ImageView) as ZCCustomTextView).callOnClick()
                return true
            }
        }
        finish()
        // Back is always consumed. Otherwise the activity is finished here.
        return true
    }

    private fun finish() {
        // The app-started flag is cleared before the activity closes.
        ZCBaseUtil.setAppStarted(false)
        mActivity!!.finish()
    }

    override fun onResume() {
        super.onResume()
        if (canShowAppUpdateAlert()) {
            showPendingAppUpdateAlertIfAny()
        }

        val gridView = mActivity!!.findViewById<TouchyGridView>(R.id.gridView1)

        if (gridView != null && zohoCreatorDashBoardAdapter != null) {
            val display = mActivity!!.windowManager.defaultDisplay
            val width = display.width
            val screenWidth = zohoCreatorDashBoardAdapter!!.screenWidth
            // Columns are reset only when the display width differs from the width the adapter
            // last stored. Landscape uses 5 columns and portrait uses 3.
            if (width != screenWidth) {
                val orientation = resources.configuration.orientation
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    zohoCreatorDashBoardAdapter!!.setScreenWidthValue(display.width, 5.toShort())
                    gridView.numColumns = 5
                } else {
                    zohoCreatorDashBoardAdapter!!.setScreenWidthValue(display.width, 3.toShort())
                    gridView.numColumns = 3
                }
            }
        }
        if (gridView != null) {
            showLayoutForOfflineOrFailedEntriesIfEntryExists()
        }
        // Runs on every resume, even without the grid, so the list follows the current network
        // state.
        viewModel.toggleOnlineAndOfflineAppListIfRequired(!ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val display = mActivity!!.windowManager.defaultDisplay
        val gridView = mActivity!!.findViewById<TouchyGridView>(R.id.gridView1)
        if (gridView != null && zohoCreatorDashBoardAdapter != null) {
            // Unlike onResume, this always resets the columns without comparing widths.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                zohoCreatorDashBoardAdapter!!.setScreenWidthValue(display.width, 5.toShort())
                gridView.numColumns = 5
            } else {
                zohoCreatorDashBoardAdapter!!.setScreenWidthValue(display.width, 3.toShort())
                gridView.numColumns = 3
            }
        }
    }

    companion object {
        private var isBackgroundAppRefreshRunning = false
    }
}
