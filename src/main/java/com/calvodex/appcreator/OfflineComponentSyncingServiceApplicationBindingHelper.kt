/*
 * Keeps one process-wide binding to the offline syncing service through a single shared
 * OfflineServiceConnection, using the application delegate as context. Job queries, stop requests
 * and callback registration are forwarded to that connection. They take effect only once the
 * service is connected, though callbacks registered earlier are attached at connection.
 */
package com.calvodex.appcreator

import android.content.Context
import android.content.Intent
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.OfflineServiceClientCallback

internal object OfflineComponentSyncingServiceApplicationBindingHelper {
    private val mConnection = OfflineServiceConnection()
    private var mBindRequested = false

    fun bindToOfflineService() {
        val delegate = ZCreatorApplication.delegate
        bindToOfflineService(delegate)
    }

    fun unBindFromOfflineServices() {
        val delegate = ZCreatorApplication.delegate
        unBindFromOfflineServices(delegate)
    }

    private fun bindToOfflineService(context: Context) {
        // Synchronized with unbinding so the two cannot interleave; binding is skipped while a
        // connection is live.
        synchronized(this) {
            if (!mConnection.mBindCalled || mConnection.isServiceDisconnected()) {
                val service = Intent(context, OfflineComponentSyncingService::class.java)
                if (context.bindService(service, mConnection, Context.BIND_ADJUST_WITH_ACTIVITY)) {
                    // Set only when bindService accepted the request.
                    mBindRequested = true
                }
            }
        }
    }

    private fun unBindFromOfflineServices(context: Context) {
        synchronized(this) {
            if (mBindRequested || (mConnection.mBindCalled && !mConnection.isServiceDisconnected())) {
                context.unbindService(mConnection)
                // A normal unbind does not trigger onServiceDisconnected, so the connection state
                // is reset here to let the next bind start fresh.
                mConnection.destroy()
                mBindRequested = false
            }
        }
    }

    fun stopJob(
        appOwnerName: String,
        appLinkName: String,
        compLinkName: String
    ) {
        // Does nothing while no service is connected.
        mConnection.stopJob(appOwnerName, appLinkName, compLinkName)
    }

    val allJobs: List<ZCComponent>?
        get() = mConnection.getAllJobs()

    fun registerCallback(clientCallback: OfflineServiceClientCallback) {
        mConnection.registerCallback(clientCallback)
    }

    fun unRegisterCallback(clientCallback: OfflineServiceClientCallback) {
        mConnection.unregisterCallback(clientCallback)
    }
}
