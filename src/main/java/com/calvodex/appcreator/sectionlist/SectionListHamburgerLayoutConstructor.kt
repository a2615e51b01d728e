/*
 * Builds and runs the drawer-style section list. It fills the drawer header, notification icon,
 * settings footer, offline entries area and component list from views already in the activity,
 * then swaps each chosen component's fragment into the fragment_place container. constructLayoutUI
 * must run before setOrRefreshData or loadComponent, because it assigns the lateinit list and
 * message views they use. internalConfigureToolbar assigns the title and badge views; until it
 * runs, title and badge updates are skipped. The sectionList field is shared by the drawer adapter
 * and by the fragment lookup in loadComponent, so both see the list from the last refresh.
 */
package com.calvodex.appcreator.sectionlist

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager

import com.calvodex.appcreator.ApplicationDashboardUtil
import com.calvodex.appcreator.DashboardOptionsActivity
import com.calvodex.appcreator.MobileUtil
import com.calvodex.appcreator.R
import com.calvodex.appcreator.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomLinearLayoutManager
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCAppViewModelStoreOwners
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel
import com.zoho.creator.ui.report.listreport.ListReportFragment

import java.util.Collections

/**
 * Drawer variant of SectionListLayoutConstructor. zcApp supplies the header title, the theme
 * colour and the scope used to get the environment layout's ViewModel.
 */
class SectionListHamburgerLayoutConstructor(activity: ZCBaseActivity,
                                            viewModel: ApplicationDashboardViewModel,
                                            private val zcApp: ZCApplication):
    SectionListLayoutConstructor(activity, viewModel) {

    /**
     * Assigned only in constructLayoutUI; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hamburgerListView: CustomRecyclerView
    /**
     * Nullable because it comes from findViewById, so every use goes through a safe call.
     */
    var mSlideHolder:DrawerLayout? = null

    /**
     * Both toolbar views stay null until internalConfigureToolbar runs, so the safe calls on them
     * do nothing before then.
     */
    private var actionBarTextView : ZCCustomTextView? = null
    private var actionBarNotificationTextView : ZCCustomTextView? = null
    /**
     * Assigned in constructLayoutUI. It is shown for an empty section list and hidden again by any
     * non-empty refresh or component load.
     */
    private lateinit var noComponentsAvailableTxtView: ZCCustomTextView

    override fun constructLayoutUI() {

        mSlideHolder = activity.findViewById(R.id.startup_drawer_layout)
        val headerLayout = activity.findViewById<RelativeLayout>(R.id.drawerHeaderLayout)
        val headerTextView = activity.findViewById<ZCCustomTextView>(R.id.drawerTitleTextview)
        headerTextView.text = zcApp.appName
        // Semi-transparent black scrim behind the open drawer
        mSlideHolder?.setScrimColor(0x4c000000)

        
        // The notification icon is hidden unless this check passes; tapping it opens
        // DashboardOptionsActivity on its notifications screen.
        if (isShowNotificationLayout(activity)) {
            val drawerNotificationListIcon = activity.findViewById<ZCCustomTextView>(R.id.drawerNotificationListIcon)
            drawerNotificationListIcon.visibility = View.VISIBLE
            // RippleDrawable needs API 21. The icon's current background becomes the ripple
            // content, and the oval ShapeDrawable is the mask, so the ripple stays inside a
            // circle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val formBGRippleDrawable = ShapeDrawable()
                formBGRippleDrawable.shape = OvalShape()
                formBGRippleDrawable.paint.color = Color.parseColor("#d6d6d6")
                drawerNotificationListIcon.background = RippleDrawable(ColorStateList.valueOf(Color.parseColor("#d6d6d6")),
                    drawerNotificationListIcon.background, formBGRippleDrawable)
            }

            drawerNotificationListIcon.setOnClickListener{
                val reminderNotificationIntent = Intent(activity, DashboardOptionsActivity::class.java)
                reminderNotificationIntent.putExtra("LOAD_SCREEN", DashboardOptionsActivity.LOAD_SCREEN_NOTIFICATIONS)
                reminderNotificationIntent.putExtra("FROM_COMPONENTS", true)
                activity.startActivity(reminderNotificationIntent)
            }
        }

        // Header colour follows connectivity only at build time. Later changes go through
        // onToggleOfflineAndOnlineSectionList, which makes the same choice between the theme
        // colour and black.
        if (ZCBaseUtil.isNetworkAvailable(activity)) {
            headerLayout.setBackgroundColor(activity.resources.getColor(ZCBaseUtil.getThemeColorId(zcApp.themeColor)))
        } else {
            headerLayout.setBackgroundColor(Color.BLACK)
        }

        val offlineEntriesLayout = activity.findViewById<RelativeLayout>(R.id.offline_entries_layout_hamburger)
        configureOfflineEntriesLayout(offlineEntriesLayout)

        if (isShowSettingsLayout(activity)) {
            val footerLayout = activity.findViewById<RelativeLayout>(R.id.footerLayout)
            footerLayout.visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                footerLayout.elevation = ZCBaseUtil.dpToPx(60, activity).toFloat()
            }
            val imageView = activity.findViewById<ZCCustomTextView>(R.id.settingsIconTextView)

            // Draws a new-feature marker at the top-right of the settings icon for as long as
            // isOfflineSetupFlowNotified returns false.
            if(!MobileUtil.isOfflineSetupFlowNotified(activity)) {
                imageView.setSupportForegroundDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        R.drawable.dashboard_settings_new_feature_notification_drawable
                    ),
                    Gravity.TOP or Gravity.RIGHT
                )
            }

            footerLayout.setOnClickListener{
                if(!MobileUtil.isOfflineSetupFlowNotified(activity)){
                    // The flag is checked again on each click. The marker is cleared 500 ms later,
                    // while the options screen is already opening.
                    imageView.postDelayed({imageView.setSupportForegroundDrawable(null, 0)}, 500)
                }
                val intent = Intent(activity, DashboardOptionsActivity::class.java)
                intent.putExtra("FROM_COMPONENTS", true)
                intent.putExtra("LOAD_SCREEN", DashboardOptionsActivity.LOAD_SCREEN_SETTINGS)
                activity.startActivity(intent)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Wraps whatever background the footer already has, so the ripple is added on top
                // of the existing look.
                footerLayout.background = ZCBaseUtil.getRippleDrawable(footerLayout.background)
            }
        }


        hamburgerListView = activity.findViewById(R.id.lstViewStratScreenHamburger)
        hamburgerListView.setLayoutManager(CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))

        noComponentsAvailableTxtView = activity.findViewById(R.id.textview_to_display_no_components_available)
        val navigationDrawerLayout = activity.findViewById<RelativeLayout>(R.id.navigationDrawerLayout)

        // setDrawerListener keeps a single listener, so this replaces any listener set earlier.
        // onDrawerSlide fires many times during one drag, and each call refreshes offline entries
        // while the offline layout is shown.
        mSlideHolder?.setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                if(isShowOfflineLayout(activity)) {
                    viewModel.updateOfflineEntry()
                }
            }

            override fun onDrawerOpened(drawerView: View) {
                // Raises the drawer content to the top of its parent's z-order, then asks the
                // DrawerLayout to lay out again after the reorder.
                navigationDrawerLayout.bringToFront()
                mSlideHolder?.requestLayout()
                // Open and close both re-check connectivity, so the mode matches the network state
                // at the moment the drawer settles.
                activity.toggleOfflineAndOnlineMode(false, ZCBaseUtil.isNetworkAvailable(activity))
                if(isShowOfflineLayout(activity)) {
                    viewModel.updateOfflineEntry()
                }
            }

            override fun onDrawerClosed(drawerView: View) {
                activity.toggleOfflineAndOnlineMode(false, ZCBaseUtil.isNetworkAvailable(activity))
                if(isShowOfflineLayout(activity)) {
                    viewModel.updateOfflineEntry()
                }
            }

            override fun onDrawerStateChanged(newState: Int) {

            }

        })

        val environmentConfigureLayout = activity.findViewById<EnvironmentConfigureLayout>(R.id.section_list_environment_configure_layout)
        // The ViewModel is scoped to this activity and zcApp through ZCAppViewModelStoreOwners.
        environmentConfigureLayout.setViewModel(activity,ZCAppViewModelStoreOwners.of(activity, zcApp).get(ZCAppViewModel::class.java))

    }
    /**
     * Looks the view up by the same id on every call instead of caching it.
     */
    override fun getEnvironmentConfigureLayout(): EnvironmentConfigureLayout {
        return activity.findViewById<EnvironmentConfigureLayout>(R.id.section_list_environment_configure_layout)
    }

    /**
     * Sets the title to the loaded component's name, or "" when none is loaded. It then wires the
     * hamburger button and always returns true.
     */
    override fun internalConfigureToolbar(toolbar: CustomSupportToolbar): Boolean {
        ZCBaseUtil.setTitleBarFromTheme(activity, getMToolbar(), 0,viewModel.getLoadedComponentReference()?.componentName ?: "")

        actionBarTextView = getMToolbar()?.findViewById(R.id.actionBarTitle)

        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.startup_drawer_layout)
        val navigationLayout = toolbar.findViewById<LinearLayout>(R.id.navigationLayout)
        val navigationTextView = toolbar.findViewById<ZCCustomTextView>(R.id.navigationIcon)
        navigationLayout.visibility = View.VISIBLE
        val themeColor = ZCBaseUtil.getThemeColor(zcApp.themeColor, activity)

        // A theme value starting with '#' is parsed as a colour, so "#FFFFFF" gives white. Any
        // other value falls back to the app theme colour.
        val menuIconColor = if(ZCTheme.menuIconColor.startsWith("#")){
            Color.parseColor(ZCTheme.menuIconColor)
        }else{
            themeColor
        }

        actionBarNotificationTextView = toolbar.findViewById(R.id.navigationNotificationTextView)

        navigationTextView.text = activity.resources.getString(R.string.icon_humberger)
        navigationTextView.setTextColor(menuIconColor)

        // Opening from this button also dismisses a list report's snackbar, which swipe-opening
        // does not do. It then hides the soft keyboard for whichever view has focus.
        navigationLayout.setOnClickListener {
            drawerLayout.openDrawer(Gravity.START)
            actionsToExecuteWhenDrawerOpened()
            if (activity.currentFocus != null) {
                val inputMethod = activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethod.hideSoftInputFromWindow(
                    activity.currentFocus!!.windowToken,
                    0
                )
            }
        }

        return true
    }

    /**
     * Starts empty and is replaced by each setOrRefreshData call. A new adapter is built from it,
     * and loadComponent resolves fragments against it.
     */
    private var sectionList: List<ZCSection> = Collections.emptyList()

    /**
     * The first call creates and attaches the adapter. Later calls hand the new list to the
     * existing adapter and redraw every row.
     */
    override fun setOrRefreshData(sectionList: List<ZCSection>, hasMorePages: Boolean) {
        this.sectionList = sectionList

        // The safe cast gives null when no adapter is attached yet or the attached one is another
        // type; in both cases a fresh adapter replaces it.
        var adapter = hamburgerListView.adapter as? HamburgerListAdapterKt

        if(adapter == null){
            adapter = getAdapterForHamburgerDrawer()
            hamburgerListView.adapter = adapter
        }else{
            adapter.sectionList = sectionList
            adapter.notifyDataSetChanged()
        }

        // With no sections, the shown fragment is removed and the title falls back to the app
        // name. The empty message appears, and the selection is cleared by passing "" as the link
        // name.
        if (sectionList.isEmpty()){
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_place)
            if(fragment!=null){
                val fm = activity.supportFragmentManager
                val fragmentTransaction = fm.beginTransaction()
                fragmentTransaction.remove(fragment)
                fragmentTransaction.commit()
            }
            actionBarTextView?.text = zcApp.appName
            noComponentsAvailableTxtView.text = activity.resources.getString(R.string.sectionlist_nocomponents)
            noComponentsAvailableTxtView.visibility = View.VISIBLE
            adapter.setSelectedComponentLinkName("")
            adapter.notifyDataSetChanged()
        }else{
            noComponentsAvailableTxtView.visibility = View.GONE
        }
    }

    /**
     * Builds the adapter on the current sectionList. Tapping a section only closes the drawer.
     * Tapping a component closes it and loads the component with isInitialLoad false, so its
     * fragment is always replaced.
     */
    private fun getAdapterForHamburgerDrawer(): HamburgerListAdapterKt {
        val adapter = HamburgerListAdapterKt(activity,sectionList)
        adapter.setOnItemClickListener(object : HamburgerListAdapterKt.OnItemClickListener{
            override fun onSectionClick(section: ZCSection) {
                // Handler() binds to the calling thread's looper, so the drawer closes after the
                // click dispatch has returned.
                Handler().post {
                    mSlideHolder?.closeDrawer(Gravity.START)
                }
            }

            override fun onItemClick(section: ZCSection, component: ZCComponent) {
                Handler().post {
                    mSlideHolder?.closeDrawer(Gravity.START)
                }
                loadComponent(component,false)
            }
        })
        return adapter
    }

    /**
     * isSameComp is computed from the loaded reference read before onOpeningComponent runs. The
     * title and drawer selection update immediately; the fragment swap is deferred.
     */
    override fun loadComponent(zcComponent: ZCComponent, isInitialLoad: Boolean) {
        val loadedComp = viewModel.getLoadedComponentReference()
        val isSameComp = loadedComp?.componentLinkName == zcComponent.componentLinkName

        noComponentsAvailableTxtView.visibility = View.GONE

        resetActionBarTitle()

        actionBarTextView?.text = zcComponent.componentName
        viewModel.onOpeningComponent(zcComponent, true)
        val adapter = hamburgerListView.adapter as? HamburgerListAdapterKt
        adapter?.setSelectedComponentLinkName(zcComponent.componentLinkName)
        adapter?.notifyDataSetChanged()

        // Posted to the main looper, so the transaction runs after this call returns. If no
        // fragment maps to the component, the old fragment stays even though the title and
        // selection have already changed.
        Handler(Looper.getMainLooper()).post{
            val fragmentToLoad = ApplicationDashboardUtil.getFragmentForComponent(sectionList,zcComponent,null,false)
            if (fragmentToLoad == null) {
                return@post
            }

            val existingFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_place)

            // Skips only a repeated initial load. For example, if an initial load names the
            // component already open and a fragment is showing, nothing is replaced; any
            // non-initial load replaces the fragment.
            if (isInitialLoad && isSameComp && existingFragment != null){
                return@post
            }

            val fragmentTransaction: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fragment_place, fragmentToLoad)
            // Lets the replace go ahead even after the activity has saved its state, at the cost
            // of that change being lost on restore.
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * A null model hides the badge. Otherwise it shows the record count on a failed or offline
     * background, so recordsCount 3 with isFailedEntries gives "3" on the failed background.
     */
    override fun onOfflineEntryDataUpdate(model: ApplicationDashboardViewModel.OfflineEntryDataModel?) {
        actionBarNotificationTextView?.let { actionBarNotificationTextView ->
            if(model != null) {
                actionBarNotificationTextView.visibility = View.VISIBLE
                if (model.isFailedEntries) {
                    actionBarNotificationTextView.background =
                        ContextCompat.getDrawable(activity, R.drawable.bg_falied_entries_batch_icon)
                } else {
                    actionBarNotificationTextView.background =
                        ContextCompat.getDrawable(activity, R.drawable.bg_offline_batch_icon)
                }
                actionBarNotificationTextView.text = model.recordsCount.toString()
            } else {
                actionBarNotificationTextView.visibility = View.GONE
            }
        }
    }

    /**
     * Returns true when the press is consumed. The checks run in order: an open drawer, then a
     * return to the initial component, then delegation to the current fragment.
     */
    override fun interceptBackPress(): Boolean {
        val currentFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_place)
        if (mSlideHolder?.isDrawerOpen(Gravity.START) == true) {
            if (activity.currentFocus != null) {
                val inputMethod = activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethod.hideSoftInputFromWindow(
                    activity.currentFocus!!.windowToken,
                    0
                )
            }
            // A ListReportFragment is given the drawer to handle the press itself. Any other
            // fragment has the drawer closed after a 150 ms delay.
            if (currentFragment is ListReportFragment){
                currentFragment.interceptBackPressed(mSlideHolder)
            }else{
                Handler().postDelayed( { mSlideHolder?.closeDrawer(Gravity.START) },150)
            }
            return true
        } else {
            val initialCompo = viewModel.getToLoadInitialComponent()
            val loadedComp = viewModel.getLoadedComponentReference()
            // All conditions must hold. For example, if the initial component is "home" and
            // "orders" is loaded, "home" is reopened and the press is consumed instead of exiting.
            if (viewModel.shouldNavigateToFirstComponentBeforeExit && initialCompo != null && loadedComp != null && initialCompo.componentLinkName != loadedComp.componentLinkName) {
                loadComponent(initialCompo, false)
                return true
            }
            // Only a ZCFragment decides for itself; any other fragment, or none at all, lets the
            // press through.
            return if (currentFragment is ZCFragment) {
                currentFragment.interceptBackPressed()
            } else {
                false
            }
        }
    }

    /**
     * The superclass handling runs first; this override then recolours the drawer header with the
     * theme colour when online and black when offline.
     */
    override fun onToggleOfflineAndOnlineSectionList(isOnline: Boolean) {
        super.onToggleOfflineAndOnlineSectionList(isOnline)

        val headerLayout = activity.findViewById<RelativeLayout>(R.id.drawerHeaderLayout)
        if (isOnline) {
            headerLayout.setBackgroundColor(ContextCompat.getColor(activity, ZCBaseUtil.getThemeColorId(zcApp.themeColor)))
        } else {
            headerLayout.setBackgroundColor(Color.BLACK)
        }
    }

    /**
     * Only a ListReportFragment is affected. This runs from the toolbar button's click path only,
     * not from onDrawerOpened.
     */
    private fun actionsToExecuteWhenDrawerOpened(){
        val currentFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_place)
        if (currentFragment is ListReportFragment){
            currentFragment.dismissSnackBar()
        }
    }


}
