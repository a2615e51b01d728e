package com.calvodex.appcreator

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.calvodex.appcreator.dashboard.WorkSpaceListAdapter
import com.calvodex.appcreator.viewmodel.DashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

import java.util.ArrayList
import java.util.HashMap

class CreatorDashboardFragment : ZCFragment() {
    private var welcomeLayout: RelativeLayout? = null
    private var zohoCreatorDashBoardAdapter: ZohoCreatorDashBoardAdapter? = null
    lateinit var noAppsTextView: ZCCustomTextView
    lateinit var gridView: TouchyGridView
    private var customToolbarTitleLayout: RelativeLayout? = null
    private var isUserHaveInstallGalleryAppPermission = false
    var actionBarTitleTextView: ZCCustomTextView? = null
    var searchLayoutInToolbar: FrameLayout? = null
    lateinit var viewModel: DashboardViewModel

    var mActivity: ZCBaseActivity? = null

    /**
     * This map is handed to the adapter and reused across list refreshes, because the adapter is
     * created once.
     */
    private val iconsMap = HashMap<String, Bitmap>()
    private var isMenuShouldShown = true

    private fun setAdapterForZohoBoxApps(list: List<ZCApplication>) {
        if (list.isNotEmpty()) {
            noAppsTextView.visibility = View.GONE
            welcomeLayout!!.visibility = View.GONE
            gridView.visibility = View.VISIBLE
            // Reuse the existing adapter when present, otherwise create and attach a new one.
            if (zohoCreatorDashBoardAdapter != null) {
                zohoCreatorDashBoardAdapter!!.set(list)
                zohoCreatorDashBoardAdapter!!.notifyDataSetChanged()
            }
            else {
                zohoCreatorDashBoardAdapter = ZohoCreatorDashBoardAdapter(mActivity, list, iconsMap)
                zohoCreatorDashBoardAdapter!!.mItemClickListener = object : ZohoCreatorDashBoardAdapter.OnItemClickListener{
                    override fun onItemClick(view: View, position: Int) {
                        checkAndLoadSectionList(view,position)
                    }

                    override fun onItemLongClick(view: View, position: Int): Boolean {
                        return gridItemLongClickAction(gridView,position)
                    }
                }
                // The column count, item listeners and icon map are bound only when the adapter is
                // first made. Later calls just swap the list.
                gridView.numColumns = zohoCreatorDashBoardAdapter!!.noOfColumns
                gridView.adapter = zohoCreatorDashBoardAdapter
            }
        } else {
            // An empty list while the view model still holds apps means the current filter matched
            // nothing. Otherwise the user has no apps at all, so the title's compound drawables
            // are cleared and the title stops responding to taps.
            if (!viewModel.isAppListEmpty()) {
                noAppsTextView.text = resources.getString(R.string.creatordashboard_message_noappsfound)
                noAppsTextView.visibility = View.VISIBLE
            } else {
                noAppsTextView.text = getString(R.string.creatordashboard_message_noapps)
                noAppsTextView.visibility = View.VISIBLE
                actionBarTitleTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                customToolbarTitleLayout!!.isClickable = false
            }
            gridView.visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.add_and_search_menu, menu)
        val scale = resources.displayMetrics.density
        val addMenuItem = menu.findItem(R.id.action_create_app_menu_item)
        val searchMenuItem = menu.findItem(R.id.action_search_app_menu_item)
        val filterMenuItem = menu.findItem(R.id.action_application_filter_item)
        // A theme colour is used only when it is written as a "#" hex string. Anything else falls
        // back to theme colour index 1.
        val filterIconColor = if (ZCTheme.menuIconColor.startsWith("#")) {
            Color.parseColor(ZCTheme.menuIconColor)
        }
        else {
            ZCBaseUtil.getThemeColor(1, mActivity)
        }

        /*
         * Add filter icon to action bar
         */
        val filterIconActionView = LayoutInflater.from(context).inflate(R.layout.creator_dashboard_filter_icon_layout, null, false) as LinearLayout
        val filterMenuTextView = filterIconActionView.getChildAt(0) as ZCCustomTextView
        // Padding is 4.5 dp, truncated to whole pixels. At density 2.0 this is 9 px, and at 1.5 it
        // is 6 px.
        val paddingFor45 = (scale * 4.5).toInt()
        filterMenuTextView.setPadding(paddingFor45,paddingFor45,paddingFor45,paddingFor45)
        // Each action icon is 35 dp wide. At density 3.0 this is 105 px.
        val filterLayoutParams = ActionBar.LayoutParams((scale * ACTION_BAR_ICON_WIDTH).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        filterMenuTextView.text = resources.getString(R.string.icon_filter)
        filterMenuTextView.setTextColor(filterIconColor)
        filterIconActionView.layoutParams = filterLayoutParams

        // Check apps filter option and workspace id is set. Based on that set as action view.
        var isCurrentFiltersAreApplied = viewModel.currentAppsFilterId != 1
        // A filter id other than 1 counts as applied only if there is more than one filter option
        // or a workspace is chosen. A missing filter list counts as size 0, so with no workspace
        // the badge stays hidden.
        if(isCurrentFiltersAreApplied) {
            // For all applications and workspace is selected.
            if(viewModel.zcApplicationFilters.value?.size?:0 <= 1 && viewModel.currentAppsFilteredWorkSpaceId == null) {
                isCurrentFiltersAreApplied = false
            }
        }
        // Set the notify view for module filters are applied.
        if(isCurrentFiltersAreApplied){
            // The badge is drawn as a foreground drawable, so it sits on top of the filter glyph
            // and does not change the icon's measured size.
            filterMenuTextView.setSupportForegroundDrawable(ContextCompat.getDrawable(mActivity!!, R.drawable.dashboard_apps_filtered_notification_drawable),0)
        }
        // With a custom action view, taps reach the view's own listener rather than
        // onOptionsItemSelected. The same holds for the search and add items below.
        filterMenuItem.actionView = filterIconActionView

        /*
         * Add click listener to search, filter and plus icons
         */
        filterIconActionView.setOnClickListener {
            onClickForFilterMenuItem()
        }

        /*
         * Set the action view for search icon
         */

        val searchIconTypeface = getString(R.string.icon_search)
        val searchTextViewFont = getTextViewForFontIconInMenu(searchIconTypeface)
        val searchLayoutParams = ActionBar.LayoutParams((scale * ACTION_BAR_ICON_WIDTH).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        searchTextViewFont.gravity = Gravity.CENTER
        searchTextViewFont.layoutParams = searchLayoutParams
        searchMenuItem.actionView = searchTextViewFont
        searchTextViewFont.setOnClickListener {
            onClickForSearchMenuItem()
        }

        /*
         * Set the action view for add icon
         */

        val addIconTypeface = getString(R.string.icon_add_dashboard)
        val addTextViewFont = getTextViewForFontIconInMenu(addIconTypeface)
        val addLayoutParams = ActionBar.LayoutParams((scale * ACTION_BAR_ICON_WIDTH).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        addTextViewFont.gravity = Gravity.CENTER
        // Adding 0.5 before truncating rounds 5 dp to the nearest pixel. At density 1.5 this gives
        // 7.5 + 0.5 = 8 px.
        addTextViewFont.setPadding(0, 0, (scale * 5 + 0.5).toInt(), 0)
        addTextViewFont.layoutParams = addLayoutParams
        addMenuItem.actionView = addTextViewFont
        addTextViewFont.setOnClickListener {
            val dashboardOptionsIntent = Intent(mActivity, DashboardOptionsActivity::class.java)
            dashboardOptionsIntent.putExtra("ZOHOUSER", viewModel.zohoUser.value as ZOHOUser?)
            dashboardOptionsIntent.putExtra("LOAD_SCREEN", 103)
            // The result returns to onActivityResult under request code 2000.
            startActivityForResult(dashboardOptionsIntent, 2000)
        }

        val userDetails = viewModel.zohoUser.value
        // The create-app item is kept only when all of these hold: this is not the work app, the
        // user has the gallery-install permission, and the login name is non-empty with no "@".
        // Every other case removes it. If no user has loaded yet, the item stays and the
        // permission flag is left unchanged.
        userDetails?.let { zohoUser ->
            if (!MobileUtil.isWorkApp() && zohoUser.isUserHaveInstallGalleryAppPermission) {
                if (!zohoUser.loginName.isNullOrEmpty()) {
                    if (!zohoUser.loginName!!.contains("@")) {
                        isUserHaveInstallGalleryAppPermission = true
                    } else {
                        menu.removeItem(R.id.action_create_app_menu_item)
                    }
                } else {
                    menu.removeItem(R.id.action_create_app_menu_item)
                }
            } else {
                menu.removeItem(R.id.action_create_app_menu_item)
            }
        }
        // The base class is called only after this fragment's items have been configured or
        // removed.
        super.onCreateOptionsMenu(menu, menuInflater)
    }


    /**
     * Return the font icon text view for the typeface.
     * @param typeface Typeface String of font icon.
     * @return TextView with fontIcon.
     */
    private fun getTextViewForFontIconInMenu(typeface: String): ZCCustomTextView {
        val menuTextView = ZCCustomTextView(mActivity, null)
        menuTextView.isFontIcon = true
        menuTextView.gravity = Gravity.CENTER
        menuTextView.text = typeface
        val color = if (ZCTheme.menuIconColor.startsWith("#")) {
            Color.parseColor(ZCTheme.menuIconColor)
        } else {
            ZCBaseUtil.getThemeColor(1, mActivity)
        }
        menuTextView.setTextColor(color)
        menuTextView.textSize = 16f
        return menuTextView
    }



    @Suppress("DEPRECATION")
    fun getPopUpWindowForWorkSpaceSwitcher(currentRelativeLayout: RelativeLayout? ,wsList: MutableList<ZCWorkSpace>, currentWorkspace: ZCWorkSpace?): PopupWindow {
        val display = mActivity!!.windowManager.defaultDisplay
        val width = display.width
        val height = display.height

        val inflater =
            mActivity!!.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.spinnerlayout, null)
        val manageSpaceListView = popupView.findViewById<View>(R.id.spinnerlistView)
        manageSpaceListView.visibility = View.GONE
        val manageSpaceRecyclerView = popupView.findViewById<View>(R.id.spinner_recyclerview) as CustomRecyclerView
        manageSpaceRecyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        manageSpaceRecyclerView.visibility = View.VISIBLE
        // The list is capped at 60% of the display height. On a 2000 px display this is 1200 px,
        // and longer lists scroll.
        manageSpaceRecyclerView.setMaxHeight((height * 0.6).toInt())
        val workSpaceListAdapter = WorkSpaceListAdapter(mActivity!!, wsList, currentWorkspace)
        manageSpaceRecyclerView.adapter = workSpaceListAdapter
        val popupWindow: PopupWindow
        // create the popup window
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.dashboard_app_filter_popup_bg))

        // show the popup window
        popupWindow.showAsDropDown(currentRelativeLayout, 0, 0)
        popupWindow.setWindowLayoutMode(width, height)
        return popupWindow
    }

    private fun onClickForSearchMenuItem(){
        // This does nothing until a search layout has been attached to the fragment.
        searchLayoutInToolbar?.let {
            searchLayoutInToolbar!!.visibility = View.VISIBLE
            val searchView = searchLayoutInToolbar!!.findViewById<View>(R.id.custom_Search_Layout_Search_EditText) as EditText
            searchView.setText("")
            searchView.requestFocus()
            val imm = mActivity!!.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT)
            // Invalidating the menu makes the framework rebuild it, so the flag set here is seen
            // on the next pass.
            isMenuShouldShown = false
            mActivity!!.invalidateOptionsMenu()
            // The bottom bar is hidden only when the host is the dashboard activity.
            if (mActivity is ZohoCreatorDashBoardActivity) {
                (mActivity as ZohoCreatorDashBoardActivity).toggleBottomBarVisibility(false)
            }

        }
    }

    private fun onClickForFilterMenuItem(){
        val filterIntent  = Intent(mActivity!!,DashboardOptionsActivity::class.java)
        filterIntent.putExtra("LOAD_APPLICATION_FILTER_SCREEN",true)
        filterIntent.putExtra("Selected_Option",viewModel.currentAppsFilterId)
        filterIntent.putExtra("Selected_Workspace_Name",viewModel.listOfWorkSpaceMapInApplications[viewModel.currentAppsFilteredWorkSpaceId])
        // This expects the filter list to be loaded already; a null value throws here.
        filterIntent.putIntegerArrayListExtra("Available_Filters",ArrayList(viewModel.zcApplicationFilters.value!!))
        filterIntent.putStringArrayListExtra("WorkspaceNameList", ArrayList(viewModel.listOfWorkSpaceMapInApplications.values))
        // The result returns under request code 2003.
        startActivityForResult(filterIntent,2003)
    }



    companion object {
        private const val ACTION_BAR_ICON_WIDTH = 35
    }
}
