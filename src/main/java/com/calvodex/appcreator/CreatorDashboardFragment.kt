package com.calvodex.appcreator

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.appcreator.viewmodel.DashboardViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import java.util.Locale

class CreatorDashboardFragment : ZCFragment() {

    var mActivity: ZCBaseActivity? = null
    private var customToolbar: Toolbar? = null
    private var customToolbarTitleLayout: RelativeLayout? = null
    private var activityOptionsCompat: ActivityOptionsCompat? = null
    lateinit var actionBarTitleTextView: ZCCustomTextView
    private var fragmentView: View? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    var isLoadAppsListFromCache = false
    private var disablePullToRefresh = false
    lateinit var gridView: TouchyGridView
    lateinit var noAppsTextView: ZCCustomTextView
    private var zohoCreatorDashBoardAdapter: ZohoCreatorDashBoardAdapter? = null
    private var showAppUpdateAlert = false
    var searchLayoutInToolbar: FrameLayout? = null
    lateinit var searchEditText: EditText
    private var welcomeLayout: RelativeLayout? = null
    private var offlineEntriesCountLayout: RelativeLayout? = null
    private var offlineEntriesCountTextView: ZCCustomTextView? = null
    private var isUserHaveInstallGalleryAppPermission = false
    private var zcApplicationFiltersHashMap = HashMap<Int, String>()
    private val iconsMap = HashMap<String, Bitmap>()
    private var isSwipeRefreshLayoutEnabledBeforeAsyncTask = true
    private var isMenuShouldShown = true
    private var isMenuItemEnabled = true
    lateinit var viewModel:DashboardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mActivity = activity as ZCBaseActivity
        // Scoped to the activity, so the same instance is shared across fragment recreation.
        viewModel = ViewModelProviders.of(mActivity!!).get(DashboardViewModel::class.java)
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

        // A user passed in the intent takes precedence; the stored user is read only as a
        // fallback.
        val bundleFromActivity = mActivity!!.intent.extras
        if (bundleFromActivity != null) {
            if (bundleFromActivity.containsKey("ZOHOUSER")) {
                viewModel.zohoUser.value = bundleFromActivity.get("ZOHOUSER") as ZOHOUser
            }
        }
        // The current value is the default, so a missing extra leaves it unchanged.
        viewModel.isInitialAppListRefreshed = mActivity!!.intent.getBooleanExtra(
            "isAppListFetched", viewModel.isInitialAppListRefreshed
        )
        if (viewModel.zohoUser.value == null) {
            try {
                // A failure is only logged, so the user can still be null afterwards.
                viewModel.zohoUser.value = ZOHOCreator.getZohoUser(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fragmentInstance = this
        if (arguments != null) {
            isLoadAppsListFromCache = arguments!!.getBoolean("LOAD_APPS_FROM_CACHE")
            disablePullToRefresh = arguments!!.getBoolean("DISABLE_PULL_TO_REFRESH")
        }
        val appBackgroundRefreshThread = appBackgroundRefreshThread
        // A background refresh counts as running only when not arriving from splash or login and
        // the thread reports itself running.
        isBackgroundAppRefreshRunning = !(MobileUtil.isFromSplash() ||
                MobileUtil.isFromLogin()) &&
                appBackgroundRefreshThread != null &&
                appBackgroundRefreshThread.isAppBackgroundRefreshThreadRunning
    }

    fun setMenuShouldShown(isMenuShouldShown: Boolean) {
        this.isMenuShouldShown = isMenuShouldShown
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_zoho_creator_dashboard, container, false)
        customToolbar = mActivity!!.findViewById<View>(R.id.activityToolBar) as Toolbar?
        constructLayoutForToolbar(customToolbar)
        swipeRefreshLayout = view.findViewById<View>(R.id.creatorDashboard_SwipeRefreshLayout) as SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                mActivity!!,
                R.color.default_creator_theme_color
            )
        )
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A running background refresh is interrupted and stopped before the
                // pull-triggered refresh starts.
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
        offlineEntriesCountLayout!!.setOnClickListener {
            val optionsIntent = Intent(
                mActivity,
                DashboardOptionsActivity::class.java
            )
            optionsIntent.putExtra("POSITION", 2)
            val bundleToPass = Bundle()
            bundleToPass.putParcelable("ZOHOUSER", viewModel.zohoUser.value as Parcelable?)
            optionsIntent.putExtras(
                bundleToPass
            )
            optionsIntent.putExtra(
                "LOAD_SCREEN",
                101
            )
            startActivity(optionsIntent)
        }

        gridView = view.findViewById<View>(R.id.gridView1) as TouchyGridView
        // Pull-to-refresh may start only while the grid's first row sits at its top edge; any
        // further scroll disables it.
        gridView.setOnScrollListener(object : AbsListView.OnScrollListener {
            // Pull-to-refresh is only allowed while the grid is scrolled to its top
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

                if (view.firstVisiblePosition == 0) {
                    // An empty grid has no child to measure and counts as scrolled to the top.
                    val topPosition = if (view.childCount == 0) 0 else view.getChildAt(0).top
                    // While a refresh runs, the layout's enabled flag is left alone and only the
                    // remembered state follows the scroll position.
                    if (swipeRefreshLayout.isRefreshing) {
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = topPosition >= 0
                    } else {
                        // A disabled flag from the arguments overrides the scroll position, so the
                        // grid's top never re-enables refresh.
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
        fragmentView = view
        registerObservers()

        initViews()
        // Applied after the views are set up, so the arguments override any earlier enabling.
        if (disablePullToRefresh) {
            swipeRefreshLayout.isEnabled = false
        }
        // If the rooted-device dialog is shown, loading is handed to its callback and the SSL
        // consent check below is skipped.
        val isDialogShown = MobileUtil.checkDeviceRootedIfRequired(mActivity) &&
            MobileUtil.showAlertDialogForRootedDevice(mActivity) { retainInstanceDuringLoadIfRequired() }
        if (isDialogShown) {
            return view
        }
        // Without a dialog, loading starts here; either way it is requested from only one path.
        retainInstanceDuringLoadIfRequired()
        if (ZOHOCreator.showConsentForInvalidSSLCertificateForDomain(
                mActivity!!,
                this,
                ZCBaseUtil.getCreatorServerDomainWithPrefix(),
                2004
            )
        ) {
            // Suppresses the transition animation when the consent screen is shown.
            mActivity!!.overridePendingTransition(0, 0)
        }
        return view
    }

    private fun retainInstanceDuringLoadIfRequired() {
        // The view model is scoped to the activity, so a list already held there is reused and a
        // recreated view does not fetch again.
        if(viewModel.dashboardAppList.value == null){
            val properties = asyncProperties(viewModel) {
            }
            if (isLoadAppsListFromCache) {
                viewModel.fetchApplicationListFromCacheIfAvailable(
                    viewModel.getCurrentWorkSpace(), properties)
            } else {
                viewModel.fetchApplicationListFromNetwork(
                    viewModel.getCurrentWorkSpace(), properties)
            }
        }
    }

    private fun doWorkForTranslationAfterFetchingSectionList(application: ZCApplication) {

        // Stays the default language when the code has no "_" part.
        var appSectionLangName = Locale.US.language
        val langType = MobileUtil.getLanguageCode(application, appSectionLangName, mActivity)
        // For example "fr_FR" gives lang "fr" and section language "FR"; "fr" alone gives lang
        // "fr", keeps the default language and logs an analytics event.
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
        MobileUtil.changeLang(appSectionLangName, mActivity, application)
        // Runs after the language change so the rebuilt operator map uses the new language.
        ZCBaseUtil.recreateSearchOperatorMap(mActivity)
    }

    companion object {
        private const val ACTION_BAR_ICON_WIDTH = 48
        private var fragmentInstance: CreatorDashboardFragment? = null
        private var isBackgroundAppRefreshRunning = false
        private var appBackgroundRefreshThread: AppBackgroundRefreshThread? = null
        private var loadingTextViewThread: LoadingTextViewThread? = null
    }
}
