/*
 * Inflates the list layout, then takes NotificationListViewModel and watches two of its values:
 * screenResource for the loading and error screens, and notifications for the rows. The list is
 * fetched once per ViewModel through reloadComponent, which tells the shared async handling which
 * progress and error layouts to use and how to retry. The service stays bound from onStart to
 * onStop.
 */
package com.calvodex.appcreator

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties

/**
 * The notification list (DashboardOptionsActivity LOAD_SCREEN 102, the drawer's notification
 * icon): the user's push-notification log, newest first, in NewAdapterForNotificationList. The
 * app keeps no notifications of its own, so every entry is in the earlier (old) section. While
 * the list shows, the app's posted notification is cleared (KillNotificationsService, bound).
 */
class NotificationListFragment : ZCFragment() {

    private lateinit var fragmentView: View
    private lateinit var viewModel: NotificationListViewModel

    /**
     * Both callbacks are empty because only the binding itself matters; the same object must reach
     * unbindService in onStop.
     */
    private val killNotificationsConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_notification_list, container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().findViewById<ZCCustomTextView>(R.id.actionBarTitle)?.text =
            getString(R.string.notificationscreen_label_title)
        viewModel = ViewModelProvider(this).get(NotificationListViewModel::class.java)
        // The default handling shows or hides the progress and network-error layouts that
        // reloadComponent named.
        viewModel.screenResource.observe(viewLifecycleOwner) {
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(requireActivity() as androidx.appcompat.app.AppCompatActivity, fragmentView, it)
        }
        // Each new list gets a fresh adapter, and the empty-list text shows only for a list of
        // zero entries.
        viewModel.notifications.observe(viewLifecycleOwner) { notifications ->
            view.findViewById<ListView>(R.id.notification_listview).adapter =
                NewAdapterForNotificationList(requireContext(), emptyList(), notifications)
            view.findViewById<View>(R.id.notification_list_empty_textview).visibility =
                if (notifications.isEmpty()) View.VISIBLE else View.GONE
        }
        // The ViewModel outlives a rotation, so a list it already holds is shown again without a
        // new request.
        if (viewModel.notifications.value == null) {
            reloadComponent()
        }
    }

    override fun onStart() {
        super.onStart()
        requireContext().bindService(Intent(requireContext(), KillNotificationsService::class.java),
            killNotificationsConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        // Paired with the bind in onStart; unbinding a connection that is not bound throws
        // IllegalArgumentException.
        requireContext().unbindService(killNotificationsConnection)
        super.onStop()
    }

    override fun getFragmentView(): View = fragmentView

    /**
     * Needs viewModel, so it may run only after onViewCreated has set it; the retry button calls
     * it again.
     */
    override fun reloadComponent() {
        viewModel.loadNotifications(viewModel.asyncProperties {
            progressbarId = R.id.notification_list_progressbar_layout
            networkErrorId = R.id.notification_list_network_error_layout
            retryFun = { reloadComponent() }
        })
    }
}
