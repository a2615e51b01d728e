/*
 * Base view model for page screens, holding the shown component, loading and embed flags, and a
 * LiveData event for sections fetched when a URL opens another app.
 * fetchSectionListForOtherAppOpenUrl loads sections on the IO dispatcher, then sets the event back
 * on viewModelScope's main-thread context.
 */
package com.zoho.creator.ui.page.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.OpenUrlValueHolder
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class PageBaseViewModel(val applicationInstance: Application) :
    BaseViewModel(applicationInstance) {
    /**
     * Stays uninitialized until assigned, and reading it before then throws, so callers check
     * isComponentAvailable first.
     */
    lateinit var zcComponent: ZCComponent
    var isInitialLoadingDone = false
    val otherAppSectionFetchEvent =
        MutableLiveData<ViewModelEvent<Pair<OpenUrlValueHolder, List<ZCSection>>>>()
    var isEmbedView = false

    fun fetchSectionListForOtherAppOpenUrl(
        holder: OpenUrlValueHolder,
        asyncProperties: AsyncProperties
    ) {
        viewModelScope.launch {
            val sections = withContext(Dispatchers.IO) { fetchSectionListForHolder(holder) }
            // A null result, as for invalid app details, posts nothing, so observers see no event.
            if (sections != null) {
                otherAppSectionFetchEvent.value = ViewModelEvent(Pair(holder, sections))
            }
        }
    }

    fun isComponentAvailable(): Boolean {
        return ::zcComponent.isInitialized
    }
}
