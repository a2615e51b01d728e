/*
 * Loads the signed-in user's applications, from the local cache or the network, and shows them on
 * the dashboard through a chain of filters. fetchApplicationList stores the full list, with
 * pending gallery installs placed in front, in internalApplicationList. loadApplicationList then
 * drops apps that are not offline-supported when there is no network. updateNewApplicationList
 * rebuilds the component, workspace and filter data, applies the active category filter and the
 * search, and posts the result to dashboardAppList. setFilter and performSearch rerun only the
 * later stages on the stored lists. The class also loads section lists, starts gallery installs
 * and listens to the installation monitor, registering its callback at construction and removing
 * it in onCleared.
 */
package com.calvodex.appcreator.viewmodel

import android.app.Application
import android.content.Context.MODE_PRIVATE
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.calvodex.appcreator.AppInstallationMonitor
import com.calvodex.appcreator.CachedComponent
import com.calvodex.appcreator.MobileUtil
import com.calvodex.appcreator.R
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Filter ids: 1 all apps, 2 category 1 apps, 3 category 2 apps without group or category 3 apps,
// 4 grouped category 2 apps, 5 apps of one workspace, 6 apps owned by the user.
class DashboardViewModel(private val applicationInstance: Application) :
    BaseViewModel(applicationInstance) {

    /**
     * Must hold a user before fetchApplicationList runs, because the fetch passes zohoUser.value!!
     * to getWorkSpaceInfo. installGalleryApp uses an empty login name when it is null.
     */
    val zohoUser = MutableLiveData<ZOHOUser>()

    /**
     * Filled from the WorkSpaceInfo after each successful fetch. Once it has a value, later cache
     * fetches read workspace info from the local workspace table instead of calling
     * getWorkSpaceList.
     */
    val workSpaceListLiveData = MutableLiveData<List<ZCWorkSpace>>()

    /**
     * Output of the offline, category and search stages. It is written with setValue, so
     * updateDashboardAppList must run on the main thread.
     */
    val dashboardAppList = MutableLiveData<List<ZCApplication>>()

    /**
     * Filter ids that currently match at least one app. populateFilters clears and refills the
     * same list object on every update.
     */
    val zcApplicationFilters = MutableLiveData<MutableList<Int>>()

    /**
     * Maps each workspaceId found among the apps to that app's owner, or to the id itself when the
     * owner is null. It is rebuilt on every list update, and when it is empty a persisted filter 5
     * falls back to the first offered filter.
     */
    val listOfWorkSpaceMapInApplications = LinkedHashMap<String, String>()

    /**
     * Cached components grouped under filter id 2, 3, 4 or 6 so that a search can match an app
     * through its component names. Key 1 is never stored, so a search under filter 1 scans every
     * key instead.
     */
    private val cachedComponentsHashMap = HashMap<Int, MutableList<CachedComponent>>()

    /**
     * True when the last list kept only offline-supported apps.
     * toggleOnlineAndOfflineAppListIfRequired compares against it to skip a reload when the mode
     * is unchanged.
     */
    private var isOfflineApplicationLoaded = false

    /**
     * Set after each successful section load, to true when no network was found once the request
     * was served.
     */
    var isOfflineSectionListLoaded = false

    /**
     * Updated only when fetched workspace info names a default, so a fetch without one keeps the
     * previous value.
     */
    var defaultWorkspace: ZCWorkSpace? = null

    /**
     * The event fields below wrap each value in ViewModelEvent so that each one is delivered to
     * the screen as a one-shot event.
     */
    val toastMessage = MutableLiveData<ViewModelEvent<String>>()

    val appFilterModifiedEvent = MutableLiveData<ViewModelEvent<Boolean>>()

    /**
     * Carries success with the application whose sections now sit in currentSectionList, or
     * failure with the ZCException that was caught.
     */
    val sectionListLoaded = MutableLiveData<ViewModelEvent<Resource<ZCApplication>>>()

    /**
     * Result of installGalleryApp: success with the gallery app once it has a task id, otherwise
     * failure with the server's error text or a generic message.
     */
    val installAppLiveData = MutableLiveData<ViewModelEvent<Resource<ZCGalleryApplication>>>()

    val isActionsAreDisabled = MutableLiveData<Boolean>(false)

    var isInitialLoadingDone = false

    var isInitialAppListRefreshed = false
    var isNotificationAccessed = false

    /**
     * Workspace of the last request or, when that request named none, the default from the fetched
     * info. isC6UI reads this field first, so changing it changes how categories map to filters.
     */
    var currentWorkSpace: ZCWorkSpace? = null
    /**
     * Last search text. It is reapplied after every list update and every filter change, and only
     * the two search methods change it.
     */
    var searchString: String? = null
        private set

    /** Set when the user closed the toolbar search. */
    var isSearchInvisible = false

    /** The applications that the grid shows now (after the filter and the search). */
    val categoryList: List<ZCApplication>?
        get() = dashboardAppList.value

    /**
     * Result of the category filter before the search. Searches run against this list, not against
     * the full list.
     */
    private var filteredApplicationList: List<ZCApplication> = ArrayList()
    /**
     * Buffer for search hits. performSearchAndGetApplicationList clears it and returns this same
     * object whenever the search text is not empty.
     */
    private val tempSearchedApplicationList = ArrayList<ZCApplication>()
    /**
     * Full list from the last fetch or monitor callback, with pending gallery installs first.
     * installGalleryApp inserts at index 0, and the offline and category filters read from this
     * list.
     */
    private var internalApplicationList: MutableList<ZCApplication> = ArrayList()

    var currentSectionList: List<ZCSection> = ArrayList()
    /**
     * Active filter id, as listed in the class comment. It is restored from preferences with a
     * default of 1, and populateFilters may reset it to the first offered filter when this id is
     * not offered.
     */
    var currentAppsFilterId = 0

    /**
     * Workspace id for filter 5, and null under any other filter. Only setFilter changes it.
     */
    var currentAppsFilteredWorkSpaceId: String? = null
        private set

    /**
     * Restores the persisted filter before any list arrives so that the first update already
     * applies it. It then registers the monitor callback.
     */
    init {
        val sharedPreferences = applicationInstance.getSharedPreferences(
            "FilterForZCApplicationsInDashBoard",
            MODE_PRIVATE
        )
        currentAppsFilterId =
            sharedPreferences.getInt("currentAppsFilterId", 1)
        currentAppsFilteredWorkSpaceId = sharedPreferences.getString(
            "currentAppsWorkSpaceIdForWorkSpaceFilter",
            null
        )
        setListenerForApplicationInstallationMonitor()
    }

    /**
     * Splits the lowercased search text on single spaces, and an app matches only when every token
     * appears in its lowercased name or owner. Apps that fail this test get a second chance
     * through their cached component names. With null or empty text the input list is returned
     * unchanged. Example: with "sales crm", an app named "Sales CRM" matches on name, while an app
     * named "Sales" misses "crm" and can still match through a component named "CRM Leads".
     */
    private fun performSearchAndGetApplicationList(
        origAppList: List<ZCApplication>, searchString: String?
    ): List<ZCApplication> {
        tempSearchedApplicationList.clear()
        if (searchString != null && searchString.isNotEmpty()) {
            val filteredAppList: MutableList<ZCApplication> = tempSearchedApplicationList
            val nonFilteredAppList: MutableList<ZCApplication> = ArrayList<ZCApplication>()
            val substrtingArray =
                searchString.lowercase(Locale.getDefault()).split(" ").toTypedArray()
            for (application in origAppList) {
                var isFound = false
                for (i in substrtingArray.indices) {
                    // The !! operators require every app to have a non-null name and owner
                    // whenever the search text is not empty.
                    isFound = (application.appName!!.lowercase(Locale.getDefault())
                        .contains(substrtingArray[i])
                        || application.appOwner!!.lowercase(Locale.getDefault())
                        .contains(substrtingArray[i]))
                    // Leaves the token loop at the first token found in neither field, so isFound
                    // stays false for that app.
                    if (!isFound) {
                        isFound = false
                        break
                    }
                }
                if (isFound) {
                    filteredAppList.add(application)
                } else {
                    nonFilteredAppList.add(application)
                }
            }
            // Filter 1 shows apps of every category, so components filed under every filter key
            // are searched. Any other filter searches only its own key.
            if (currentAppsFilterId == 1) {
                for (filterId in cachedComponentsHashMap.keys) {
                    searchAndAddFromCachedComponentsInfo(
                        filteredAppList,
                        substrtingArray,
                        nonFilteredAppList,
                        cachedComponentsHashMap[filterId]
                    )
                }
            } else {
                searchAndAddFromCachedComponentsInfo(
                    filteredAppList,
                    substrtingArray,
                    nonFilteredAppList,
                    cachedComponentsHashMap[currentAppsFilterId]
                )
            }
            // Name and owner hits come first, followed by component hits, each part in the input
            // order.
            return filteredAppList
        }
        return origAppList
    }

    private fun setListenerForApplicationInstallationMonitor() {
        val appInstallationMonitor = AppInstallationMonitor.getAppInstallationMonitorInstance(true)
        // The callback keeps references to this ViewModel's LiveData and scope until onCleared
        // replaces it with null.
        appInstallationMonitor.setAppInstallationCallback(object :
            AppInstallationMonitor.AppInstallationCallback {
            // Reloads from the network with no workspace given, so currentWorkSpace becomes the
            // default workspace from the fetched info.
            override fun onSuccess(taskIdList: List<String>) {
                refreshAppList(false)
            }

            // The monitor supplies the new list itself, so no fetch is made. Offline flags are
            // set, the full list is replaced, and all update stages run directly, skipping the
            // offline-only step of loadApplicationList.
            override fun onSuccess(
                taskIdList: List<String>,
                zcApplicationList: MutableList<ZCApplication>
            ) {
                val appInstalledSuccessMsg = applicationInstance.resources.getString(
                    R.string.creatordashboard_galleryinstall_message_installedsuccessfully
                )
                toastMessage.postValue(ViewModelEvent(appInstalledSuccessMsg))
                updateOfflineVariables(zcApplicationList)
                internalApplicationList = zcApplicationList
                updateNewApplicationList(currentWorkSpace, zcApplicationList)
            }

            // After a failed installation the list is reloaded from the network, which drops or
            // keeps the pending entry according to what the server now reports.
            override fun onErrorOccurred() {
                refreshAppList(false)
            }

            override fun onNetworkFailed() {
                val nonetworkAvailable =
                    applicationInstance.resources.getString(R.string.commonerror_nonetwork)
                toastMessage.postValue(ViewModelEvent(nonetworkAvailable))
            }

            // Builds default async properties bound to this ViewModel and starts a fetch.
            private fun refreshAppList(fetchedFromCache: Boolean) {
                // No extra async configuration is applied here.
                val asyncProperties = asyncProperties(viewModel = this@DashboardViewModel) {

                }
                fetchApplicationList(null, asyncProperties, fetchedFromCache)
            }
        })
    }

    /**
     * Checks the full list, pending gallery entries included, not the filtered or searched list.
     */
    fun isAppListEmpty(): Boolean {
        return internalApplicationList.isEmpty()
    }

    fun getAllApplicationList(): List<ZCApplication> {
        return internalApplicationList
    }

    /**
     * Cache variant of the fetch; it also reads workspace info from the local table once a
     * workspace list has been posted.
     */
    fun fetchApplicationListFromCacheIfAvailable(
        zcWorkSpace: ZCWorkSpace?,
        asyncProperties: AsyncProperties
    ) {
        return fetchApplicationList(zcWorkSpace, asyncProperties, true)
    }

    fun fetchApplicationListFromNetwork(
        zcWorkSpace: ZCWorkSpace?,
        asyncProperties: AsyncProperties
    ) {
        return fetchApplicationList(zcWorkSpace, asyncProperties, false)
    }

    /**
     * Runs in viewModelScope. The executeAsync block loads workspace info and the app list, sets
     * offline flags and prepends pending gallery installs. When the block yields null, no state
     * changes. Otherwise the workspace fields and the full list are replaced, and the list is
     * reloaded in offline mode if the network is down.
     */
    private fun fetchApplicationList(
        zcWorkAreaForNetworkRequest: ZCWorkSpace?,
        asyncProperties: AsyncProperties,
        fetchedFromCache: Boolean
    ) {
        viewModelScope.launch {

            // Assigned inside the async block and read after it. It stays null when
            // getWorkSpaceInfo returns null.
            var workSpaceInfo: WorkSpaceInfo? = null

            val applicationList = executeAsync(
                context = applicationInstance,
                asyncProperties = asyncProperties,
            ) {
                workSpaceInfo = getWorkSpaceInfo(zohoUser.value!!, fetchedFromCache)

                val appList = ZOHOCreator.getApplicationList(
                    zcWorkAreaForNetworkRequest,
                    fetchedFromCache
                )
                updateOfflineVariables(appList)
                val loginName: String = zohoUser.value?.loginName ?: ""
                // Pending gallery installs go to index 0 so they show first.
                // getGalleryApplicationList has already removed the installs that have finished.
                appList.addAll(0, getGalleryApplicationList(loginName, appList))

                return@executeAsync appList
            }

            if (applicationList != null) {
                defaultWorkspace = workSpaceInfo?.defaultWorkSpace ?: defaultWorkspace
                // An explicit request workspace wins. A fetch with null falls back to the default
                // from the info, or to null when there is no info.
                currentWorkSpace = zcWorkAreaForNetworkRequest ?: workSpaceInfo?.defaultWorkSpace

                workSpaceListLiveData.postValue(workSpaceInfo?.workSpaceList)

                internalApplicationList = applicationList

                // Offline mode follows the network state at this moment, not fetchedFromCache, so
                // a cache fetch with the network up still shows every app.
                loadApplicationList(
                    isOfflineApplicationLoaded = !ZCBaseUtil.isNetworkAvailable(applicationInstance)
                )
            }
        }
    }

    /**
     * On the cache path the local workspace table is used only after a workspace list has already
     * been posted. Until then getWorkSpaceList is called with the cache flag. The local read
     * yields null when the helper or table is missing.
     */
    private fun getWorkSpaceInfo(zohoUser: ZOHOUser, fetchedFromCache: Boolean): WorkSpaceInfo? {
        return if (fetchedFromCache && workSpaceListLiveData.value != null) {
            ZOHOCreator.getRecordDBHelper()?.getUserDatabaseImpl()?.workSpaceTable?.workSpaceInfo
        } else {
            ZOHOCreator.getWorkSpaceList(zohoUser, fetchedFromCache)
        }
    }

    /**
     * Marks an app offline-supported when its owner, then "_SPLIT_", then its link name equals an
     * entry in the offlined list. Example: owner "owner1" and link "app1" give
     * "owner1_SPLIT_app1". Only true is ever set, so existing flags are never cleared here.
     */
    private fun updateOfflineVariables(applicationList: List<ZCApplication>) {
        val offlinedAppList = ZOHOCreator.getRecordDBHelper()!!.getOfflinedApplicationList()
        val offlinedAppListCount = offlinedAppList.size()
        for (application in applicationList) {
            val appName = application.appOwner + "_SPLIT_" + application.appLinkName
            for (j in 0 until offlinedAppListCount) {
                val offlinedAppName = offlinedAppList.valueAt(j)
                if (offlinedAppName == appName) {
                    application.setOfflineSupported(true)
                    break
                }
            }
        }
    }

    /**
     * The order matters here. The component map must exist before the search, and the workspace
     * map before populateFilters checks it for filter 5. populateFilters may reset
     * currentAppsFilterId, which the filtering step below then reads.
     */
    private fun updateNewApplicationList(
        zcWorkAreaForNetworkRequest: ZCWorkSpace?,
        applicationList: List<ZCApplication>
    ) {
        initializeCachedComponentsHashMapFromDB(applicationList)
        populateWorkSpaceListFromApplications(zcWorkAreaForNetworkRequest, applicationList)
        populateFilters(applicationList)
        filteredApplicationList =
            getFilteredApplicationList(
                applicationList,
                currentAppsFilterId,
                currentAppsFilteredWorkSpaceId
            )
        updateDashboardAppList(
            performSearchAndGetApplicationList(
                filteredApplicationList,
                searchString
            )
        )
        appFilterModifiedEvent.postValue(ViewModelEvent(true))
    }

    private fun updateDashboardAppList(filteredApplicationList: List<ZCApplication>) {
        dashboardAppList.value = filteredApplicationList
    }

    /**
     * Builds a reduced copy instead of changing internalApplicationList, so switching back online
     * restores every app.
     */
    private fun loadApplicationList(isOfflineApplicationLoaded: Boolean) {
        this.isOfflineApplicationLoaded = isOfflineApplicationLoaded
        val updatedAppList = ArrayList<ZCApplication>()

        for (application in internalApplicationList) {
            if (!(isOfflineApplicationLoaded) || application.isOfflineSupported()) {
                updatedAppList.add(application)
            }
        }
        updateNewApplicationList(currentWorkSpace, updatedAppList)
    }


    /**
     * Does nothing when the mode is unchanged, or when nothing has been shown yet. In that second
     * case the stored mode is left unchanged too, so a later call still compares against the old
     * mode.
     */
    fun toggleOnlineAndOfflineAppListIfRequired(isOfflineApplicationLoaded: Boolean) {
        if (this.isOfflineApplicationLoaded == isOfflineApplicationLoaded) {
            return
        }
        if (dashboardAppList.value != null) {
            loadApplicationList(isOfflineApplicationLoaded)
        }
    }

    /**
     * getSelectedApplicationDetails receives the inverse of fetchFromCache as its second argument.
     * A ZCException posts a failure and yields null, so the success event is posted only for a
     * non-null section list.
     */
    fun fetchSectionList(
        zcApplication: ZCApplication,
        fetchFromCache: Boolean,
        asyncProperties: AsyncProperties
    ) {
        viewModelScope.launch {
            // Written inside the async block and read afterwards to derive
            // isOfflineSectionListLoaded.
            var isNetworkAvailable: Boolean = false
            val sectionList = executeAsync(applicationInstance, asyncProperties) {
                try {
                    val sectionList = ZOHOCreator.getSelectedApplicationDetails(
                        zcApplication,
                        !fetchFromCache
                    )
                    if (fetchFromCache) {
                        delay(300L)
                    }
                    // Network status is read after the request is served.
                    isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(applicationInstance)
                    // Whatever this call returns becomes the block's result, and so the new
                    // currentSectionList.
                    MobileUtil.doWorkOnComponentsForOfflineAndReturnSectionList(
                        isNetworkAvailable,
                        zcApplication,
                        sectionList
                    )
                } catch (exception: ZCException) {
                    // Only ZCException is caught here. After reporting it, the block yields null,
                    // which skips the success branch below.
                    sectionListLoaded.postValue(
                        ViewModelEvent(
                            Resource.failure(
                                exception,
                                asyncProperties = asyncProperties
                            )
                        )
                    )
                    return@executeAsync null
                }
            }

            if (sectionList != null) {
                currentSectionList = sectionList
                isOfflineSectionListLoaded = !isNetworkAvailable

                sectionListLoaded.postValue(
                    ViewModelEvent(
                        Resource.success(
                            zcApplication,
                            asyncProperties = asyncProperties
                        )
                    )
                )
            }
        }
    }

    /**
     * Persists the filter id, and stores the workspace id only for filter 5, removing it otherwise
     * so that a restored filter never carries a stale id. The full list is then filtered again and
     * the current search reapplied. populateFilters is not consulted, so any id is accepted until
     * the next list update.
     */
    fun setFilter(filterId: Int, zcWorkSpaceId: String?) {
        currentAppsFilterId = filterId
        //Saving state of filter for apps to preference.
        val editor = applicationInstance.getSharedPreferences(
            "FilterForZCApplicationsInDashBoard",
            MODE_PRIVATE
        ).edit()
        editor.putInt("currentAppsFilterId", currentAppsFilterId)
        if (currentAppsFilterId == 5) {
            currentAppsFilteredWorkSpaceId = zcWorkSpaceId
            editor.putString(
                "currentAppsWorkSpaceIdForWorkSpaceFilter",
                currentAppsFilteredWorkSpaceId
            )
        } else {
            currentAppsFilteredWorkSpaceId = null
            editor.remove("currentAppsWorkSpaceIdForWorkSpaceFilter")
        }
        editor.apply()
        filteredApplicationList = getFilteredApplicationList(
            internalApplicationList,
            filterId,
            zcWorkSpaceId
        )
        updateDashboardAppList(
            performSearchAndGetApplicationList(
                filteredApplicationList,
                searchString
            )
        )
    }


    /**
     * Returns early when both the old and the new text are null or empty, or when they are equal.
     * Example: old "abc" and new "" sets the text to "" and shows the whole filtered list again,
     * while old null and new "" does nothing.
     */
    fun performSearch(searchString: String?) {
        val previousSearchString = this.searchString
        if ((previousSearchString != null && previousSearchString.isNotEmpty())
            || (searchString != null && searchString.isNotEmpty())
        ) {
            if (searchString == this.searchString) {
                return
            }
            this.searchString = searchString
            updateDashboardAppList(
                performSearchAndGetApplicationList(
                    filteredApplicationList,
                    searchString
                )
            )
        }
    }

    /**
     * Searches again (even for the same text) with the loader showing, as when the user presses
     * the keyboard's search key.
     */
    fun performSearchWithProgressDialog(searchString: String) {
        // Sets screenResource to LOADING, runs the search on the calling thread and then sets it
        // to SUCCESS. Both writes use setValue, so this must run on the main thread.
        this.searchString = searchString
        val properties = asyncProperties(viewModel = this) {}
        screenResource.value = Resource(ResourceStatus.LOADING, null, properties)
        updateDashboardAppList(performSearchAndGetApplicationList(filteredApplicationList, searchString))
        screenResource.value = Resource(ResourceStatus.SUCCESS, null, properties)
    }

    /**
     * The background block asks the server to install the app. A non-empty "ERROR" is stored on
     * the gallery app, while a "TASK_ID" is stored and recorded as a pending install in the local
     * DB, so later fetches keep it visible through getGalleryApplicationList. After the block, the
     * presence of a task id alone decides success or failure.
     */
    fun installGalleryApp(toInstallZCApp: ZCGalleryApplication, asyncProperties: AsyncProperties) {
        val zohoUser = zohoUser.value
        val userName = zohoUser?.loginName ?: ""
        viewModelScope.launch {
            executeAsync(
                context = applicationInstance,
                asyncProperties = asyncProperties,
            ) {
                val taskIdData = ZOHOCreator.installGalleryApp(
                    userName,
                    toInstallZCApp.appLinkName!!
                )
                if (taskIdData["ERROR"] != null
                    && taskIdData["ERROR"]!!.isNotEmpty()
                ) {
                    toInstallZCApp.errorMessage =
                        taskIdData["ERROR"]
                } else if (taskIdData["TASK_ID"] != null) {
                    toInstallZCApp.installationTaskId = taskIdData["TASK_ID"]
                    ZOHOCreator.getRecordDBHelper()!!.insertPendingGalleryAppInstallationInfo(
                        toInstallZCApp.installationTaskId!!,
                        userName,
                        toInstallZCApp.appLinkName!!,
                        toInstallZCApp.appName,
                        toInstallZCApp.themeColor,
                        toInstallZCApp.appIconText ?: ""
                    )
                }
            }
            if (toInstallZCApp.installationTaskId != null) {

                // Placeholder app for the pending install, given category 1 so that filter 2
                // includes it. It goes to the front of the full list and is handed to the monitor
                // that this ViewModel listens to.
                val newAppToDashboard = ZCApplication(
                    userName,
                    toInstallZCApp.appName,
                    toInstallZCApp.appLinkName,
                    false,
                    null
                ).apply {
                    installationTaskId = toInstallZCApp.installationTaskId
                    appCategory = 1
                    appIconType = 1
                    appIconText = toInstallZCApp.appIconText
                    themeColor = toInstallZCApp.themeColor
                    themeColorFromResponse = toInstallZCApp.themeColor
                }
                internalApplicationList.add(0, newAppToDashboard)
                addZCApplicationToAppInstallationMontior(newAppToDashboard)
                filteredApplicationList = getFilteredApplicationList(
                    internalApplicationList,
                    currentAppsFilterId,
                    currentAppsFilteredWorkSpaceId
                )
                updateDashboardAppList(
                    performSearchAndGetApplicationList(
                        filteredApplicationList,
                        searchString
                    )
                )

                installAppLiveData.postValue(
                    ViewModelEvent(
                        Resource.success(
                            toInstallZCApp,
                            asyncProperties = asyncProperties
                        )
                    )
                )
            } else {
                // Falls back to a generic message when the server gave no error text, for example
                // when neither key came back.
                val errorMsg: String = toInstallZCApp.errorMessage
                    ?: applicationInstance.resources
                        .getString(R.string.commonerror_erroroccured)
                val description = ZCException(errorMsg, 2)
                installAppLiveData.postValue(
                    ViewModelEvent(
                        Resource.failure(
                            description,
                            asyncProperties = asyncProperties
                        )
                    )
                )
            }
        }
    }

    private fun addZCApplicationToAppInstallationMontior(newAppToDashboard: ZCApplication) {
        val appInstallationMonitor = AppInstallationMonitor.getAppInstallationMonitorInstance(false)
        appInstallationMonitor.addZCApplicationIfTaskIdNotExists(newAppToDashboard)
    }


    /**
     * For each cached component, finds the first app with the same applicationID and files the
     * component under the filter that app belongs to. Components without a matching app are
     * dropped. When the DB helper is null, the previous map is kept. Example: without isC6UI, a
     * component of a category 2 app with a shared group name goes under key 4.
     */
    private fun initializeCachedComponentsHashMapFromDB(
        applicationList: List<ZCApplication>
    ) {
        val recordDBHelper = ZOHOCreator.getRecordDBHelper()
        if (recordDBHelper != null) {
            cachedComponentsHashMap.clear()
            for (componentInfo in recordDBHelper.getComponentsInfoListFromComponetsTable()) {
                // The cast requires every entry from the components table to be a CachedComponent.
                val componetsDataInfo = componentInfo as CachedComponent
                val applicationCount = applicationList.size
                for (k in 0 until applicationCount) {
                    val application = applicationList[k]
                    if (application.applicationID == componetsDataInfo.applicationID) {
                        // -1 means the component is not cached under any filter.
                        var categoryId: Int = -1

                        // Without isC6UI, category 1 maps to 2. With isC6UI, only owned category 1
                        // apps map to 6, and other category 1 apps keep -1 and are skipped.
                        if (application.appCategory == 1) {
                            if (isC6UI()) {
                                if (application.isAppOwner) {
                                    categoryId = 6
                                }
                            } else {
                                categoryId = 2
                            }
                        } else if (application.appCategory == 2
                            || application.appCategory == 3
                        ) {
                            // With isC6UI every category 2 or 3 app maps to 3. Without it, only
                            // grouped category 2 apps map to 4.
                            if (isC6UI()) {
                                categoryId = 3
                            } else {
                                if (application.appSharedGroupName == null
                                    || application.appCategory == 3
                                ) {
                                    categoryId = 3
                                } else {
                                    if (application.appSharedGroupName != null) {
                                        categoryId = 4
                                    }
                                }
                            }
                        }
                        if (categoryId != -1) {
                            val list = cachedComponentsHashMap[categoryId]
                            if (list == null) {
                                val componentList =
                                    ArrayList<CachedComponent>()
                                componentList.add(componetsDataInfo)
                                cachedComponentsHashMap[categoryId] = componentList
                            } else {
                                list.add(componetsDataInfo)
                            }
                        }
                        // Only the first app with a matching id decides where the component is
                        // filed.
                        break
                    }
                }
            }
        }
    }

    /**
     * Offers a filter only when some app fits it. Filter 1 is prepended unless exactly one filter
     * was found. Example: only category 1 apps without isC6UI gives [2], category 1 and 3 apps
     * give [1, 2, 3], and no apps give [1]. A current filter that is not offered falls back to the
     * first entry, while filter 5 survives as long as some app has a workspace id.
     */
    private fun populateFilters(applicationList: List<ZCApplication>) {

        val filters: MutableList<Int> = zcApplicationFilters.value ?: mutableListOf()
        filters.clear()
        var hasPrivateApps = false
        var hasPublicApps = false
        var hasGroupApps = false
        var hasMyC6Apps = false
        val applicationListCount = applicationList.size
        for (i in 0 until applicationListCount) {
            val application = applicationList[i]
            // The else-if chain files each app under one category flag. The owner flag is checked
            // separately, and the loop stops early once all four flags are set.
            if (application.appCategory == 1) {
                hasPrivateApps = true
            } else if (application.appCategory == 2
                && application.appSharedGroupName == null
                || application.appCategory == 3
            ) {
                hasPublicApps = true
            } else if (application.appSharedGroupName != null) {
                hasGroupApps = true
            }
            if (application.isAppOwner) {
                hasMyC6Apps = true
            }
            if (hasPrivateApps && hasPublicApps && hasGroupApps && hasMyC6Apps) {
                break
            }
        }
        if (isC6UI()) {
            if (hasMyC6Apps) {
                filters.add(6)
            }
        } else {
            if (hasPrivateApps) {
                filters.add(2)
            }
        }
        if (hasPublicApps) {
            filters.add(3)
        }
        if (hasGroupApps && !isC6UI()) {
            filters.add(4)
        }
        if (filters.size != 1) {
            filters.add(0, 1)
        }
        if (currentAppsFilterId == 5) {
            if (listOfWorkSpaceMapInApplications.isEmpty()) {
                currentAppsFilterId = filters[0]
            }
        } else if (!filters.contains(currentAppsFilterId)) {
            currentAppsFilterId = filters[0]
        }
        // Posted asynchronously, and the same list object is cleared on the next call.
        zcApplicationFilters.postValue(filters)
    }

    /**
     * Putting an existing key again replaces its owner but keeps the key's first insertion
     * position, since LinkedHashMap keeps insertion order.
     */
    private fun populateWorkSpaceListFromApplications(
        zcWorkAreaForNetworkRequest: ZCWorkSpace?,
        applicationList: List<ZCApplication>
    ) {
        listOfWorkSpaceMapInApplications.clear()
        for (application in applicationList) {
            application.workspaceId?.let { listOfWorkSpaceMapInApplications[it] = application.appOwner ?: it }
        }
    }


    /**
     * Non-offline apps are dropped first when there is no network. Filter 1 then removes duplicate
     * ids: a duplicate keeps the first occurrence's position, but a category 3 copy takes the
     * place of a category 2 copy. Example: [A(id 7, cat 2), B(id 7, cat 3)] gives [B], while [A(id
     * 7, cat 3), B(id 7, cat 2)] gives [A]. An id outside 1 to 6 yields an empty list.
     */
    private fun getFilteredApplicationList(
        inputApplicationList: List<ZCApplication>, filterId: Int,
        zcWorkSpaceId: String?
    ): List<ZCApplication> {
        val networkAvailable = ZCBaseUtil.isNetworkAvailable(applicationInstance)
        val filteredApplicationList: MutableList<ZCApplication> = ArrayList<ZCApplication>()
        val inputApplicationListCount = inputApplicationList.size
        mainloop@ for (i in 0 until inputApplicationListCount) {
            val application = inputApplicationList[i]
            // Without network only the applications supported offline are shown.
            if (!networkAvailable && !application.isOfflineSupported()) {
                continue
            }
            if (filterId == 1) {
                var isFound = false
                val size = filteredApplicationList.size
                for (j in 0 until size) {
                    val alreadyInTheList = filteredApplicationList[j]
                    if (application.applicationID == alreadyInTheList.applicationID) {
                        if (alreadyInTheList.applicationID == "-1") {
                            // Applications with id -1 are not treated as duplicates.
                            continue
                        }
                        if (alreadyInTheList.appCategory == 2 &&
                            application.appCategory == 3
                        ) {
                            // The category 3 app replaces its category 2 duplicate.
                            filteredApplicationList[j] = application
                        }
                        isFound = true
                        break
                    }
                }
                if (isFound) {
                    continue@mainloop
                }
                filteredApplicationList.add(application)
            } else if (filterId == 2 && application.appCategory == 1) {
                filteredApplicationList.add(application)
            } else if (filterId == 3) {
                // Under isC6UI every category 2 app counts as filter 3, grouped or not, which
                // matches the component mapping above.
                if (application.appCategory == 2
                    && (application.appSharedGroupName == null || isC6UI())
                ) {
                    filteredApplicationList.add(application)
                } else if (application.appCategory == 3) {
                    filteredApplicationList.add(application)
                }
            } else if (filterId == 4 && application.appCategory == 2
                && application.appSharedGroupName != null
            ) {
                filteredApplicationList.add(application)
            } else if (filterId == 5
                && application.workspaceId == zcWorkSpaceId
            ) {
                filteredApplicationList.add(application)
            } else if (filterId == 6 && application.isAppOwner) {
                filteredApplicationList.add(application)
            }
        }
        return filteredApplicationList
    }

    /**
     * For each app that did not match by name or owner, adds the app once one of its components
     * contains every token in its lowercased name or link name. The tokens must already be
     * lowercase. A null component list, meaning no components for that filter, adds nothing.
     */
    private fun searchAndAddFromCachedComponentsInfo(
        matchedApplicationList: MutableList<ZCApplication>,
        searchingItems: Array<String>,
        availableApplicationList: List<ZCApplication>,
        compList: List<CachedComponent>?
    ) {
        if (compList == null) {
            return
        }
        val applicationListCount = availableApplicationList.size
        val cachedComponentsCount = compList.size
        mainLoop@ for (i in 0 until applicationListCount) {
            val availableApplication = availableApplicationList[i]
            for (j in 0 until cachedComponentsCount) {
                val componetsDataInfo = compList[j]
                if (availableApplication.applicationID == componetsDataInfo.applicationID) {
                    var k: Int = 0
                    while (k < searchingItems.size) {
                        // The empty branch means this token matched and the loop moves to the next
                        // one. Any miss sets k to -1, which marks the component as failed.
                        if (componetsDataInfo.componentName.lowercase(Locale.getDefault())
                                .contains(searchingItems[k]) || componetsDataInfo.componentLinkName.lowercase(Locale.getDefault())
                                .contains(
                                    searchingItems[k]
                                )
                        ) {
                        } else {
                            k = -1
                            break
                        }
                        k++
                    }
                    if (k != -1) {
                        matchedApplicationList.add(availableApplication)
                        break
                    }
                }
            }
        }
    }

    /**
     * Clearing the callback stops the monitor from calling back into this ViewModel's LiveData and
     * scope after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        // Detach the callback from the monitor.
        AppInstallationMonitor.getAppInstallationMonitorInstance(false).setAppInstallationCallback(null)
    }

    /**
     * Reads the local DB directly, independent of the defaultWorkspace field. It returns null when
     * the helper or table is missing.
     */
    fun getDefaultWorkSpace(): ZCWorkSpace? {
        return ZOHOCreator.getRecordDBHelper()
            ?.getUserDatabaseImpl()?.workSpaceTable?.defaultWorkSpace
    }

    /**
     * The current workspace's flag wins; without a workspace the account flag decides, and false
     * is used when there is no user. Since currentWorkSpace changes after a fetch, the same app
     * can map to a different filter before and after it.
     */
    private fun isC6UI(): Boolean {
        return if (currentWorkSpace != null) {
            currentWorkSpace!!.isC6WorkSpace
        } else ZOHOCreator.getZohoUser(false)?.isC6Account ?: false
    }

    companion object {
        /**
         * Asks the server, by task id, for the link name of each pending install. An install
         * counts as finished when a category 1 app with that link name is already in the list, or
         * when the server returns a non-empty error. Finished entries leave the result and are
         * deleted from the DB in one batch. A null DB result gives an empty list.
         */
        private fun getGalleryApplicationList(
            req_username: String,
            applicationList: List<ZCApplication>
        ): List<ZCApplication> {
            val galleryAppList =
                ZOHOCreator.getRecordDBHelper()!!.getPendingGalleryAppsInstallationInfo() as MutableList<ZCApplication>?

            galleryAppList?.let { allGalleryApps ->

                var completedTasks: MutableList<String>? = null

                var index = 0
                // index advances only when the current entry stays, because a removal shifts the
                // next entry into this index. Example: for [P1, P2], removing P1 leaves P2 at
                // index 0; if P2 stays, index becomes 1 and the loop ends, returning [P2].
                while (index < allGalleryApps.size) {
                    val galleryApp = allGalleryApps[index]
                    // Every pending record must carry a task id. Each record costs one server call
                    // on the async block's thread.
                    val installationTaskId = galleryApp.installationTaskId!!
                    val appLinkNameFromTaskId: Map<String, String> =
                        ZOHOCreator.getGalleryAppInstalledAppLinkName(
                            req_username,
                            installationTaskId
                        )
                    val appLinkName = appLinkNameFromTaskId["APP_LINK_NAME"]
                    if (appLinkName != null && appLinkName.isNotEmpty()) {
                        var isInstalled = false
                        for (i in applicationList.indices) {
                            val application = applicationList[i]
                            if (application.appCategory == 1
                                && application.appLinkName == appLinkName
                            ) {
                                allGalleryApps.remove(galleryApp)
                                if (completedTasks == null) {
                                    completedTasks = ArrayList()
                                }
                                completedTasks.add(installationTaskId)
                                isInstalled = true
                                break
                            }
                        }
                        if (!isInstalled) {
                            ++index
                        }
                    } else {
                        val taskInvalidationMsg: String? =
                            appLinkNameFromTaskId["ERROR"]
                        if (taskInvalidationMsg != null && taskInvalidationMsg.isNotEmpty()) {
                            // The server reported an error for this task.
                            allGalleryApps.remove(galleryApp)
                            if (completedTasks == null) {
                                completedTasks = ArrayList()
                            }
                            completedTasks.add(installationTaskId)
                        } else {
                            ++index
                        }
                    }
                }
                // Deletes from the DB only when at least one task finished, using the ids
                // collected in the loop.
                if (completedTasks != null) {
                    ZOHOCreator.getRecordDBHelper()!!
                        .removePendingGalleryAppsInstallationInfo(completedTasks)
                }
                return allGalleryApps
            }
            return ArrayList()
        }
    }
}
