/*
 * Holds the link to a locally bound offline syncing service. onServiceConnected stores the
 * binder's service and replays each live stored callback to it; onServiceDisconnected and destroy
 * clear that state. Callbacks are held through weak references, so ones whose owners were
 * collected are pruned rather than kept alive. Until a service is attached, stopJob does nothing
 * and getAllJobs returns null.
 */
package com.calvodex.appcreator

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.calvodex.appcreator.OfflineComponentSyncingService.BindingInterface
import com.calvodex.appcreator.OfflineComponentSyncingService.LocalOfflineBinder
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.OfflineServiceClientCallback
import java.lang.ref.WeakReference
import java.util.LinkedHashSet

class OfflineServiceConnection : ServiceConnection {
    private var mOfflineService: BindingInterface? = null
    var mBindCalled = false
        private set
    /**
     * LinkedHashSet keeps registration order. WeakReference compares by identity, so registering
     * the same callback twice stores two entries.
     */
    private val callbackList: MutableSet<WeakReference<OfflineServiceClientCallback>> = LinkedHashSet()
    override fun onServiceDisconnected(name: ComponentName?) {
        mOfflineService = null
        mBindCalled = false
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The cast expects the in-process LocalOfflineBinder; any other binder type throws
        // ClassCastException.
        mOfflineService = (service as LocalOfflineBinder).getService()
        mBindCalled = true
        val iterator: MutableIterator<WeakReference<OfflineServiceClientCallback>> =
            callbackList.iterator()
        while (iterator.hasNext()) {
            val reference = iterator.next()
            val clientCallback = reference.get()
            if (clientCallback != null) {
                mOfflineService?.registerCallback(clientCallback)
            } else {
                // Entries whose callback has been garbage-collected are dropped here.
                iterator.remove()
            }
        }
    }

    fun stopJob(
        appOwnerName: String,
        appLinkName: String,
        compLinkName: String
    ) {
        mOfflineService?.stopJob(appOwnerName, appLinkName, compLinkName)
    }

    fun registerCallback(callback: OfflineServiceClientCallback) {
        val callbackRef: WeakReference<OfflineServiceClientCallback> =
            WeakReference(callback)
        callbackList.add(callbackRef)
        mOfflineService?.registerCallback(callback)
    }

    fun unregisterCallback(callback: OfflineServiceClientCallback) {
        val iterator: Iterator<WeakReference<OfflineServiceClientCallback>> =
            callbackList.iterator()
        var reference: WeakReference<OfflineServiceClientCallback>? = null
        while (iterator.hasNext()) {
            val next = iterator.next()
            // Only the first entry whose referent equals this callback is removed.
            if (next.get() == callback) {
                reference = next
                break
            }
        }
        callbackList.remove(reference)
        mOfflineService?.unregisterCallback(callback)
    }

    fun isServiceDisconnected(): Boolean {
        return mOfflineService == null
    }

    fun getAllJobs(): List<ZCComponent>? {
        return mOfflineService?.getAllJobs()
    }

    fun destroy() {
        mOfflineService = null
        mBindCalled = false
    }
}
