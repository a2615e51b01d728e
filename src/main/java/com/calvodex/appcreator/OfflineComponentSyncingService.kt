package com.calvodex.appcreator

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.OfflineServiceClientCallback

/**
 * The in-process service that holds the offline downloads of components under way (the jobs),
 * bound through OfflineComponentSyncingServiceApplicationBindingHelper. Its clients register
 * callbacks and are told when a job is stopped. No screen or worker in this build starts a
 * download, so the job list stays empty until one does.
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
                found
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
}
