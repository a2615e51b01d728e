package com.calvodex.appcreator

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.OfflineHelper
import com.zoho.creator.ui.base.OfflineServiceClientCallback

/**
 * The in-process service that runs the offline setup's downloads of components (the jobs), bound
 * through OfflineComponentSyncingServiceApplicationBindingHelper. A start
 * (MobileUtil.initializeAndStartOfflineSyncingServiceIfRequired) reads the pending jobs that the
 * user asked for from the offline setup table and stores each component offline
 * (OfflineSyncingUtil.storeComponentOffline), one after another on its own thread. Its clients
 * register callbacks and are told, on the main thread, when the jobs are read, and when each job
 * finishes or is stopped.
 */
class OfflineComponentSyncingService : Service() {

    /** What the service offers its bound clients. */
    interface BindingInterface {
        fun registerCallback(callback: OfflineServiceClientCallback)
        fun unregisterCallback(callback: OfflineServiceClientCallback)
        fun stopJob(appOwnerName: String, appLinkName: String, compLinkName: String)
        fun getAllJobs(): List<ZCComponent>?
    }

    /** The binder of a client in the same process: it hands out the service itself. */
    inner class LocalOfflineBinder : Binder() {
        fun getService(): BindingInterface = bindingInterface
    }

    /** A download under way: the application and the component being stored offline. */
    private class Job(val application: ZCApplication, val component: ZCComponent)

    private val jobs = mutableListOf<Job>()
    private val callbacks = LinkedHashSet<OfflineServiceClientCallback>()

    private val bindingInterface = object : BindingInterface {
        override fun registerCallback(callback: OfflineServiceClientCallback) {
            synchronized(callbacks) { callbacks.add(callback) }
        }

        override fun unregisterCallback(callback: OfflineServiceClientCallback) {
            synchronized(callbacks) { callbacks.remove(callback) }
        }

        override fun stopJob(appOwnerName: String, appLinkName: String, compLinkName: String) {
            val stopped = synchronized(jobs) {
                val found = jobs.filter {
                    it.application.appOwner == appOwnerName && it.application.appLinkName == appLinkName &&
                            it.component.componentLinkName == compLinkName
                }
                jobs.removeAll(found)
                found.forEach { job -> cancelledTables.add(tableName(job)) }
                found
            }
            for (job in stopped) {
                ZOHOCreator.getRecordDBHelper()?.removeFromOfflineSetupTable(job.application, job.component)
            }
            val listeners = synchronized(callbacks) { callbacks.toList() }
            for (job in stopped) {
                for (listener in listeners) {
                    listener.onJobCancelled(job.application, job.component)
                }
            }
        }

        override fun getAllJobs(): List<ZCComponent> = synchronized(jobs) { jobs.map { it.component } }
    }

    override fun onBind(intent: Intent?): IBinder = LocalOfflineBinder()

    private val mainHandler = Handler(Looper.getMainLooper())
    private val cancelledTables = HashSet<String>()
    private var runner: Thread? = null

    /** Runs the pending jobs unless they are running already. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        synchronized(jobs) {
            if (runner == null) {
                runner = Thread { runPendingJobs() }.also { it.start() }
            }
        }
        return START_NOT_STICKY
    }

    /** Reads the user's pending jobs (setup type 1) and runs them until none is left, then stops. */
    private fun runPendingJobs() {
        val recordsDBHelper = ZOHOCreator.getRecordDBHelper()
        val constraints = ZCRecordsDBHelper.OfflineSetupQueryConstraints()
        constraints.setupTypeFilter = USER_SETUP_TYPE
        while (recordsDBHelper != null) {
            val pending = recordsDBHelper.getJobInfoListForOfflineSyncing(constraints)
                .flatMap { app -> app.getOfflineComponentList().orEmpty().map { Job(app, it) } }
            synchronized(jobs) {
                jobs.clear()
                jobs.addAll(pending)
                cancelledTables.clear()
            }
            notifyClients { it.onInitializedFromDB() }
            if (pending.isEmpty()) {
                break
            }
            for (job in pending) {
                if (synchronized(jobs) { !jobs.contains(job) }) {
                    continue
                }
                val error = try {
                    OfflineSyncingUtil.storeComponentOffline(this, job.application, job.component, offlineHelper,
                        job.component.offlineSetupType == 1)
                    recordsDBHelper.removeFromOfflineSetupTable(job.application, job.component)
                    null
                } catch (e: Exception) {
                    recordsDBHelper.changeStatusOfOfflineSetupTable(job.application, job.component, RecordsDBHelper.SETUP_STATUS_FAILED)
                    e
                }
                val finished = synchronized(jobs) { jobs.remove(job) }
                if (finished) {
                    notifyClients { it.onJobFinished(job.application, job.component, error) }
                }
            }
        }
        synchronized(jobs) { runner = null }
        mainHandler.post { stopSelf() }
    }

    private fun notifyClients(call: (OfflineServiceClientCallback) -> Unit) {
        val listeners = synchronized(callbacks) { callbacks.toList() }
        mainHandler.post { listeners.forEach(call) }
    }

    private fun tableName(job: Job): String = ZOHOCreator.getRecordDBHelper()?.getSavedViewTableName(
        job.application.appOwner ?: "", job.application.appLinkName ?: "", job.component.componentLinkName) ?: ""

    /** A job's storing stops at its next step once the job is stopped. */
    private val offlineHelper = object : OfflineHelper {
        override fun setProgress(tableName: String, progress: Long, isSyncing: Boolean) {}
        override fun setErrorOccurred(viewId: String?, e: Exception?) {}
        override fun setFinished(tableName: String, status: Boolean) {}
        override fun isCancelled(tableName: String): Boolean = synchronized(jobs) { cancelledTables.contains(tableName) }
        override fun initialDownloadStarted(tableName: String, downloadStatus: Int, isJoined: Boolean) {}
    }

    companion object {
        /** The setup type of the jobs that the user asks for in the offline setup (the sync worker's are 2). */
        const val USER_SETUP_TYPE = 1
    }
}
