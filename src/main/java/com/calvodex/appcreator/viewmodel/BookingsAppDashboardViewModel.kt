/*
 * Loads bookings app details and its section list off the main thread, then decides whether the
 * dashboard should be refreshed. fetchBookingsAppDetailsInBackground tracks progress in
 * bookingsAppDetailsFetchState, runs the IO work, and posts a BookingsAppInfo only when its
 * refreshUI flag is set. The sections just fetched are compared with those already held in the
 * inherited sectionList LiveData. Two section lists count as equal when they match position by
 * position, using the visible and hidden components of each section.
 */
package com.calvodex.appcreator.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.calvodex.appcreator.BookingsAppInfo
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookingsAppDashboardViewModel(private val applicationInstance: Application) : ApplicationDashboardViewModel(applicationInstance) {

    val bookingsAppInfo = MutableLiveData<BookingsAppInfo>()

    // 1 = not started, 2 = in progress, 3 = completed
    var bookingsAppDetailsFetchState = 1

    override val disableOfflineToggle = true

    fun fetchBookingsAppDetailsInBackground(zcApplication: ZCApplication) {
        // Set before the coroutine starts, so callers see "in progress" as soon as this returns.
        bookingsAppDetailsFetchState = 2
        viewModelScope.launch {
            val result = fetchBookingsAppDetalilsAndCheckDiff(zcApplication)
            // Reaches completed even when both fetches failed, because their exceptions are caught
            // inside.
            bookingsAppDetailsFetchState = 3
            if(result.refreshUI) {
                bookingsAppInfo.postValue(result)
            }
        }
    }

    private suspend fun fetchBookingsAppDetalilsAndCheckDiff(tempZcApplication: ZCApplication):BookingsAppInfo {
        return withContext(Dispatchers.IO) {
            // Stays false when there is no current section list to compare against, or when the
            // section fetch fails.
            var diFound = false
            var zcApplication = tempZcApplication
            var sectionList: List<ZCSection>? = null
            val currentAppDetailsFile = ZCFileUtil.getBookingsAppDetailsFile()
            var shouldFetchDetailsFromServer = true
            // Cached details are reused only if the file was modified within the last day
            if(currentAppDetailsFile.exists()) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE,-1)
                // Example: a file modified 2 hours ago is after now minus one day, so the server
                // fetch is skipped; one modified 30 hours ago is not, so it is fetched.
                shouldFetchDetailsFromServer = !Date(currentAppDetailsFile.lastModified()).after(calendar.time)
            }
            if(shouldFetchDetailsFromServer) {
                try {
                    // On ZCException the application passed in by the caller is kept.
                    zcApplication = ZOHOCreator.getAppDetailsForBookingsService(false)
                } catch (e: ZCException) {
                }
            }
            // Without network the result carries a null section list.
            if(ZCBaseUtil.isNetworkAvailable(applicationInstance)) {
                try {
                    val newSectionList = ZOHOCreator.getSectionList(zcApplication, true)
                    sectionList = newSectionList
                    zcApplication.setSectionListLayoutType(ZCTheme.getSectionListingType())
                    // On the first load this is null, so no difference is reported.
                    val currentSectionList = this@BookingsAppDashboardViewModel.sectionList.value as List<ZCSection>?
                    if(currentSectionList != null) {
                        diFound = !isSectionsEqual(newSectionList, currentSectionList)
                    }
                } catch (e: ZCException) {
                }
            }
            return@withContext BookingsAppInfo(zcApplication,sectionList,diFound)
        }
    }

    /**
     * The comparison depends on position, so the same sections in a different order count as
     * different.
     */
    private fun isSectionsEqual(firstList : List<ZCSection>, secondList: List<ZCSection>): Boolean {
        if(firstList.size == secondList.size) {
            for(index in firstList.indices) {
                if(!isComponentsEqual(firstList[index].componentsWithSameInstance,secondList[index].componentsWithSameInstance) || !isComponentsEqual(firstList[index].hiddenComponents , secondList[index].hiddenComponents)) {
                    return false
                }
            }
            return true
        }
        return false
    }

    private fun isComponentsEqual(firstList : List<ZCComponent>, secondList: List<ZCComponent>): Boolean {
        if(firstList.size == secondList.size) {
            for(index in firstList.indices) {
                if(!isComponentEqual(firstList[index],secondList[index])) {
                    return false
                }
            }
            return true
        }
        return false
    }

    private fun isComponentEqual(firstComponent : ZCComponent , secondComponent : ZCComponent) : Boolean {
        // Only these three names are compared, so a change to any other component property is not
        // detected.
        return firstComponent.appLinkName == secondComponent.appLinkName && firstComponent.componentName == secondComponent.componentName && firstComponent.componentLinkName == secondComponent.componentLinkName
    }
}
