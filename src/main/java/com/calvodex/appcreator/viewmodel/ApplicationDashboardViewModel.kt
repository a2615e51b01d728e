package com.calvodex.appcreator.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.calvodex.appcreator.MobileUtil
import com.calvodex.appcreator.sectionlist.ErrorData
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State of an application's own screen (ApplicationDashboardActivityKt): the application, its
 * sections, the component loaded in the screen, the search text of the section list and the
 * count of entries made offline. Scoped to the activity, so the section-list fragment and the
 * drawer share it.
 */
open class ApplicationDashboardViewModel(private val applicationInstance: Application) : BaseViewModel(applicationInstance) {

    /** True where the application's screen must not switch between offline and online data. */
    open val disableOfflineToggle = false

    val sectionList = MutableLiveData<List<ZCSection>>()

    /** LOADING, SUCCESS or ERROR of each section-list fetch; the activity shows them. */
    val sectionListFetchResource = MutableLiveData<Resource<Boolean>>()

    /** The badge of entries made offline: null when there is none. */
    val offlineEntryData = MutableLiveData<OfflineEntryDataModel?>()

    var zcApp: ZCApplication? = null
    var zohoUser: ZOHOUser? = null
    var searchString: String? = null

    /** A component to open once the section-list fragment has its view. */
    var pendingLoadComponentCall: ZCComponent? = null

    /** An error to show once the section-list fragment has its view. */
    var pendingErrorCall: ErrorData? = null

    /** When true, back from another component first goes to the initial one. */
    var shouldNavigateToFirstComponentBeforeExit = false

    private var loadedComponent: ZCComponent? = null

    /** Sets the sections that the dashboard loaded before starting the screen. */
    fun setSections(sections: List<ZCSection>) {
        zcApp?.let { it.sectionListLayoutType = ZCTheme.getSectionListingType() }
        sectionList.value = sections
    }

    /**
     * Loads the application's sections from the server (fromNetwork) or the cached answer, and
     * takes the layout type that the section list names. The returned LiveData gets the outcome
     * of this fetch only (SUCCESS or ERROR); sectionListFetchResource gets its LOADING as well.
     */
    fun fetchSectionList(fromNetwork: Boolean, asyncProperties: AsyncProperties): LiveData<Resource<Boolean>> {
        val result = MutableLiveData<Resource<Boolean>>()
        val application = zcApp ?: return result
        sectionListFetchResource.value = Resource.loading(asyncProperties)
        viewModelScope.launch {
            var failure: ZCException? = null
            val sections = executeAsync(applicationInstance, asyncProperties) {
                try {
                    val fetched = ZOHOCreator.getSelectedApplicationDetails(application, fromNetwork)
                    MobileUtil.doWorkOnComponentsForOfflineAndReturnSectionList(
                        ZCBaseUtil.isNetworkAvailable(applicationInstance),
                        application,
                        fetched
                    )
                } catch (exception: ZCException) {
                    failure = exception
                    null
                }
            }
            val resource: Resource<Boolean> = if (sections != null) {
                application.sectionListLayoutType = ZCTheme.getSectionListingType()
                sectionList.value = sections
                Resource.success(true, asyncProperties)
            } else {
                // Without a network executeAsync runs no block and reports its own no-network error.
                Resource.failure(failure ?: ZCException(ZOHOCreator.getResourceString().getString("no_network_connection"), 1), asyncProperties)
            }
            sectionListFetchResource.value = resource
            result.value = resource
        }
        return result
    }

    /**
     * Records the component being opened. loadedInScreen is true when it is shown inside this
     * screen (the drawer layout), false when it opens in a screen of its own.
     */
    fun onOpeningComponent(zcComponent: ZCComponent, loadedInScreen: Boolean) {
        ZOHOCreator.setCurrentComponent(zcComponent)
        if (loadedInScreen) {
            loadedComponent = zcComponent
        }
    }

    fun getLoadedComponentReference(): ZCComponent? = loadedComponent

    /** The component shown when the screen opens: the first one of the first section that has one. */
    fun getToLoadInitialComponent(): ZCComponent? {
        return sectionList.value?.firstOrNull { it.componentsWithSameInstance.isNotEmpty() }
            ?.componentsWithSameInstance?.first()
    }

    /** A work application used by its creator alone; the plain application screen is not one. */
    open fun isSingleCreatorWorkApp(): Boolean = false

    /** Counts the entries made offline: failed ones first, then those waiting to be synced. */
    fun updateOfflineEntry() {
        val dbHelper = ZOHOCreator.getRecordDBHelper() ?: return
        viewModelScope.launch {
            val model = withContext(Dispatchers.IO) {
                val failedCount = dbHelper.getAllFailedEntriesCount()
                val unsyncedCount = dbHelper.getOfflineUnsyncedEntriesCount()
                when {
                    failedCount > 0 -> OfflineEntryDataModel(true, failedCount)
                    unsyncedCount > 0 -> OfflineEntryDataModel(false, unsyncedCount)
                    else -> null
                }
            }
            offlineEntryData.value = model
        }
    }

    /** The offline-entries badge: the count, and whether it counts failed entries. */
    class OfflineEntryDataModel(val isFailedEntries: Boolean, val recordsCount: Int)
}
