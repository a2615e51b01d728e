/*
 * Runs the main dashboard screen. It shows the user's applications in a grid and lets the user
 * search, filter, switch workspace, pin an app to the launcher and open an app's section list.
 * Data comes from an activity-scoped DashboardViewModel whose LiveData is observed in
 * registerObservers, and user actions call back into that view model's fetch, search and filter
 * methods. Async work reports through action IDs on AsyncProperties, which decide when the menu,
 * toolbar title and pull-to-refresh are disabled and restored. A background refresh thread, the
 * loading-text thread and the live fragment are kept in the companion object, so they are shared
 * across instances and cleared in onDestroy.
 */
package com.calvodex.appcreator

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.appcreator.dashboard.WorkSpaceListAdapter
import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt
import com.calvodex.appcreator.viewmodel.DashboardViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.cache.CacheManager
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.SearchUIClientHelperImpl
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCommonCoroutineCallbackHandling
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper
import com.zoho.creator.ui.report.base.FileDownloadService
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import org.askerov.dynamicgrid.DynamicGridView

/**
 * Fragment hosted by a ZCBaseActivity whose toolbar it borrows. It adds a search layout and click
 * listeners to that toolbar in onCreateView and removes them in onDestroyView, because the toolbar
 * outlives the fragment's own view.
 */
class CreatorDashboardFragment : ZCFragment() {

    /**
     * This member holds the hosting activity.
     */
    var mActivity: ZCBaseActivity? = null

    /**
     * This member refers to the toolbar.
     */
    private var customToolbar: Toolbar? = null

    /**
     * This member holds the title layout of the toolbar.
     */
    private var customToolbarTitleLayout: RelativeLayout? = null
    /**
     * Scale-up animation built from the tapped grid cell in checkAndLoadSectionList. The
     * sectionListLoaded observer passes it to startActivity, and falls back to a plain start while
     * it is still null.
     */
    private var activityOptionsCompat: ActivityOptionsCompat? = null

    /**
     * This member holds the title of the toolbar.
     */
    var actionBarTitleTextView: ZCCustomTextView? = null

    /**
     * Member refers to the dashboard fragment view.
     */
    private var fragmentView: View? = null
    /**
     * Assigned in onCreateView and read by the grid scroll listener, disableActions, enableActions
     * and the async callbacks, so none of those may run before the view is created.
     */
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Taken from the "LOAD_APPS_FROM_CACHE" argument and used to pick cache or network for the
     * first list load. enableActions sets it back to false after any async action finishes, and
     * addEventForDontKeepActivitiesIfRequired only records its event while it is false.
     */
    var isLoadAppsListFromCache = false
    /**
     * Taken from the "DISABLE_PULL_TO_REFRESH" argument. Every place that re-enables the swipe
     * layout checks this first, so the layout stays disabled for the fragment's whole life.
     */
    private var disablePullToRefresh = false
    /**
     * Bound in onCreateView. Its column count is 3 in portrait and 5 in landscape, set from the
     * adapter at creation and again in onResume and onConfigurationChanged.
     */
    lateinit var gridView: TouchyGridView
    lateinit var noAppsTextView: ZCCustomTextView
    /**
     * Created on the first non-empty app list and reused for later lists through set() and
     * notifyDataSetChanged(). Tap and long-click handlers dereference it with !!, which only holds
     * once a list has been shown.
     */
    private var zohoCreatorDashBoardAdapter: ZohoCreatorDashBoardAdapter? = null
    /**
     * Cleared while an async action with ID 4 is loading. It becomes true when that action ends,
     * or on the first-load paths in doFirstLoadCasesOnly and onError. onResume reads it through
     * canShowAppUpdateAlert.
     */
    private var showAppUpdateAlert = false

    /**
     * This member holds the search layout in the toolbar.
     */
    var searchLayoutInToolbar: FrameLayout? = null
    /**
     * The search field inside the toolbar search layout, created in constructLayoutForToolbar.
     * checkAndLoadSectionList checks its focus to decide whether to hide the keyboard first.
     */
    var searchEditText: EditText? = null
    /**
     * Hidden whenever a non-empty app list is shown. The empty-list branch does not touch it.
     */
    private var welcomeLayout: RelativeLayout? = null
    /**
     * Banner for offline or failed entries. Its visibility and text come from
     * showLayoutForOfflineOrFailedEntriesIfEntryExists, and tapping it opens
     * DashboardOptionsActivity at the offline position.
     */
    private var offlineEntriesCountLayout: RelativeLayout? = null
    private var offlineEntriesCountTextView: ZCCustomTextView? = null
    /**
     * Set in onCreateOptionsMenu only when the user may install gallery apps. onPrepareOptionsMenu
     * then needs it together with isMenuShouldShown to show the create-app item.
     */
    private var isUserHaveInstallGalleryAppPermission = false
    /**
     * Maps filter ids to display labels. The ids are 1, 2, 3, 4 and 6; there is no entry for 5.
     */
    private var zcApplicationFiltersHashMap = HashMap<Int, String>()

    /**
     * Icon cache handed to the dashboard adapter on creation. It lives as long as the fragment, so
     * icons survive list replacements.
     */
    private val iconsMap = HashMap<String, Bitmap>()
    /**
     * Remembers whether pull-to-refresh was allowed before an async task disabled it. The scroll
     * listener keeps it current while a refresh spins, and enableActions restores the swipe layout
     * from it.
     */
    private var isSwipeRefreshLayoutEnabledBeforeAsyncTask = true
    /**
     * Set to false while the toolbar search layout is open, which hides every menu item in
     * onPrepareOptionsMenu. onDestroyView sets it back to true when it closes an open search.
     */
    private var isMenuShouldShown = true
    /**
     * Mirrors whether an async action is running. onPrepareOptionsMenu applies it to each item
     * and, recursively, to its custom action view.
     */
    private var isMenuItemEnabled = true
    /**
     * Activity-scoped, so a recreated fragment finds the app list, filters and search string it
     * had before.
     */
    lateinit var viewModel:DashboardViewModel

    /**
     * Reads the user, load flags and background-refresh state before any view exists. The view
     * model must be obtained here because onCreateView and registerObservers use it at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mActivity = activity as ZCBaseActivity
        // Scoped to the activity rather than the fragment, so the state survives fragment
        // recreation as long as the activity does.
        viewModel = ViewModelProviders.of(mActivity!!).get(DashboardViewModel::class.java)
        // Filter labels are resolved once per fragment instance, in the current locale.
        zcApplicationFiltersHashMap[1] =
                getString(R.string.creatordashboard_label_allmyapplications)
        zcApplicationFiltersHashMap[2] =
                getString(R.string.creatordashboard_label_ownedbyme)
        zcApplicationFiltersHashMap[3] =
                getString(R.string.creatordashboard_label_sharedwithme)
        zcApplicationFiltersHashMap[4] =
                getString(R.string.creatordashboard_label_sharedwithmygroupes)
        zcApplicationFiltersHashMap[6] =
                getString(R.string.creatordashboard_label_createdbyme)

        // A user passed in the launching intent takes priority over the one kept in the framework.
        val bundleFromActivity = mActivity!!.intent.extras
        if (bundleFromActivity != null) {
            if (bundleFromActivity.containsKey("ZOHOUSER")) {
                viewModel.zohoUser.value = bundleFromActivity.get("ZOHOUSER") as ZOHOUser
            }
        }
        // Falls back to the view model's own value when the extra is absent, so a recreated
        // fragment keeps the state it already had.
        viewModel.isInitialAppListRefreshed = mActivity!!.intent.getBooleanExtra(
            "isAppListFetched", viewModel.isInitialAppListRefreshed
        )
        // Only when no user came from the intent or the view model. Any exception is printed and
        // the user stays null, so the later ?. calls on zohoUser.value then do nothing.
        if (viewModel.zohoUser.value == null) {
            try {
                viewModel.zohoUser.value = ZOHOCreator.getZohoUser(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Published in the companion so other code can reach the live fragment. onDestroy sets it
        // back to null.
        fragmentInstance = this
        // Arguments are optional. Without them both flags keep their false defaults.
        if (arguments != null) {
            isLoadAppsListFromCache = arguments!!.getBoolean("LOAD_APPS_FROM_CACHE")
            disablePullToRefresh = arguments!!.getBoolean("DISABLE_PULL_TO_REFRESH")
        }
        val appBackgroundRefreshThread = appBackgroundRefreshThread
        // A refresh counts as running only when the screen was not reached straight from splash or
        // login and an earlier thread still reports itself running. For example, after rotation
        // mid-refresh this is true, so enableActions leaves the swipe layout alone.
        isBackgroundAppRefreshRunning = !(MobileUtil.isFromSplash() ||
                MobileUtil.isFromLogin()) &&
                appBackgroundRefreshThread != null &&
                appBackgroundRefreshThread.isAppBackgroundRefreshThreadRunning
    }

    /**
     * Only stores the flag. The caller must invalidate the options menu for the change to show.
     */
    fun setMenuShouldShown(isMenuShouldShown: Boolean) {
        this.isMenuShouldShown = isMenuShouldShown
    }

    /**
     * Inflates the grid screen, wires the toolbar, pull-to-refresh and scroll handling, registers
     * observers, and then starts the first load. A root-device dialog or an SSL consent screen can
     * come first.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_zoho_creator_dashboard, container, false)
        // The toolbar belongs to the activity, so constructLayoutForToolbar edits shared views
        // that onDestroyView must later reset.
        customToolbar = mActivity!!.findViewById<View>(R.id.activityToolBar) as Toolbar?
        constructLayoutForToolbar(customToolbar)
        swipeRefreshLayout = view.findViewById<View>(R.id.creatorDashboard_SwipeRefreshLayout) as SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                mActivity!!,
                R.color.default_creator_theme_color
            )
        )
        // A manual pull stops a background refresh first, interrupting the thread and hiding its
        // loading bar, and then starts a network fetch.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                val appBackgroundRefreshThread = appBackgroundRefreshThread
                if (appBackgroundRefreshThread != null && appBackgroundRefreshThread.isAppBackgroundRefreshThreadRunning) {
                    appBackgroundRefreshThread.interrupt()
                    stopAppRefresh()
                }
                pullToRefreshAction()
            }
        })
        noAppsTextView = view.findViewById<View>(R.id.creator_Dashboard_No_Apps_TextView) as ZCCustomTextView
        welcomeLayout = view.findViewById<View>(R.id.creatorDashBoard_Welcome_Layout) as RelativeLayout
        offlineEntriesCountLayout = view.findViewById<View>(R.id.creatorDashboard_OfflineEntriesCountLayout) as RelativeLayout
        offlineEntriesCountTextView = view.findViewById<View>(R.id.creatorDashboard_OfflineEntriesCountLayout_TextView) as ZCCustomTextView
        // Opens DashboardOptionsActivity at the offline position. The user is passed as a
        // parcelable bundle, like the section-list launch does.
        offlineEntriesCountLayout!!.setOnClickListener {
            val optionsIntent = Intent(
                mActivity,
                DashboardOptionsActivity::class.java
            )
            optionsIntent.putExtra("POSITION", DashboardOptionsActivity.POSITION_OFFLINE)
            val bundleToPass = Bundle()
            bundleToPass.putParcelable("ZOHOUSER", viewModel.zohoUser.value)
            optionsIntent.putExtras(
                bundleToPass
            )
            optionsIntent.putExtra(
                "LOAD_SCREEN",
                DashboardOptionsActivity.LOAD_SCREEN_OPTIONS
            )
            startActivity(optionsIntent)
        }

        gridView = view.findViewById<View>(R.id.gridView1) as TouchyGridView
        // Enables the swipe layout only while the grid is at its very top, so pulling down
        // mid-list scrolls instead of refreshing.
        gridView.setOnScrollListener(object : AbsListView.OnScrollListener {
            // Pull-to-refresh is only allowed while the grid is scrolled to its top
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

                if (view.firstVisiblePosition == 0) {
                    // A negative top on the first child means the first row is partly scrolled
                    // off. For example, top = -12 disables refresh even though item 0 is still
                    // visible.
                    val topPosition = if (view.childCount == 0) 0 else view.getChildAt(0).top
                    // While a refresh spins the enabled state is left untouched and only
                    // remembered. enableActions applies it once the refresh ends.
                    if (swipeRefreshLayout.isRefreshing) {
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = topPosition >= 0
                    } else {
                        swipeRefreshLayout.isEnabled = !disablePullToRefresh && topPosition >= 0
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
                    }
                } else {
                    if (swipeRefreshLayout.isRefreshing) {
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = false
                    } else {
                        swipeRefreshLayout.isEnabled = false
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
                    }
                }
            }
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
        })
        // Must be set before registerObservers, which dereferences fragmentView with !!.
        fragmentView = view
        registerObservers()

        // Runs after registerObservers, so the long-click listener exists before any list reaches
        // the grid.
        initViews()
        // The earlier wiring may have enabled the swipe layout; this check wins over it.
        if (disablePullToRefresh) {
            swipeRefreshLayout.isEnabled = false
        }
        // When the rooted-device dialog is shown, its callback starts the list load, so returning
        // here avoids loading twice.
        val isDialogShown = MobileUtil.checkDeviceRootedIfRequired(mActivity) &&
            MobileUtil.showAlertDialogForRootedDevice(mActivity) { retainInstanceDuringLoadIfRequired() }
        if (isDialogShown) {
            return view
        }
        // Starts the first app list load when the view model has none yet.
        retainInstanceDuringLoadIfRequired()
        // Request code 2004 comes back in onActivityResult, where a cancelled consent finishes the
        // activity.
        if (ZOHOCreator.showConsentForInvalidSSLCertificateForDomain(
                mActivity!!,
                this,
                ZCBaseUtil.getCreatorServerDomainWithPrefix(),
                2004
            )
        ) {
            // Removes the transition animation so the consent screen appears without one.
            mActivity!!.overridePendingTransition(0, 0)
        }
        return view
    }

    /**
     * Loads the list only when the view model has none. A fragment recreated with the same
     * activity reuses the list it already has. Cache or network depends on
     * isLoadAppsListFromCache, and both use the current workspace.
     */
    private fun retainInstanceDuringLoadIfRequired() {
        if(viewModel.dashboardAppList.value == null){
            // Default async properties. Their action ID decides how the shared callbacks in
            // registerObservers react.
            val properties = asyncProperties(viewModel) {
            }
            if (isLoadAppsListFromCache) {
                viewModel.fetchApplicationListFromCacheIfAvailable(
                    viewModel.currentWorkSpace, properties)
            } else {
                viewModel.fetchApplicationListFromNetwork(
                    viewModel.currentWorkSpace, properties)
            }
        }
    }

    /**
     * Splits the app's language code on "_". The first part goes to the translation event as the
     * language, and the second, when present, replaces the default. For example, "fr_CA" gives
     * lang "fr" and appSectionLangName "CA". A bare "de" keeps Locale.US.language ("en") and logs
     * analytics event 8010 with the raw code.
     */
    private fun doWorkForTranslationAfterFetchingSectionList(application: ZCApplication) {

        var appSectionLangName = Locale.US.language
        val langType = MobileUtil.getLanguageCode(application, appSectionLangName, mActivity)
        val langTypeAfterSplit = langType.split("_").toTypedArray()
        val lang = langTypeAfterSplit[0]
        if (langTypeAfterSplit.size >= 2) {
            appSectionLangName = langTypeAfterSplit[1]
        } else {
            val dataMap = HashMap<String, String>(3)
            dataMap["Error Occurred Place"] = "Translation"
            dataMap["LangType"] = langType
            dataMap["DefaultAppLang"] = Locale.US.language
            ZOHOCreator.addJAnalyticsEvent(8010, dataMap)
        }
        val sAppLinkName = application.appLinkName
        val sAppOwner = application.appOwner
        MobileUtil.addTranslationEvent(
            mActivity,
            appSectionLangName,
            lang,
            sAppLinkName,
            sAppOwner
        )
        // The language switch comes before the search-operator map is rebuilt, so the map's labels
        // use the new language.
        MobileUtil.changeLang(appSectionLangName, mActivity, application)
        ZCBaseUtil.recreateSearchOperatorMap(mActivity)
    }

    /**
     * Resizes the shared async progress dialog for the gallery-install loader. It returns quietly
     * if the dialog, its views or the context are missing, and any throwable is reported to
     * analytics event 12006 instead of propagating.
     */
    private fun showProgressBarForInstallingGalleryApplication() {

        try {
            val appLoaderLayout = ZCBaseUtil.getAsyncTaskProgressBar() ?: return
            val loaderRelativeLayout = appLoaderLayout.findViewById(R.id.relLayoutActionLoader) as RelativeLayout?
            val progressBarTextView = appLoaderLayout.findViewById(R.id.textViewLoadingProgressBar) as ZCCustomTextView?
            val context = context ?: return
            if (loaderRelativeLayout == null || progressBarTextView == null) {
                return
            }
            // Sizes are in dp converted by density. At density 2.0 the minimum height is 260 px
            // and both widths are 540 px.
            loaderRelativeLayout.minimumHeight = (130 * context.resources.displayMetrics.density).toInt()

            var marginlayoutParams: ViewGroup.MarginLayoutParams = loaderRelativeLayout.layoutParams as ViewGroup.MarginLayoutParams
            marginlayoutParams.width = (270 * context.resources.displayMetrics.density).toInt()
            loaderRelativeLayout.layoutParams = marginlayoutParams

            marginlayoutParams = progressBarTextView.layoutParams as ViewGroup.MarginLayoutParams
            marginlayoutParams.topMargin = (5 * context.resources.displayMetrics.density).toInt()

            // The dialog window is resized as well as the inner layout, or the window would keep
            // its default width around the narrower content.
            val windowRef = appLoaderLayout.window!!
            val layoutParams = windowRef.attributes
            layoutParams.width = (270 * context.resources.displayMetrics.density).toInt()
            windowRef.attributes = layoutParams
        } catch (th: Throwable) {
            th.printStackTrace()
            val eventProperties = HashMap<String, String>(3)
            eventProperties["Error Occurred Place"] = "Gallery app install loader"
            eventProperties["Error Message"] = th.message ?: ""
            eventProperties["Module"] = "Dashboard"
            ZOHOCreator.addJAnalyticsEvent(12006, eventProperties)
        }

    }

    /**
     * Drag events are only logged. Long-press goes to the same pin-to-launcher handler that the
     * adapter's own long-click uses.
     */
    private fun initViews() {
        gridView.setOnDragListener(object : DynamicGridView.OnDragListener {
            override fun onDragStarted(position: Int) {
                Log.d("1", "drag started at position $position -- ${gridView.getChildAt(position)}")
            }

            override fun onDragPositionsChanged(oldPosition: Int, newPosition: Int) {
                val logMessage = String.format("drag item position changed from %d to %d", oldPosition, newPosition)
                Log.d("2", logMessage)
            }
        });
        gridView.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                return gridItemLongClickAction(parent!!, position)
            }

        }
    }

    /**
     * Builds a 72 dp square launcher icon filled with the app's theme color, draws the app's font
     * glyph on it in white, and asks the launcher to pin it. It returns true in every case, so the
     * long press is always consumed, even when the launcher cannot pin shortcuts.
     */
    private fun gridItemLongClickAction(v: View, position: Int): Boolean {

        val zcApplication = (zohoCreatorDashBoardAdapter!!.getItem(position))
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(mActivity!!)) {
            return true
        }
        val iconSize = (72 * mActivity!!.resources.displayMetrics.density).toInt()
        val mutableBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444)
        mutableBitmap.eraseColor(ZCBaseUtil.getThemeColor(zcApplication!!.themeColorFromResponse, mActivity))
        val canvas = Canvas(mutableBitmap)
        var iconName = zcApplication.appIconText
        var iconTextSize = 12
        // For icon type 1 the icon text names a string resource: hyphens become underscores, so
        // "app-home" is looked up as "app_home". A found glyph is drawn at size 22; otherwise the
        // raw text is drawn at 12.
        if (zcApplication.appIconType == 1) {
            val iconResourceId = iconName!!.replace("-", "_")
            val id = mActivity!!.resources.getIdentifier(iconResourceId, "string", mActivity!!.packageName)
            // getIdentifier returns 0 when no such resource exists, which leaves iconName and the
            // size unchanged.
            if (id != 0) {
                try {
                    iconName = mActivity!!.resources.getString(id)
                    iconTextSize = 22
                } catch (ignored: Exception) {
                    Log.e("Dashboard screen", "App icon resource not found")
                }
            }
        }
        val icon = FontIconDrawable(mActivity, "zc-app-brand-icons.ttf", iconName, iconTextSize, Color.WHITE)
        icon.setBounds(0, 0, iconSize, iconSize)
        icon.draw(canvas)
        AppShortcutsUtil.pinApplicationToLauncher(mActivity, zcApplication, mutableBitmap, v)
        return true
    }

    /**
     * Handles a tap on an app cell. It hides the keyboard if search has focus, then asks the view
     * model for the section list online, or offline when the app's cached metadata allows it. The
     * result comes back through the sectionListLoaded observer.
     */
    private fun checkAndLoadSectionList(appView: View, position: Int) {
        if (searchEditText != null && searchEditText!!.hasFocus()) {

            val inputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(searchEditText?.windowToken, 0)

            val bottomBarLayout = mActivity!!.findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Layout)
            // Bring the bottom bar back once the keyboard has gone
            Handler().postDelayed({
                if (bottomBarLayout != null) {
                    bottomBarLayout.visibility = View.VISIBLE
                }
            }, 300)
        }
        val zcApplication = (zohoCreatorDashBoardAdapter!!.getItem(position))
        when {
            // A tap on an app that has an installation task id does nothing.
            zcApplication.installationTaskId != null -> {
            }
            else -> {
                val appLinkname = zcApplication.appLinkName!!
                val appOwner = zcApplication.appOwner!!
                // Set before the fetch, because the 4590 error path reads
                // ZOHOCreator.currentApplication.
                ZOHOCreator.setCurrentApplication(zcApplication)
                // Scales up from the centre of the tapped cell. For a 300×200 cell the animation
                // starts at (150, 100).
                activityOptionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(appView, appView.getWidth() / 2,
                        appView.getHeight() / 2,
                        0, 0)

                val sectionListParams = viewModel.asyncProperties<Any?> {
                    // The section list fetch runs on the IO dispatcher.
                    asyncDispatcher = Dispatchers.IO
                }
                // A saved per-app language is applied before fetching, so the section list comes
                // back in that language.
                val selectedLanguageForApp = MobileUtil.getUserSelectedLanguageFromSharedPreferences(mActivity, zcApplication)
                if (selectedLanguageForApp != null) {
                    ZOHOCreator.setSelectedLanguageForApplication(appLinkname, appOwner, selectedLanguageForApp)
                }
                when {
                    // Online always fetches fresh. Offline needs both the cached section metadata
                    // file and offline support, or a no-network alert is shown and nothing loads.
                    ZCBaseUtil.isNetworkAvailable(mActivity) -> {
                        viewModel.fetchSectionList(zcApplication, false, sectionListParams)
                    }
                    !ZCFileUtil.isSectionListMetaFileExists(appOwner, appLinkname) || !zcApplication.isOfflineSupported() -> {
                        ZCBaseUtil.showAlertDialog(mActivity, resources.getString(R.string.commonerror_nonetwork), "")
                    }
                    else -> {
                        viewModel.fetchSectionList(zcApplication, true, sectionListParams)
                    }
                }
            }
        }
    }

    /**
     * Connects every view model stream to the UI and handles the shared async callbacks by action
     * ID. It must run after fragmentView is set and before the first load starts, or the first
     * emissions are missed.
     */
    private fun registerObservers() {
        SplashScreen.initViewModel(
            mActivity!!,
            viewModel,
            fragmentView!!,
            object : ZCCommonCoroutineCallbackHandling {
                // Every action except ID 1 disables the menu, title and pull-to-refresh. ID 2 also
                // resizes the loader for the gallery install, and ID 4 holds back the app update
                // alert while it runs.
                override fun onLoading(properties: AsyncProperties) {
                    if (properties.getActionID() != 1) {
                        disableActions()
                    }
                    if (properties.getActionID() == 2) {
                        showProgressBarForInstallingGalleryApplication()
                    }
                    if (properties.getActionID() == 4) {
                        showAppUpdateAlert = false
                    }
                }

                // Success and error both re-enable actions and stop the spinner, so a
                // pull-to-refresh never stays stuck spinning.
                override fun onSuccess(properties: AsyncProperties) {
                    enableActions()
                    swipeRefreshLayout.isRefreshing = false
                    if (properties.getActionID() == 4) {
                        showAppUpdateAlert = true
                    }
                }

                override fun onError(properties: AsyncProperties, e: ZCException?) {
                    enableActions()
                    swipeRefreshLayout.isRefreshing = false
                    if (properties.getActionID() == 4) {
                        showAppUpdateAlert = true
                    }
                    // Action ID 5 also hides the bottom loading bar when it fails.
                    if (properties.getActionID() == 5) {
                        dismissLoadingBar()
                    }
                    // If the app list refresh fails during the initial load, still show any pending app update alert
                    if (!viewModel.isInitialLoadingDone &&
                        properties.getActionID() == 3
                    ) {
                        showAppUpdateAlert = true
                        showPendingAppUpdateAlertIfAny()
                    }
                }
            })

        // Every new list goes to the grid. Until the view model marks the initial refresh done,
        // the list is also refreshed in the background, unless a thread is already doing that, in
        // which case only the loading bar is hidden.
        viewModel.dashboardAppList.observe(viewLifecycleOwner) { appList: List<ZCApplication> ->
            setAdapterForZohoBoxApps(appList)
            // Refresh the app list to update the latest status in cache
            // App list will be refreshed from the API result if refresh thread is running in background
            if (!viewModel.isInitialAppListRefreshed) {
                if (appBackgroundRefreshThread != null && appBackgroundRefreshThread!!.isAppBackgroundRefreshThreadRunning) {
                    dismissLoadingBar()
                } else {
                    refreshAppList()
                }
            }
            // Once the initial refresh has been recorded, a leftover running flag only hides the
            // loading bar; no new thread is started.
            if (viewModel.isInitialAppListRefreshed && isBackgroundAppRefreshRunning()) {
                dismissLoadingBar()
            }
            // Runs on every emission, but does its work only once per view model.
            doFirstLoadCasesOnly()
        }

        // One-shot event. An error with API status 4590 opens the not-accessible screen, other
        // errors get the default error layout, and success applies translation and opens the app's
        // section screen.
        observerEvent(
            viewModel.sectionListLoaded,
            viewLifecycleOwner
        ) { resource: Resource<ZCApplication>? ->
            if (resource != null) {
                val zcapplication: ZCApplication
                if (resource.status == ResourceStatus.ERROR) {
                    val zcException = resource.zcException
                    if (zcException!!.apiStatusCode == 4590) {
                        val intent = Intent(mActivity, ApplicationNotAccessibleErrorScreenActivity::class.java)
                        intent.apply {
                            putExtra("ZC_APPLICATION", ZOHOCreator.currentApplication)
                        }
                        startActivity(intent)
                    } else {
                        ZCBaseUtilKt.doDefaultHandlingForError(
                            mActivity!!,
                            fragmentView!!,
                            resource.zcException!!,
                            fragmentView!!.findViewById<RelativeLayout>(R.id.networkerrorlayout),
                            resource.asyncProperties
                        )
                    }
                } else {
                    zcapplication = resource.data!!
                    doWorkForTranslationAfterFetchingSectionList(zcapplication)
                    // The section list is copied into the framework before the next screen starts.
                    ZOHOCreator.currentSectionList = viewModel.currentSectionList
                    // The layout type is set to 1 before the launch.
                    ZCTheme.setLayoutType(1)
                    // The extras tell the next screen that it came from the dashboard, which app
                    // to show and whether the section list was loaded offline.
                    val cachedIntent = Intent(mActivity, ApplicationDashboardActivityKt::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable(
                        "ZOHOUSER",
                        viewModel.zohoUser.value
                    )
                    cachedIntent.apply {
                        putExtra(
                            "ISCACHED",
                            true
                        )
                        putExtra(
                            "ISFROMDASHBOARD",
                            true
                        )
                        putExtra(
                            "ZCAPPLICATION",
                            zcapplication
                        )
                        putExtra(
                            "IS_SECTION_LIST_LOADED_IN_OFFLINE_MODE",
                            viewModel.isOfflineSectionListLoaded
                        )
                        putExtras(bundle)
                    }
                    if (activityOptionsCompat != null) {
                        startActivity(cachedIntent, activityOptionsCompat!!.toBundle())
                    } else {
                        startActivity(cachedIntent)
                    }
                }
            }
        }

        // One-shot toast messages from the view model, shown briefly.
        observerEvent(
            viewModel.toastMessage,
            viewLifecycleOwner
        ) { message: String -> Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show() }


        viewModel.zcApplicationFilters.observe(viewLifecycleOwner) {
            isHidden
        }

        // Updates the toolbar title only while the fragment is visible. More than one workspace
        // adds a dropdown caret and makes the title tappable; one or none removes both.
        viewModel.workSpaceListLiveData.observe(viewLifecycleOwner) { workSpaceList: List<ZCWorkSpace>? ->
            if (!isHidden) {
                val defaultWorkSpace = viewModel.defaultWorkspace
                if (defaultWorkSpace != null) {
                    defaultWorkSpace.isSuperAdmin
                }
                if ((workSpaceList?.size ?: 0) > 1) {
                    // A title color given as a "#" hex string is parsed. Any other value falls
                    // back to the theme color.
                    val drawableColor =
                        if (ZCTheme.getTitleTextColor()
                                .startsWith("#")
                        ) Color.parseColor(ZCTheme.getTitleTextColor()) else ZCBaseUtil.getThemeColor(
                            1,
                            mActivity
                        )
                    val downarrow = FontIconDrawable(
                        mActivity, resources.getString(R.string.icon_dropdown), 6, drawableColor
                    )
                    downarrow.setPadding(
                        ZCBaseUtil.dp2px(5, mActivity),
                        ZCBaseUtil.dp2px(5, mActivity),
                        0, 0
                    )
                    actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, downarrow, null)
                    customToolbarTitleLayout?.isClickable = true
                } else {
                    actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    customToolbarTitleLayout?.isClickable = false
                }
                // An empty or null workspace list keeps whatever title constructLayoutForToolbar
                // set.
                if (!workSpaceList.isNullOrEmpty()) {
                    actionBarTitleTextView?.text = viewModel.currentWorkSpace?.name
                        ?: getString(R.string.creatordashboard_label_allmyapplications)
                }
            }
        }

        // A changed filter rebuilds the menu, so the filter badge and visibility are computed
        // again.
        observerEvent(
            viewModel.appFilterModifiedEvent,
            viewLifecycleOwner
        ) { _: Boolean ->
            mActivity?.invalidateOptionsMenu()
        }

        // Only install failures are handled here. The exception's message is shown, or a generic
        // error when it has none.
        observerEvent(
            viewModel.installAppLiveData,
            viewLifecycleOwner
        ) { zcGalleryApplicationResource: Resource<ZCGalleryApplication> ->
            if (zcGalleryApplicationResource.status == ResourceStatus.ERROR) {
                ZCBaseUtil.showAlertDialog(
                    mActivity, zcGalleryApplicationResource.zcException?.message
                        ?: mActivity!!.resources.getString(R.string.commonerror_erroroccured), ""
                )
            }
        }

        // Without any cached app list, there is nothing to refresh on the initial load
        if (!CacheManager.getCacheHelper().isAppListCacheAvailable(null) && ZOHOCreator.getRecordDBHelper()?.getUserDatabaseImpl()?.workSpaceTable?.isAppListCacheExists(
                null
            ) != true
        ) {
            // Marks the refresh as done so the app list observer will not start a background
            // refresh. A null DB helper counts as having no cache, because of the != true test.
            viewModel.isInitialAppListRefreshed = true
        }
    }

    /**
     * Records the "don't keep activities" developer setting. A change is logged as a non-fatal
     * event when either the new value or the stored one is positive. It is skipped for cache-first
     * loads.
     */
    private fun addEventForDontKeepActivitiesIfRequired() {
        if (!isLoadAppsListFromCache) {
            val preference = mActivity!!.getSharedPreferences("Login", Context.MODE_PRIVATE)
            // API 17 and later read the Global setting, older ones the System setting. -1 means
            // the setting could not be read.
            val dontKeepActivitiesPropertyValue: Int =
                if (Build.VERSION.SDK_INT >= 17) Settings.System.getInt(
                    mActivity!!.contentResolver,
                    Settings.Global.ALWAYS_FINISH_ACTIVITIES,
                    -1
                ) else Settings.System.getInt(
                    mActivity!!.contentResolver,
                    Settings.System.ALWAYS_FINISH_ACTIVITIES,
                    -1
                )
            // The default here is -2 and differs from the -1 used when reading the device setting.
            // On first run the comparison therefore always fails, and the current value is stored.
            val previousValue = preference.getInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", -2)
            if (previousValue != dontKeepActivitiesPropertyValue) {
                // For example, stored 1 and now 0 logs "Dont Keep Activities: 0". Stored 0 and now
                // 0 does nothing, and a first run with 0 only stores 0.
                if (dontKeepActivitiesPropertyValue > 0 || preference.getInt(
                        "DONT_KEEP_ACTIVITIES_PROPERTY_VALUE",
                        -1
                    ) > 0
                ) {
                    MobileUtil.addJAnalyticsNonFatalException("Dont Keep Activities: $dontKeepActivitiesPropertyValue", null)
                }
                preference.edit().putInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", dontKeepActivitiesPropertyValue).apply()
            }
        }
    }

    /**
     * Runs the first-load work once per view model: announcements, notifications, consent, TLS
     * warning, paused downloads, the offline banner and the rating prompt. The done flag is set
     * last.
     */
    private fun doFirstLoadCasesOnly(){
        if(viewModel.isInitialLoadingDone){
            return
        }
        // The splash and login flags are cleared first, so a later recreation is not treated as
        // coming from splash again.
        if(MobileUtil.isFromSplash() || MobileUtil.isFromLogin()){
            MobileUtil.setIsFromLogin(false)
            MobileUtil.setIsFromSplash(false)
            showAnnouncementDialogIfRequired()
            val sharedPreferences = mActivity!!.getSharedPreferences("OFFLINE_FORM_ACCESS_SCHEDULE", Context.MODE_PRIVATE)
            // The offline-form access schedule is created only once. A stored boolean in
            // "OFFLINE_FORM_ACCESS_SCHEDULE" prevents repeats.
            if(!sharedPreferences.getBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_STARTED", false)){
                MobileUtil.createOfflineFormAccessSchedule(mActivity!!.applicationContext,true, 1209600, "OFFLINE_FORM_ACCESS_SCHEDULE")
                val sharedPreferencesEditor = sharedPreferences.edit()
                sharedPreferencesEditor.putBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_STARTED", true)
                sharedPreferencesEditor.apply()
            }
        }
        addEventForDontKeepActivitiesIfRequired()
        showNotificationDialogIfRequired()
        // When no consent dialog is shown, the last-session crash dialog and any pending app
        // update alert appear instead.
        if(!CreatorJAnalyticsUtil.setUserInstanceAndShowConsentDialog(mActivity!!,viewModel.zohoUser.value,null)){
            CreatorJAnalyticsUtil.showLastSessionCrashedDialog(mActivity!!)
            showAppUpdateAlert = true
            showPendingAppUpdateAlertIfAny()
        }
        showAlertDialogForTLSVersionIfRequired()
        showDialogForSaveOfflineResumeIfRequired(mActivity)
        showLayoutForOfflineOrFailedEntriesIfEntryExists()
        MobileUtilNew.getInAppRatingHelper()?.checkAndShowRatingDialog(mActivity!!)
        viewModel.isInitialLoadingDone = true
    }
    /**
     * Hides the keyboard using the focused view, or the root view's window when nothing has focus,
     * and drops focus. It also shows the dashboard bottom bar again, which the search menu hid.
     */
    internal fun clearFocus() {
        if (mActivity != null) {
            if (mActivity!!.currentFocus != null) {
                val imm = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)

                mActivity!!.currentFocus!!.clearFocus()
            } else if (fragmentView != null) {
                if (fragmentView!!.rootView != null) {
                    val imm = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm!!.hideSoftInputFromWindow(fragmentView!!.rootView.windowToken, 0)
                }
            }
        }
        (mActivity as? ZohoCreatorDashBoardActivity)?. toggleBottomBarVisibility(true)
    }
    /**
     * Only a CustomSupportToolbar is changed. It gets the workspace title with an optional caret
     * and a click listener, and the search layout is inflated and added to the toolbar frame. Each
     * call adds another search layout, which is why onDestroyView removes them all.
     */
    fun constructLayoutForToolbar(toolbar: Toolbar?){
        if(toolbar!=null && toolbar is CustomSupportToolbar){
            val dpi =resources.displayMetrics.density
            customToolbarTitleLayout = toolbar.findViewById<View>(R.id.customToolbarTitleLayout) as RelativeLayout
            actionBarTitleTextView = toolbar.findViewById<View>(R.id.actionBarTitle) as ZCCustomTextView
            val actionBarmDropdown =  toolbar.findViewById<ZCCustomTextView>(R.id.dropdown)
            actionBarmDropdown?.visibility = View.GONE
            val color: Int = if (ZCTheme.titleTextColor.startsWith("#")){
                Color.parseColor(ZCTheme.titleTextColor)
            }else
                ZCBaseUtil.getThemeColor(1,mActivity)
            actionBarTitleTextView!!.setPadding(0,0,(5*dpi).toInt(),0)

            //add the dropdown caret when there are workspaces

            if(!viewModel.workSpaceListLiveData.value.isNullOrEmpty()) {
                val currentWorkSpace = viewModel.defaultWorkspace
                var hasSuperAdminRole = false
                currentWorkSpace?.let {
                    hasSuperAdminRole = it.isSuperAdmin
                }
                val fontIconDrawable = FontIconDrawable(mActivity, resources.getString(R.string.icon_dropdown), 6, color)
                fontIconDrawable.setPadding(ZCBaseUtil.dp2px(5,mActivity),(5*dpi).toInt(),0,0)
                actionBarTitleTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, fontIconDrawable, null)
                actionBarTitleTextView!!.compoundDrawablePadding = (7*dpi).toInt()
            }
            // Without a current workspace the title falls back to the "all my applications" label.
            actionBarTitleTextView!!.text = viewModel.currentWorkSpace?.name ?: (getString(R.string.creatordashboard_label_allmyapplications))

            val filterLayoutOnClickListener = FilterLayoutClickListener(this)
            customToolbarTitleLayout!!.setOnClickListener(filterLayoutOnClickListener)

            //Initialization for switch workspace ends

            //initialization for search layout start
            val searchIconColor: Int
            val searchBackgroundColor: Int
            if (ZCTheme.menuIconColor.startsWith("#")){
                searchIconColor =Color.parseColor(ZCTheme.menuIconColor)
            }else
                searchIconColor = ZCBaseUtil.getThemeColor(1,mActivity)

            searchBackgroundColor = ContextCompat.getColor(mActivity!!, R.color.dashboard_search_bg_color)
            val toolBarSearchletterColor=ContextCompat.getColor(mActivity!!, R.color.dashboard_search_hint_color)

            searchLayoutInToolbar =  toolbar.findViewById<View>(R.id.customToolbar_FrameLayout) as FrameLayout
            val customSearchLayout: View = mActivity!!.layoutInflater.inflate(R.layout.custom_search_layout_in_toolbar, searchLayoutInToolbar, false)
            val customSearchLayoutParent = customSearchLayout.findViewById<View>(R.id.custom_Search_Layout_Parent) as RelativeLayout
            searchEditText = customSearchLayout.findViewById<View>(R.id.custom_Search_Layout_Search_EditText) as EditText
            val backImageView = customSearchLayout.findViewById<View>(R.id.custom_Search_Layout_Back_ImageView) as ZCCustomTextView
            val closeImageView = customSearchLayout.findViewById<View>(R.id.custom_Search_Layout_Close_ImageView) as ZCCustomTextView

            backImageView.setTextColor(searchIconColor)
            closeImageView.setTextColor(searchIconColor)
            searchEditText!!.setTextColor(searchIconColor)
            searchEditText!!.setHintTextColor(toolBarSearchletterColor)
            searchEditText!!.hint = getString(R.string.sectionlist_toolbarsearch_message_searchby)
            ViewCompat.setBackgroundTintMode(customSearchLayoutParent, PorterDuff.Mode.SRC_OVER)
            ViewCompat.setBackgroundTintList(customSearchLayoutParent, ColorStateList.valueOf(ContextCompat.getColor(mActivity!!, R.color.dashboard_search_bg_tint_color)))
            customSearchLayoutParent.setBackgroundColor(searchBackgroundColor)
            searchEditText!!.imeOptions = EditorInfo.IME_ACTION_SEARCH   //To search with using enter key in Android Soft Keyboard
            // Back hides the search bar, drops the keyboard, records the closed state in the view
            // model and hands the click on to ToolbarSearchClickListener.
            backImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    searchLayoutInToolbar!!.visibility = View.GONE
                    clearFocus()
                    viewModel.isSearchInvisible=true
                    ToolbarSearchClickListener(this@CreatorDashboardFragment).onClick(v)
                }
            })
            closeImageView.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    // Clearing the text fires the watcher below, which runs an empty search.
                    searchEditText!!.setText("")
                }
            })

            // Every edit searches at once and shows the clear icon only while the text is
            // non-empty.
            searchEditText!!.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val searchString = s.toString()
                    if(searchString.isEmpty()){
                        closeImageView.visibility = View.GONE
                    }else{
                        closeImageView.visibility = View.VISIBLE
                    }
                    viewModel.performSearch(searchString)
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable) {}
            })

            searchEditText!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // The search key fetches with a progress dialog only when the text differs
                        // from the view model's last search or no categories are loaded; otherwise
                        // it just hides the keyboard. Returning true consumes the key.
                        if(searchEditText!!.text.toString() != viewModel.searchString || viewModel.categoryList?.isEmpty() == true)
                            viewModel.performSearchWithProgressDialog(searchEditText!!.text.toString())
                        else
                            clearFocus()
                        return true
                    }
                    return false
                }
            })
            searchLayoutInToolbar!!.addView(customSearchLayout)

            //restore any search string that is already set
            retainSearch(viewModel.searchString)
        }
    }

    /**
     * A non-empty list shows the grid and hides both placeholders. An empty list hides the grid
     * and picks a message: the "no apps found" text when the view model's full list is not empty,
     * or the "no apps" text, with the workspace caret and title tap removed, when it is.
     */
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
                // The adapter's own click callbacks are used. Taps open the section list and long
                // presses pin the app.
                zohoCreatorDashBoardAdapter = ZohoCreatorDashBoardAdapter(mActivity, list, iconsMap)
                zohoCreatorDashBoardAdapter!!.mItemClickListener = object : ZohoCreatorDashBoardAdapter.OnItemClickListener{
                    override fun onItemClick(view: View, position: Int) {
                        checkAndLoadSectionList(view,position)
                    }

                    override fun onItemLongClick(view: View, position: Int): Boolean {
                        return gridItemLongClickAction(gridView,position)
                    }
                }
                // The column count comes from the adapter on first creation. onResume and
                // onConfigurationChanged reset it later.
                gridView.numColumns = zohoCreatorDashBoardAdapter!!.noOfColumns
                gridView.adapter = zohoCreatorDashBoardAdapter
            }
        } else {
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

    /**
     * Builds the filter, search and add items with custom font-icon action views. The add item is
     * removed unless the user may install gallery apps.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.add_and_search_menu, menu)
        val scale = resources.displayMetrics.density
        val addMenuItem = menu.findItem(R.id.action_create_app_menu_item)
        val searchMenuItem = menu.findItem(R.id.action_search_app_menu_item)
        val filterMenuItem = menu.findItem(R.id.action_application_filter_item)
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
        // 4.5 dp of padding on each side. At density 3.0 that is 13 px, since 13.5 is truncated.
        val paddingFor45 = (scale * 4.5).toInt()
        filterMenuTextView.setPadding(paddingFor45,paddingFor45,paddingFor45,paddingFor45)
        // Each action view is ACTION_BAR_ICON_WIDTH dp wide. At density 3.0 that is 144 px.
        val filterLayoutParams = ActionBar.LayoutParams((scale * ACTION_BAR_ICON_WIDTH).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        filterMenuTextView.text = resources.getString(R.string.icon_filter)
        filterMenuTextView.setTextColor(filterIconColor)
        filterIconActionView.layoutParams = filterLayoutParams

        // Check apps filter option and workspace id is set. Based on that set as action view.
        var isCurrentFiltersAreApplied = viewModel.currentAppsFilterId != 1
        if(isCurrentFiltersAreApplied) {
            // For all applications and workspace is selected.
            if(viewModel.zcApplicationFilters.value?.size?:0 <= 1 && viewModel.currentAppsFilteredWorkSpaceId == null) {
                isCurrentFiltersAreApplied = false
            }
        }
        // Set the notify view for module filters are applied.
        if(isCurrentFiltersAreApplied){
            filterMenuTextView.setSupportForegroundDrawable(ContextCompat.getDrawable(mActivity!!, R.drawable.dashboard_apps_filtered_notification_drawable),0)
        }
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
        addTextViewFont.setPadding(0, 0, (scale * 5 + 0.5).toInt(), 0)
        addTextViewFont.layoutParams = addLayoutParams
        addMenuItem.actionView = addTextViewFont
        // Opens the gallery screen with request code 2000. onActivityResult installs the chosen
        // app.
        addTextViewFont.setOnClickListener {
            val dashboardOptionsIntent = Intent(mActivity, DashboardOptionsActivity::class.java)
            dashboardOptionsIntent.putExtra("ZOHOUSER", viewModel.zohoUser.value)
            dashboardOptionsIntent.putExtra("LOAD_SCREEN", DashboardOptionsActivity.LOAD_SCREEN_GALLERY)
            startActivityForResult(dashboardOptionsIntent, 2000)
        }

        val userDetails = viewModel.zohoUser.value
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



    /**
     * Shows a focusable workspace list as a dropdown under the given layout and returns it so the
     * caller can dismiss it. The list is capped at 60% of the display height, so a 2000 px tall
     * display allows 1200 px.
     */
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
        // The window layout mode is set after the popup is already shown.
        popupWindow.setWindowLayoutMode(width, height)
        return popupWindow
    }

    /**
     * Opens the search bar with empty text and focus, shows the keyboard, hides every menu item
     * and the bottom bar. Nothing happens when the toolbar has no search layout.
     */
    private fun onClickForSearchMenuItem(){
        searchLayoutInToolbar?.let {
            searchLayoutInToolbar!!.visibility = View.VISIBLE
            val searchView = searchLayoutInToolbar!!.findViewById<View>(R.id.custom_Search_Layout_Search_EditText) as EditText
            // Setting empty text fires the search watcher, so the full list is shown again when
            // search opens.
            searchView.setText("")
            searchView.requestFocus()
            val imm = mActivity!!.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT)
            isMenuShouldShown = false
            mActivity!!.invalidateOptionsMenu()
            if (mActivity is ZohoCreatorDashBoardActivity) {
                (mActivity as ZohoCreatorDashBoardActivity).toggleBottomBarVisibility(false)
            }

        }
    }

    /**
     * Sends the current filter, the workspace name for the filtered workspace id, and every
     * available filter and workspace name. The reply comes back in onActivityResult under 2003.
     * zcApplicationFilters must be loaded, because it is dereferenced with !!.
     */
    private fun onClickForFilterMenuItem(){
        val filterIntent  = Intent(mActivity!!,DashboardOptionsActivity::class.java)
        filterIntent.putExtra("LOAD_APPLICATION_FILTER_SCREEN",true)
        filterIntent.putExtra("Selected_Option",viewModel.currentAppsFilterId)
        filterIntent.putExtra("Selected_Workspace_Name",viewModel.listOfWorkSpaceMapInApplications[viewModel.currentAppsFilteredWorkSpaceId])
        filterIntent.putIntegerArrayListExtra("Available_Filters",ArrayList(viewModel.zcApplicationFilters.value!!))
        filterIntent.putStringArrayListExtra("WorkspaceNameList", ArrayList(viewModel.listOfWorkSpaceMapInApplications.values))
        startActivityForResult(filterIntent,2003)
    }

    /**
     * Null or empty text leaves the search bar as it is. Otherwise the bar is shown, filled in and
     * the menu hidden.
     */
    private fun retainSearch(searchKeyWord: String?) {
        if (searchKeyWord != null && searchKeyWord.isNotEmpty()) {
            searchLayoutInToolbar?.let { searchLayout ->
                searchLayout.visibility = View.VISIBLE
                searchLayout.findViewById<EditText>(R.id.custom_Search_Layout_Search_EditText).setText(searchKeyWord)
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

    /**
     * Applies visibility and enabled state to each item. While search is open every item is
     * hidden. The create item also needs the install permission, and the filter item has its own
     * rule below.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.action_create_app_menu_item) {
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
                // For example, with one filter, no current workspace and a non-empty workspace
                // map, the filter item stays visible for switching workspaces. The same case with
                // an empty map hides it.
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
            // Custom action views do not follow the MenuItem's enabled state, so their whole
            // subtree is set by hand.
            if (item.actionView != null) {
                setEnabledPropertyForView(item.actionView, isMenuItemEnabled)
            }
            item.isEnabled = isMenuItemEnabled
        }
    }

    /**
     * Saves the swipe state, then disables refresh unless a spin is already showing, greys out the
     * menu and title, and tells the view model. enableActions is the matching reverse.
     */
    private fun disableActions() {
        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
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

    /**
     * The swipe layout is restored only when no background refresh is running; otherwise the
     * refresh thread's own end handles it.
     */
    private fun enableActions() {
        if (!isBackgroundAppRefreshRunning) {
            swipeRefreshLayout.isRefreshing = false
            swipeRefreshLayout.isEnabled = !disablePullToRefresh && isSwipeRefreshLayoutEnabledBeforeAsyncTask
        }
        isMenuItemEnabled = true
        mActivity!!.invalidateOptionsMenu()
        isLoadAppsListFromCache = false
        customToolbarTitleLayout?.let {
            it.isEnabled = true
        }
        viewModel.isActionsAreDisabled.value = false
    }

    /**
     * Shows the spinner, then fetches the current workspace's list from the network. The async
     * callbacks stop the spinner on success or error.
     */
    private fun pullToRefreshAction() {
        swipeRefreshLayout.isRefreshing = true
        val asyncProperties = viewModel.asyncProperties {
        }
        viewModel.fetchApplicationListFromNetwork(viewModel.currentWorkSpace, asyncProperties)
    }

    /**
     * Counts failed entries when online, or unsynced offline entries when offline, and shows them
     * in the banner. A missing "offline_action" table or a SQLException leaves the banner as it
     * is.
     */
    fun showLayoutForOfflineOrFailedEntriesIfEntryExists() {
        val zCRecordDBHelper = ZOHOCreator.getRecordDBHelper()

        if (offlineEntriesCountLayout != null && offlineEntriesCountTextView != null &&
            zCRecordDBHelper != null && zCRecordDBHelper.isTableAvailable("offline_action")
        ) {
            val isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(mActivity)
            val count = try {
                if (isNetworkAvailable)
                    zCRecordDBHelper.getAllFailedEntriesCount()
                else
                    zCRecordDBHelper.getOfflineUnsyncedEntriesCount()
            } catch (s: SQLException) {
                s.printStackTrace()
                return
            }

            // The list toggle runs while the banner was visible or a count exists, so hiding the
            // banner also switches the list back.
            if (offlineEntriesCountLayout!!.visibility == View.VISIBLE || count > 0) {
                viewModel.toggleOnlineAndOfflineAppListIfRequired(!isNetworkAvailable)
            }

            // getString needs the fragment attached, so no text is set while detached.
            if (count > 0 && isAdded) {
                offlineEntriesCountLayout!!.visibility = View.VISIBLE
                if (isNetworkAvailable) {
                    if (count == 1) {
                        offlineEntriesCountTextView!!.text = getString(R.string.one_failed_entry)
                    } else {
                        // Counts above one get the plural label, for example "3 " plus the
                        // failed-entries label.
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

    /**
     * While search is open, back acts like the search bar's back icon; otherwise it finishes the
     * activity. It returns true in both cases, so the event is always handled here.
     */
    override fun interceptBackPressed(): Boolean {
        searchLayoutInToolbar?.let { searchFrameLayout ->
            if (searchFrameLayout.visibility == View.VISIBLE) {
                (searchFrameLayout.findViewById<View>(R.id.custom_Search_Layout_Back_ImageView) as ZCCustomTextView).callOnClick()
                return true
            }
        }
        finish()
        return true
    }

    /**
     * Marks the app as not started before finishing the host activity.
     */
    private fun finish() {
        ZCBaseUtil.setAppStarted(false)
        mActivity!!.finish()
    }

    /**
     * Shows a pending app update alert if one is allowed. The grid's columns are reset only when
     * the display width changed since the adapter last measured it, and the offline banner and
     * online/offline list mode are refreshed.
     */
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
            if (width != screenWidth) {
                val orientation = resources.configuration.orientation
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape uses 5 columns and portrait 3. The adapter gets the same count so
                    // cell sizes match.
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
        viewModel.toggleOnlineAndOfflineAppListIfRequired(!ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    /**
     * Sets the columns for the new orientation without comparing widths, unlike onResume.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val display = mActivity!!.windowManager.defaultDisplay
        val gridView = mActivity!!.findViewById<TouchyGridView>(R.id.gridView1)
        if (gridView != null && zohoCreatorDashBoardAdapter != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                zohoCreatorDashBoardAdapter!!.setScreenWidthValue(display.width, 5.toShort())
                gridView.numColumns = 5
            } else {
                zohoCreatorDashBoardAdapter!!.setScreenWidthValue(display.width, 3.toShort())
                gridView.numColumns = 3
            }
        }
    }

    /**
     * Hides the toolbar search layout if it is shown and resets the toolbar views before the view is destroyed.
     */
    override fun onDestroyView() {
        // An open search is closed, and the focus reset is posted so it runs after this teardown.
        // The menu is allowed to show again.
        if (searchLayoutInToolbar?.visibility == View.VISIBLE) {
            searchLayoutInToolbar?.visibility = View.GONE
            Handler().post { clearFocus() }
            isMenuShouldShown = true
            mActivity?.invalidateOptionsMenu()
        }
        // Removes what this fragment put on the shared toolbar, so a new instance does not inherit
        // stale listeners, search layouts or a caret.
        if (customToolbar != null) {
            customToolbarTitleLayout?.setOnClickListener(null)
            searchLayoutInToolbar?.removeAllViews()
            actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            actionBarTitleTextView?.maxWidth = Int.MAX_VALUE

        }
        super.onDestroyView()
    }

    /**
     * The refresh thread is interrupted before the companion references are dropped, so it does
     * not keep running against a dead fragment.
     */
    override fun onDestroy() {
        appBackgroundRefreshThread?.interrupt()
        super.onDestroy()
        fragmentInstance = null
        appBackgroundRefreshThread = null
    }

    /**
     * Helps to return the fragment view.
     *
     * @return the dashboard fragment view
     */
    override fun getFragmentView(): View? {
        return fragmentView
    }

    /**
     * Helps to capture the data returned from the activities launched from this fragment.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached
     *                    to Intent "extras").
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2000 installs the chosen gallery app under action ID 2, which makes onLoading resize the
        // install loader. 2003 applies the chosen filter and workspace. 2004 finishes when the SSL
        // consent was cancelled.
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                val galleryApplication = data?.getParcelableExtra<ZCGalleryApplication>("TO_INSTALL_APP")
                if (galleryApplication != null) {
                    val properties = viewModel.asyncProperties {
                        setProgressbarId(R.id.relativelayout_progressbar)
                        setNetworkErrorId(R.id.networkerrorlayout)
                        setLoaderType(999)
                        setLoaderText(mActivity!!.resources.getString(R.string.creatordashboard_galleryinstall_message_settingupapplication))
                        setShowCrouton(true)
                        setShowAlertDialogForErrorOccurredCase(true)
                        setActionID(2)
                    }
                    viewModel.installGalleryApp(galleryApplication,properties)
                }
            }
        } else if (requestCode==2003){
            if (resultCode == Activity.RESULT_OK) {
                // A missing result falls back to filter 1, the unfiltered case.
                val selectedFilter=data?.getIntExtra("Selected_Option",1) ?: 1
                // The workspace name is mapped back to its id through the DB. No name gives a null
                // id, and the DB helper must exist because of !!.
                val selectedWorkSpace=data?.getStringExtra("Selected_Workspace_Name")?.let { ZOHOCreator.getRecordDBHelper()!!.getUserDatabaseImpl().workSpaceTable.getWorkSpaceId(it) }
                viewModel.setFilter(selectedFilter,selectedWorkSpace)
            }

        } else if (requestCode==2004){
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
            }
        }
    }

    /**
     * Helps to show the loading bar at the bottom.
     */
    fun showLoadingBar() {
        // Throws when the view or its loader layout is missing, because of !!. Only the animation
        // is guarded.
        val loadingLayout: LinearLayout = fragmentView?.findViewById(R.id.appRefreshLoader)!!
        try {
            loadingLayout.startAnimation(
                    AnimationUtils.loadAnimation(mActivity, R.anim.slide_up))
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        loadingLayout.visibility = View.VISIBLE
        val loadingText: String = mActivity!!.resources.getString(R.string.ui_label_updating)
        // Each call starts a new text thread and replaces the companion reference.
        // dismissLoadingBar stops it through that reference.
        loadingTextViewThread= LoadingTextViewThread(loadingText)
        loadingTextViewThread?.start()
    }

    /**
     * Posts to the UI thread, so the loading text thread may call this from the background.
     */
    fun setTextToLoading(text:String){
        mActivity?.runOnUiThread{
            (fragmentView!!.findViewById<View>(R.id.loadingTextView) as ZCCustomTextView).text = text
        }
    }

    /**
     * This method helps in dismissing the loading bar.
     */
    fun dismissLoadingBar() {
        // Clears the running flag first, so enableActions may restore the swipe layout afterwards.
        isBackgroundAppRefreshRunning=false
        loadingTextViewThread?.stopThread()
        val loadingLayout: LinearLayout = fragmentView!!.findViewById<View>(R.id.appRefreshLoader) as LinearLayout
        // Only a visible bar gets the slide-down animation; a hidden one is left as it is.
        if (loadingLayout.visibility == View.VISIBLE) {
            try {
                loadingLayout.startAnimation(
                        AnimationUtils.loadAnimation(mActivity, R.anim.slide_down))
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            loadingLayout.visibility = View.GONE
        }
    }


    /**
     * Shows the app refresh loader again if a background app refresh is still running.
     */
    fun checkAndShowAppRefreshLoader() {
        // Shows the bar again without restarting the text thread.
        if (isBackgroundAppRefreshRunning) {
            val loadingLayout: LinearLayout = fragmentView!!.findViewById<View>(R.id.appRefreshLoader) as LinearLayout
            loadingLayout.visibility = View.VISIBLE
        }
    }

    /**
     * This method helps to hide the app refresh loader
     */
    fun hideAppRefreshLoader() {
        // Hides the bar without touching the running flag or the text thread.
        fragmentView?.findViewById<LinearLayout>(R.id.appRefreshLoader)?.visibility = View.GONE
    }

    /**
     * This method helps to refresh the app list in the background.
     */
    private fun refreshAppList() {
        // The flag is set and refresh disabled before the thread starts. The thread is kept in the
        // companion so that pull-to-refresh and onDestroy can interrupt it.
        isBackgroundAppRefreshRunning=true
        swipeRefreshLayout.isEnabled =false
        val thread = AppBackgroundRefreshThread()
        appBackgroundRefreshThread = thread
        thread.start()
    }


    /**
     * This method helps to stop the app refresh process.
     */
    private fun stopAppRefresh() {
        // Interrupting only signals the thread, while the loading bar and flag are cleared here at
        // once.
        appBackgroundRefreshThread?.interrupt()
        dismissLoadingBar()
    }

    /**
     * This method helps to clear all the views which has been added to toolbar.
     */
    fun clearAllViews(){
        // Empties the toolbar search frame without resetting the title, caret or menu.
        searchLayoutInToolbar?.removeAllViews()
    }

    /**
     * Helps to show alert dialog when a lower TLS version has been reported.
     */
    private fun showAlertDialogForTLSVersionIfRequired() {
        // Shows the lower-TLS warning when "IS_LOWER_SSL_VERSION_REPORTED" is set. The positive
        // button opens a help page in a custom tab and the negative one only closes the dialog.
        val sharedpreferences = mActivity!!.getSharedPreferences("Login", Context.MODE_PRIVATE)
        val hasToShow = sharedpreferences.getBoolean("IS_LOWER_SSL_VERSION_REPORTED", false)
        if (hasToShow) {
            val message = mActivity!!.resources.getString(R.string.creatordashboard_message_lowertlsversion, mActivity!!.resources.getString(R.string.ui_label_appname))
            val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(mActivity!!, "", message, mActivity!!.resources.getString(R.string.ui_label_knowmore))
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEGATIVE).text = mActivity!!.resources.getString(R.string.ui_label_close)
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                ZCBaseUtil.loadURLInChromeTab(mActivity, this@CreatorDashboardFragment, "https://help.example/portal/community/topic/tls-v1-2-upgrade", null, false, -1)
                alertDialog.dismiss()
            }
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                alertDialog.dismiss()
            }

        }

    }

    /**
     * Helps to show a saved announcement once per announcement record.
     */
    private fun showAnnouncementDialogIfRequired() {
        // Shows a stored announcement at most once per record id, and only when one of the user's
        // apps has category 1. Any exception is printed and no dialog appears.
        try {


            val sharedPreference = mActivity!!.getSharedPreferences("ANNOUNCEMENT_SHARED_PREFERENCE_ID", Context.MODE_PRIVATE)
            val savedRecordId = sharedPreference.getLong("announcementRecId", -1L)
            // -1 means no announcement is stored.
            if (savedRecordId != -1L) {
                val appVersionSharedPreference = mActivity!!.getSharedPreferences("AppRecord", Context.MODE_PRIVATE)
                val appRecordId = appVersionSharedPreference.getLong("recordId", -1L)
                var versionName = MobileUtil.getPackageInfo(mActivity!!).versionName
                // The id is recorded with a synchronous commit and the announcement fields are
                // wiped before anything is shown, so a crash during display cannot repeat it.
                if (savedRecordId != appRecordId) {
                    appVersionSharedPreference.edit().putLong("recordId", savedRecordId).commit()
                    val message = sharedPreference.getString("message", "")
                    val button_Text = sharedPreference.getString("button_Text", "")
                    val showToAll = sharedPreference.getBoolean("showToAll", false)
                    val show = sharedPreference.getBoolean("show", false)
                    val button_Link = sharedPreference.getString("button_Link", "")
                    sharedPreference.edit().putLong("announcementRecId", -1L)
                            .putString("message", "")
                            .putString("button_Text", "")
                            .putBoolean("showToAll", false)
                            .putBoolean("show", false)
                            .putString("button_Link", "").apply()
                    val showAnnouncement = viewModel.getAllApplicationList().any { application -> application.appCategory == 1 }
                    if (showAnnouncement) {
                        if (showToAll || show) {
                            // With button text the dialog gets two buttons and the positive one
                            // opens the link. Without it a single alert with a close button is
                            // shown. Message and button text are HTML-decoded first.
                            if (!button_Text.isNullOrEmpty()) {
                                val showAlertDialogWithPositiveAndNegativeButtons = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(mActivity!!, "", Html.fromHtml(message).toString(), Html.fromHtml(button_Text).toString())
                                ZCBaseUtil.getAlertDialogButton(showAlertDialogWithPositiveAndNegativeButtons, DialogInterface.BUTTON_NEGATIVE)?.text = getString(R.string.ui_label_close)


                                ZCBaseUtil.getAlertDialogButton(showAlertDialogWithPositiveAndNegativeButtons, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                                    if (!button_Link.isNullOrEmpty()) {
                                        // Entities are decoded twice, e.g. "&amp;amp;" becomes
                                        // "&amp;" and then "&".
                                        val replacedLink = Html.fromHtml(Html.fromHtml(button_Link).toString()).toString()
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(replacedLink))
                                        startActivity(Intent.createChooser(intent, mActivity!!.resources.getString(R.string.generalinfo_choosermessage_completeactionusing)))
                                        showAlertDialogWithPositiveAndNegativeButtons.dismiss()
                                    }
                                }
                            } else {
                                ZCBaseUtil.getAlertDialogButton(ZCBaseUtil.showAlertDialog(mActivity!!, message, ""), DialogInterface.BUTTON_NEUTRAL)?.text = getString(R.string.ui_label_close)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun reloadComponent() {

    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isOnline: Boolean) {
        super.onToggleOfflineAndOnlineMode(isOffline, isOnline)
        showLayoutForOfflineOrFailedEntriesIfEntryExists()
    }

    /**
     * Shows the next queued notification message. The queue lives in "NotifiationPref" as a
     * pending count, a start index and messages keyed by their index as text. Each run consumes
     * one message, and it runs only when no message was shown before and the launch did not come
     * from an external notification.
     */
    private fun showNotificationDialogIfRequired() {
        val callApplicationTmpAnnouncement =
            mActivity!!.intent.getBooleanExtra(
                "EXTERNAL_NOTIFICATION",
                false
            )
        if (callApplicationTmpAnnouncement && mActivity is ZohoCreatorDashBoardActivity) {
            (mActivity as ZohoCreatorDashBoardActivity).showAlertDialogForMessageFromNotification()
        } else if (!ZohoCreatorDashBoardActivity.isCustomMessageShownToUser) {
            val sharedPreferences =
                mActivity!!.getSharedPreferences(
                    "NotifiationPref",
                    Context.MODE_PRIVATE
                )
            var noOfNotification = sharedPreferences.getInt("NoOfNotificationPending", 0)
            if (noOfNotification > 0) {
                var startIndexOfAnnouncements =
                    sharedPreferences.getInt("StartIndexOfNotificationMsg", 0)
                var pendingMessage =
                    sharedPreferences.getString("" + startIndexOfAnnouncements, null)
                // An announcement marker at the head is skipped. For example, count 3 and start 0
                // with key "0" a marker and key "1" "Hello" becomes count 2, start 1 and message
                // "Hello". When it is the only entry, nothing is shown as a message.
                if (pendingMessage != null && pendingMessage == "###zc_announcement###") {
                    val announcementSharedPreferences: SharedPreferences =
                        mActivity!!.getSharedPreferences(
                            "ANNOUNCEMENT_SHARED_PREFERENCE_ID",
                            Context.MODE_PRIVATE
                        )
                    if (noOfNotification > 1) {
                        // Skip the announcement marker and move on to the next pending message
                        val sPEditor = sharedPreferences.edit()
                        val nextNoOfNotification = noOfNotification - 1
                        sPEditor.putInt("NoOfNotificationPending", nextNoOfNotification)
                        val nextStartIndex = startIndexOfAnnouncements + 1
                        sPEditor.putInt("StartIndexOfNotificationMsg", nextStartIndex)
                        sPEditor.apply()
                        val nextMessage = sharedPreferences.getString("" + nextStartIndex, null)
                        if (nextMessage == null || nextMessage != "###zc_announcement###") {
                            pendingMessage = sharedPreferences.getString("" + nextStartIndex, null)
                            noOfNotification = nextNoOfNotification
                            startIndexOfAnnouncements = nextStartIndex
                        }
                    } else {
                        pendingMessage = null
                    }
                }
                var rateUsMsg = ""
                if (pendingMessage == null || !pendingMessage.startsWith("###zc_rateus###")) {
                    (mActivity as ZohoCreatorDashBoardActivity?)!!.setCustomMessageToShownToUserFromNotification(
                        pendingMessage
                    )
                } else {
                    // Strips the 15-character "###zc_rateus###" prefix. A bare prefix leaves an
                    // empty rate-us text.
                    if (pendingMessage.length > 15) {
                        rateUsMsg = pendingMessage.substring(15)
                    }
                    (mActivity as ZohoCreatorDashBoardActivity?)!!.setRateUsMessage(rateUsMsg)
                }
                ZohoCreatorDashBoardActivity.isCustomMessageShownToUser =
                    (mActivity as ZohoCreatorDashBoardActivity?)!!.showAlertDialogForMessageFromNotification()
                // After showing, the head is popped by moving the count down and the index up; the
                // last message clears the whole preference file. Continuing the example, count 2
                // and start 1 become count 1 and start 2.
                val sPEditor = sharedPreferences.edit()
                if (noOfNotification > 1) {
                    sPEditor.putInt("NoOfNotificationPending", --noOfNotification)
                    sPEditor.putInt("StartIndexOfNotificationMsg", ++startIndexOfAnnouncements)
                } else {
                    sPEditor.clear()
                }
                sPEditor.apply()
            }
        }
    }

    /**
     * Only the dashboard activity can show the alert; other hosts ignore the call.
     */
    private fun showPendingAppUpdateAlertIfAny() {
        if (mActivity is ZohoCreatorDashBoardActivity) {
            (mActivity as ZohoCreatorDashBoardActivity).showPendingAppUpdateAlertIfAny()
        }
    }

    internal fun canShowAppUpdateAlert(): Boolean {
        return showAppUpdateAlert
    }

    /**
     * Compares the view model's workspace with the most recently used one in the DB. When they
     * differ, it hides the grid, resets the filter to 1 and loads that workspace's list from
     * cache; otherwise it only makes the title tappable for a super admin.
     */
    fun refreshAppListIfNecessary() {
        val recordDBHelper =
            ZOHOCreator.getRecordDBHelper()!!
        val workspaceTable =
            recordDBHelper.getUserDatabaseImpl().getWorkSpaceTable()
        val latestAccessedWorkspace =
            workspaceTable.getDefaultWorkSpace()
        val currentWorkspace = viewModel.defaultWorkspace
        val currentWorkspaceId = currentWorkspace?.workSpaceId
        val latestWorkspaceId = latestAccessedWorkspace?.workSpaceId
        if (currentWorkspaceId != latestWorkspaceId) {
            val asyncProperties = viewModel.asyncProperties(RefreshAppListAsyncProperties(this, latestAccessedWorkspace))
            gridView.visibility = View.GONE
            noAppsTextView.visibility = View.GONE
            viewModel.currentAppsFilterId = 1
            viewModel.fetchApplicationListFromCacheIfAvailable(latestAccessedWorkspace, asyncProperties)
        } else {
            if (viewModel.getDefaultWorkSpace()?.isSuperAdmin == true) {
                customToolbarTitleLayout?.isClickable = true
            }
        }
    }

    /**
     * Hides the grid and reloads one workspace's list from cache or network. The given workspace
     * and cache choice go into RetryAppListLoadAsyncProperties so the retry can repeat itself.
     */
    internal fun retryAppListLoad(workspace: ZCWorkSpace?, canFetchFromCache: Boolean) {
        val asyncProperties = viewModel.asyncProperties(RetryAppListLoadAsyncProperties(this, workspace, canFetchFromCache))
        gridView.visibility = View.GONE
        if (canFetchFromCache == true) {
            viewModel.fetchApplicationListFromCacheIfAvailable(workspace, asyncProperties)
        } else {
            viewModel.fetchApplicationListFromNetwork(workspace, asyncProperties)
        }
    }

    companion object {
        /**
         * Width of each toolbar action view, in dp.
         */
        private const val ACTION_BAR_ICON_WIDTH = 48

        /**
         * This stores an instance of CreatorDashboardFragment if there is any instance.
         *
         * Held in the companion, so it outlives any single fragment view.
         */
        internal var fragmentInstance: CreatorDashboardFragment? = null
        fun getFragmentInstance(): CreatorDashboardFragment? {
            return fragmentInstance
        }

        /**
         * This member refers to the state of refreshing the app is still running.
         */
        internal var isBackgroundAppRefreshRunning = false

        fun isBackgroundAppRefreshRunning(): Boolean {
            return isBackgroundAppRefreshRunning
        }

        /**
         * The companion state is shared by every instance of this fragment and outlives each of
         * them.
         *
         * These are companion fields, so they are shared by every instance and outlive a single
         * fragment. A recreated fragment still sees the thread started by an earlier one.
         */
        private var appBackgroundRefreshThread: AppBackgroundRefreshThread? = null
        /**
         * Written only by showLoadingBar and stopped by dismissLoadingBar. Other code can read it
         * but not replace it.
         */
        internal var loadingTextViewThread: LoadingTextViewThread? = null
            private set

        /**
         * Sets the enabled state on a view and on every descendant, depth first. A null view is
         * ignored.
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
         * Only for the dashboard activity, when its download dialog has not been shown and no
         * FileDownloadService is running. It builds the resume message for the paused report
         * downloads and then marks each paused view's FILES_DOWNLOAD_STATUS as "1" in
         * view_details.
         */
        fun showDialogForSaveOfflineResumeIfRequired(mActivity: ZCBaseActivity?) {
            if (mActivity is ZohoCreatorDashBoardActivity && !mActivity.isFileDownloadDialogShown) {
                val isValidServiceAvail =
                    MobileUtil.isMyServiceRunning(FileDownloadService::class.java, mActivity)
                if (!isValidServiceAvail) {
                    val recordDBHelper = ZOHOCreator.getRecordDBHelper()!!
                    val fileDownloadPausedViewsDetails = recordDBHelper.getFileDownloadPausedViewTableNamesInfo()
                    if (fileDownloadPausedViewsDetails != null && !fileDownloadPausedViewsDetails.isEmpty()) {
                        var fileDownloadOptionMsg: String
                        // Several paused views are listed by display name, separated by commas,
                        // for example "Orders, Leads".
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
                            val viewDispNameStringValue = fileDownloadPausedViewsDetails[0]["VIEW_DISP_NAME"] as String
                            fileDownloadOptionMsg = mActivity.getResources().getString(
                                R.string.offline_report_files_download_resume_message_forfiles,
                                viewDispNameStringValue
                            )
                            val table_name = fileDownloadPausedViewsDetails[0]["TABLE_NAME"] as String
                            val fileDownloadTypeSharedPref = mActivity.getSharedPreferences("FileDownloadService", Context.MODE_PRIVATE)
                            val fileTypeKey = "F_TYPES_".plus(table_name)
                            val receivedFileTypeValue = fileDownloadTypeSharedPref.getInt(fileTypeKey, -1)
                            // A single view's message depends on the saved file type under
                            // "F_TYPES_" plus its table name: 0, 1 or 2 pick a variant, and -1 or
                            // any other value keeps the files-only text.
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
                            recordDBHelper.updateValuesInOfflineViewsDetailTable(
                                "view_details",
                                "1",
                                "FILES_DOWNLOAD_STATUS",
                                viewKeyValuePairs["TABLE_NAME"]!!
                            )
                        }
                    }
                }
            }
        }

        /**
         * Uses the focused view's window, or the given view's when nothing has focus. With
         * neither, nothing happens. Focus is dropped only when clearFocusFlag is true.
         */
        fun hideKeyboardAndClearFocus(
            mActivity: AppCompatActivity,
            view: View?,
            clearFocusFlag: Boolean = true
        ) {
            val inputMethodManager = mActivity.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val windowToken = if (mActivity.currentFocus != null) {
                mActivity.currentFocus?.windowToken
            } else {
                view?.windowToken
            }
            if (windowToken != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                if (clearFocusFlag && mActivity.currentFocus != null) {
                    mActivity.currentFocus!!.clearFocus()
                }
            }
        }

        /**
         * Returns the search helper stored on the toolbar, rebinding it to the new activity,
         * fragment and callback. Only the first call inflates the search layout, wires its
         * listeners and adds it to the toolbar frame, so repeated calls never stack layouts.
         */
        fun configureAndGetSearchLayoutInToolbar(
            mActivity: AppCompatActivity,
            fragment: ZCFragment?,
            customToolbar: CustomSupportToolbar,
            searchUICallback: SearchUICallback,
            hintText: String
        ): SearchUIClientHelper {
            if (customToolbar.searchUIClientHelper != null) {
                customToolbar.searchUIClientHelper!!.changeCurrentHoldingObject(
                    mActivity,
                    fragment,
                    searchUICallback
                )
                return customToolbar.searchUIClientHelper!!
            } else {
                val menuIconTextColor = if (ZCTheme.getMenuIconColor().startsWith("#")) {
                    Color.parseColor(ZCTheme.getMenuIconColor())
                } else {
                    ZCBaseUtil.getThemeColor(mActivity)
                }
                val bgColor: Int
                val hintTextColor: Int
                // The dashboard theme uses the dashboard search colors. Other themes use the theme
                // color as background with the general hint color, plus a custom cursor drawable.
                if (ZCTheme.isDashBoardTheme()) {
                    bgColor = ContextCompat.getColor(mActivity, R.color.dashboard_search_bg_color)
                    hintTextColor = ContextCompat.getColor(mActivity, R.color.dashboard_search_hint_color)
                } else {
                    bgColor = ZCBaseUtil.getThemeColor(mActivity)
                    hintTextColor = ContextCompat.getColor(mActivity, R.color.search_hint_color)
                }
                val toolbarFrameLayoutArea = customToolbar.findViewById(R.id.customToolbar_FrameLayout) as FrameLayout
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
                searchEditText.imeOptions = EditorInfo.IME_ACTION_SEARCH
                backImageView.setOnClickListener(
                    SearchLayoutCloseClickListener(
                        searchEditText,
                        mActivity,
                        toolbarFrameLayoutArea,
                        searchUIClientHelper
                    )
                )
                val clearTextImgClickListener = SearchTextClearClickListener(searchEditText)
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

        /**
         * Same font-icon menu view as the private instance method, for callers without a fragment.
         * The theme color here takes the default argument 1.
         */
        fun getTextViewForFontIconInMenu(
            mActivity: AppCompatActivity,
            unicodeValue: String
        ): ZCCustomTextView {
            val menuIconTextView = ZCCustomTextView(mActivity, null)
            menuIconTextView.setFontIcon(true)
            menuIconTextView.gravity = Gravity.CENTER
            menuIconTextView.text = unicodeValue
            menuIconTextView.setTextColor(if (ZCTheme.getMenuIconColor().startsWith("#")) Color.parseColor(ZCTheme.getMenuIconColor()) else ZCBaseUtil.getThemeColor(1, mActivity))
            menuIconTextView.textSize = 16F
            return menuIconTextView
        }
    }
}
