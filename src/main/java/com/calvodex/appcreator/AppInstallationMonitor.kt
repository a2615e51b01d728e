package com.calvodex.appcreator

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Follows the gallery applications that the server is installing for the user. Every few seconds
 * it asks the server how each installation task stands, until none is left. Finished and failed
 * tasks leave the records database's pending list, and the callback hears of them on the main
 * thread: finished ones with the new application list (or without it when that could not be
 * fetched), failed ones as an error. When the server cannot be asked it stops and says so; the
 * tasks stay pending in the database, and the next application list load asks about them.
 */
class AppInstallationMonitor private constructor() {

    /** Told, on the main thread, how the followed installations end. */
    interface AppInstallationCallback {
        /** These tasks finished, but the application list could not be fetched. */
        fun onSuccess(taskIdList: List<String>)

        /** These tasks finished; the user's applications are now these. */
        fun onSuccess(taskIdList: List<String>, zcApplicationList: MutableList<ZCApplication>)

        /** An installation failed, or its task could not be asked about. */
        fun onErrorOccurred()

        /** The server could not be reached; the monitor stopped asking. */
        fun onNetworkFailed()
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The applications being installed, by their installation task id. */
    private val pendingApplications = LinkedHashMap<String, ZCApplication>()

    @Volatile
    private var callback: AppInstallationCallback? = null

    private var monitorJob: Job? = null

    fun setAppInstallationCallback(callback: AppInstallationCallback?) {
        this.callback = callback
    }

    /** Follows the application's installation task, unless it is followed already. */
    fun addZCApplicationIfTaskIdNotExists(zcApplication: ZCApplication) {
        val taskId = zcApplication.installationTaskId ?: return
        synchronized(pendingApplications) {
            if (!pendingApplications.containsKey(taskId)) {
                pendingApplications[taskId] = zcApplication
            }
        }
        startMonitoring()
    }

    /** The installations that the records database still lists as pending are followed again. */
    private fun resumePendingInstallations() {
        scope.launch {
            val pendingList = try {
                ZOHOCreator.getRecordDBHelper()?.getPendingGalleryAppsInstallationInfo()
            } catch (exception: Exception) {
                null
            }
            pendingList?.forEach { addZCApplicationIfTaskIdNotExists(it) }
        }
    }

    @Synchronized
    private fun startMonitoring() {
        if (monitorJob?.isActive == true) {
            return
        }
        monitorJob = scope.launch {
            while (true) {
                delay(POLL_INTERVAL_MILLIS)
                val toCheck = synchronized(this@AppInstallationMonitor) {
                    synchronized(pendingApplications) { pendingApplications.values.toList() }
                        .also { if (it.isEmpty()) monitorJob = null }
                }
                if (toCheck.isEmpty() || !checkInstallations(toCheck)) {
                    break
                }
            }
        }
    }

    /** One round of asking; false when the server could not be asked, which ends the monitoring. */
    private suspend fun checkInstallations(applications: List<ZCApplication>): Boolean {
        val finishedTaskIds = ArrayList<String>()
        val failedTaskIds = ArrayList<String>()
        try {
            for (application in applications) {
                val taskId = application.installationTaskId ?: continue
                val status = ZOHOCreator.getGalleryAppInstalledAppLinkName(application.appOwner ?: "", taskId)
                if (!status["APP_LINK_NAME"].isNullOrEmpty()) {
                    finishedTaskIds.add(taskId)
                } else if (!status["ERROR"].isNullOrEmpty()) {
                    failedTaskIds.add(taskId)
                }
            }
        } catch (exception: ZCException) {
            // The tasks stay in the records database; the next application list load asks again.
            if (exception.type == 1) {
                notify { it.onNetworkFailed() }
            } else {
                notify { it.onErrorOccurred() }
            }
            return false
        }
        val endedTaskIds = finishedTaskIds + failedTaskIds
        if (endedTaskIds.isEmpty()) {
            return true
        }
        synchronized(pendingApplications) {
            endedTaskIds.forEach { pendingApplications.remove(it) }
        }
        try {
            ZOHOCreator.getRecordDBHelper()?.removePendingGalleryAppsInstallationInfo(endedTaskIds)
        } catch (exception: Exception) {
            // The next application list load asks about the tasks still listed and drops them.
        }
        if (failedTaskIds.isNotEmpty()) {
            notify { it.onErrorOccurred() }
        }
        if (finishedTaskIds.isNotEmpty()) {
            val applicationList = try {
                ZOHOCreator.getApplicationList(null, false)
            } catch (exception: ZCException) {
                null
            }
            if (applicationList != null) {
                notify { it.onSuccess(finishedTaskIds, applicationList) }
            } else {
                notify { it.onSuccess(finishedTaskIds) }
            }
        }
        return true
    }

    private suspend fun notify(action: (AppInstallationCallback) -> Unit) {
        withContext(Dispatchers.Main) {
            callback?.let(action)
        }
    }

    companion object {

        /** How long the monitor waits between two rounds of asking the server. */
        private const val POLL_INTERVAL_MILLIS = 3000L

        private var instance: AppInstallationMonitor? = null

        /**
         * The one monitor of the app. With resumePending, it also follows again the installations
         * that the records database lists as pending (those started before the app was closed).
         */
        @JvmStatic
        @Synchronized
        fun getAppInstallationMonitorInstance(resumePending: Boolean): AppInstallationMonitor {
            val monitor = instance ?: AppInstallationMonitor().also { instance = it }
            if (resumePending) {
                monitor.resumePendingInstallations()
            }
            return monitor
        }
    }
}
