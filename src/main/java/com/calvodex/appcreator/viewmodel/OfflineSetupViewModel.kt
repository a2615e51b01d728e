package com.calvodex.appcreator.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType

/**
 * The offline setup screen's state: the components whose offline download is under way, and how
 * each finished one ended (stored, failed with its error, or cancelled). The host activity feeds
 * it from the offline syncing service's callbacks.
 */
class OfflineSetupViewModel : ViewModel() {

    /** How a download ended. error is null when the component was stored. */
    class FinishedDownload(
        val application: ZCApplication,
        val componentLinkName: String,
        val componentName: String,
        val type: ZCComponentType?,
        val error: Exception?,
        val cancelled: Boolean
    )

    val inProgress = MutableLiveData<List<ZCComponent>>(emptyList())
    val finished = MutableLiveData<List<FinishedDownload>>(emptyList())

    /** The service's jobs, as it reports them once it is read from its database. */
    fun addToInProgressList(jobs: List<ZCComponent>?) {
        if (jobs.isNullOrEmpty()) return
        val current = inProgress.value.orEmpty()
        inProgress.value = current + jobs.filter { job -> current.none { it.componentLinkName == job.componentLinkName } }
    }

    fun markAsCompleted(application: ZCApplication, componentLinkName: String, componentName: String,
                        type: ZCComponentType, error: Exception?) {
        removeFromInProgress(componentLinkName)
        finished.value = finished.value.orEmpty() +
                FinishedDownload(application, componentLinkName, componentName, type, error, false)
    }

    fun markAsCancelled(application: ZCApplication, component: ZCComponent) {
        removeFromInProgress(component.componentLinkName)
        finished.value = finished.value.orEmpty() + FinishedDownload(application, component.componentLinkName,
            component.componentName, component.type, null, true)
    }

    private fun removeFromInProgress(componentLinkName: String?) {
        inProgress.value = inProgress.value.orEmpty().filter { it.componentLinkName != componentLinkName }
    }
}
