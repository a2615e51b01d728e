package com.calvodex.appcreator

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt
import com.calvodex.appcreator.viewmodel.DashboardViewModel
import com.zoho.creator.framework.cache.CacheManager
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCommonCoroutineCallbackHandling
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.observerEvent

class CreatorDashboardFragment : ZCFragment() {

    var isLoadAppsListFromCache = false
    private var showAppUpdateAlert = false
    var actionBarTitleTextView: ZCCustomTextView? = null
    private var customToolbarTitleLayout: RelativeLayout? = null

    private var activityOptionsCompat: ActivityOptionsCompat? = null
    var mActivity: ZCBaseActivity? = null
    lateinit var viewModel: DashboardViewModel
    private var fragmentView: View? = null

    private fun registerObservers() {
        // mActivity and fragmentView must already be set; the !! calls throw otherwise.
        SplashScreen.initViewModel(
            mActivity!!,
            viewModel,
            fragmentView!!,
            object : ZCCommonCoroutineCallbackHandling {
                override fun onLoading(properties: AsyncProperties) {
                    // Action 1 runs without disabling the dashboard actions.
                    if (properties.getActionID() != 1) {
                        disableActions()
                    }
                    if (properties.getActionID() == 2) {
                        showProgressBarForInstallingGalleryApplication()
                    }
                    if (properties.getActionID() == 4) {
                        // The update alert is held back while action 4 runs. It is re-enabled
                        // whether the action succeeds or fails.
                        showAppUpdateAlert = false
                    }
                }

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
                    if (properties.getActionID() == 5) {
                        dismissLoadingBar()
                    }
                    // If the app list refresh fails during the initial load, still show any pending app update alert
                    if (!viewModel.isInitialLoadingDone &&
                        properties.getActionID() == 3
                    ) {
                        // The flag must be set before the call, or no pending alert is shown.
                        showAppUpdateAlert = true
                        showPendingAppUpdateAlertIfAny()
                    }
                }
            })

        // This runs on every list emission, but refreshAppList() is triggered only until
        // isInitialAppListRefreshed is set.
        viewModel.dashboardAppList.observe(viewLifecycleOwner) { appList: List<ZCApplication> ->
            setAdapterForZohoBoxApps(appList)
            // Refresh the app list to update the latest status in cache
            // App list will be refreshed from the API result if refresh thread is running in background
            if (!viewModel.isInitialAppListRefreshed) {
                // A running background refresh will update the list from its own API result, so
                // starting a second refresh here would duplicate it. Only the loading bar is
                // dismissed.
                if (appBackgroundRefreshThread != null && appBackgroundRefreshThread!!.isAppBackgroundRefreshThreadRunning()) {
                    dismissLoadingBar()
                } else {
                    refreshAppList()
                }
            }
            if (viewModel.isInitialAppListRefreshed && isBackgroundAppRefreshRunning()) {
                dismissLoadingBar()
            }
            doFirstLoadCasesOnly()
        }

        observerEvent(
            viewModel.sectionListLoaded,
            viewLifecycleOwner
        ) { resource: Resource<ZCApplication>? ->
            if (resource != null) {
                val zcapplication: ZCApplication
                if (resource.status == ResourceStatus.ERROR) {
                    val zcException = resource.zcException
                    // An ERROR resource is expected to carry an exception; a null one throws here.
                    if (zcException!!.getApiStatusCode() == 4590) {
                        val intent = Intent(mActivity, ApplicationNotAccessibleErrorScreenActivity::class.java)
                        intent.apply {
                            // An error resource has no application data, so the current
                            // application is passed instead.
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
                    // The section list is published globally before the dashboard activity starts
                    // so that it can read it.
                    ZOHOCreator.currentSectionList = viewModel.currentSectionList
                    ZCTheme.setLayoutType(1)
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
                    // The transition options are used only when they have been set.
                    if (activityOptionsCompat != null) {
                        startActivity(cachedIntent, activityOptionsCompat!!.toBundle())
                    } else {
                        startActivity(cachedIntent)
                    }
                }
            }
        }

        observerEvent(
            viewModel.toastMessage,
            viewLifecycleOwner
        ) { message: String -> Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show() }


        viewModel.zcApplicationFilters.observe(viewLifecycleOwner) {
            isHidden
        }

        viewModel.workSpaceListLiveData.observe(viewLifecycleOwner) { workSpaceList: List<ZCWorkSpace>? ->
            if (!isHidden) {
                val defaultWorkSpace = viewModel.defaultWorkSpace
                if (defaultWorkSpace != null) {
                    defaultWorkSpace.isSuperAdmin
                }
                // The dropdown arrow and the clickable title appear only when there is more than
                // one workspace to switch between.
                if ((workSpaceList?.size ?: 0) > 1) {
                    // The theme colour is parsed only when it starts with "#", because
                    // Color.parseColor throws on strings it cannot parse. Otherwise the theme
                    // colour from ZCBaseUtil is used.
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
                // A null or empty list leaves the title unchanged. With no current workspace, the
                // title falls back to the "all my applications" label.
                if (!workSpaceList.isNullOrEmpty()) {
                    actionBarTitleTextView?.text = viewModel.currentWorkSpace?.name
                        ?: getString(R.string.creatordashboard_label_allmyapplications)
                }
            }
        }

        observerEvent(
            viewModel.appFilterModifiedEvent,
            viewLifecycleOwner
        ) { _: Boolean ->
            mActivity?.invalidateOptionsMenu()
        }

        observerEvent(
            viewModel.installAppLiveData,
            viewLifecycleOwner
        ) { zcGalleryApplicationResource: Resource<ZCGalleryApplication> ->
            if (zcGalleryApplicationResource.status == ResourceStatus.ERROR) {
                // The common error text is shown when the exception is missing or has no message.
                ZCBaseUtil.showAlertDialog(
                    mActivity, zcGalleryApplicationResource.zcException?.message
                        ?: mActivity!!.resources.getString(R.string.commonerror_erroroccured), ""
                )
            }
        }

        // Without any cached app list, there is nothing to refresh on the initial load
        if (!CacheManager.getCacheHelper().isAppListCacheAvailable(null) && ZOHOCreator.recordDBHelper?.userDatabaseImpl?.workSpaceTable?.isAppListCacheExists(
                null
            ) != true
        ) {
            // Marking the list as already refreshed stops the app list observer from calling
            // refreshAppList() when there is no cache to refresh.
            viewModel.isInitialAppListRefreshed = true
        }
    }

    private fun addEventForDontKeepActivitiesIfRequired() {
        // This check is skipped when the app list is loaded from cache.
        if (!isLoadAppsListFromCache) {
            val preference = mActivity!!.getSharedPreferences("Login", Context.MODE_PRIVATE)
            // -1 is used when the setting cannot be read.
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
            // The -2 default tells "never stored" apart from -1, which is what the setting read
            // returns when the value is missing. On first run the stored value is always -2, so
            // the current value is always saved then.
            val previousValue = preference.getInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", -2)
            if (previousValue != dontKeepActivitiesPropertyValue) {
                // Logs only when the setting was on before or is on now. The -1 default keeps a
                // missing stored value from counting as on. For example, stored 1 and current 0
                // logs "Dont Keep Activities: 0" and then stores 0.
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

    companion object {
        /**
         * The companion state is shared by every instance of this fragment and outlives each of
         * them.
         */
        private var appBackgroundRefreshThread: AppBackgroundRefreshThread? = null
        private var isBackgroundAppRefreshRunning = false

        fun isBackgroundAppRefreshRunning(): Boolean {
            return isBackgroundAppRefreshRunning
        }
    }
}
