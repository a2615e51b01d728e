package com.calvodex.appcreator

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.ZCNotification
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

/**
 * The notification list's data: the user's push-notification log from the server (of the
 * application that the server URL's rules pick, else of all). Its screenResource tells the
 * screen of loading and errors.
 */
class NotificationListViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        /** The most entries the log is asked for. */
        const val NOTIFICATION_LIMIT = 50
    }

    val notifications = MutableLiveData<List<ZCNotification>>()

    fun loadNotifications(properties: AsyncProperties) {
        viewModelScope.launch {
            executeAsync(getApplication(), properties, defaultReturnValue = null) {
                ZOHOCreator.getNotificationList(null, NOTIFICATION_LIMIT)
            }?.let { notifications.value = it }
        }
    }
}
