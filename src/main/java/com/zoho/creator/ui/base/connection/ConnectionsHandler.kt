/*
 * Shows an application's connection references in a bottom sheet. It gets the activity-scoped
 * ConnectionsBaseViewModel, binds it to the window once, gives it the application, observes the
 * fetch event and then starts the fetch. A non-empty list opens ConnectionsBottomSheetFragment,
 * while a null or empty result shows nothing.
 */
package com.zoho.creator.ui.base.connection

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.observerEvent

class ConnectionsHandler(private val activity: AppCompatActivity, private val zcApplication: ZCApplication) {

    fun showConnectionsInApplication() {
        // Scoped to the activity, so repeated calls reuse one view model and its state.
        val connectionsViewModel = ViewModelProvider(activity).get(ConnectionsBaseViewModel::class.java)
        // Only bind the view model to the screen once
        if (!connectionsViewModel.screenResource.hasObservers()) {
            ZCBaseUtilKt.initViewModel(activity, connectionsViewModel, activity.window.decorView)
        }
        // Must come before the fetch, which reads the lateinit zcApplication.
        connectionsViewModel.setApplication(zcApplication)
        val asyncProperties = connectionsViewModel.asyncProperties {
            loaderType = 999
            showAlertDialogForErrorOccurredCase = true
        }
        connectionsViewModel.conncectionsFetchEvent.observerEvent(activity) { connections: ArrayList<ZCConnection>? ->
            if (connections == null || connections.isEmpty()) return@observerEvent
            showConnectionsList(connections)
        }
        // The fetch runs asynchronously; its result arrives through the observer registered above.
        connectionsViewModel.fetchConnectionReferencesForApp(asyncProperties)
    }

    private fun showConnectionsList(connections: ArrayList<ZCConnection>) {
        // The tag names this sheet in the activity's fragment manager.
        ConnectionsBottomSheetFragment.getInstance(zcApplication, connections).show(activity.supportFragmentManager, "ConnectionsBottomSheetFragment")
    }
}
