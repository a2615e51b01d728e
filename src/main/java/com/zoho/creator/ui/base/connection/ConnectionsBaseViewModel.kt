/*
 * Holds the application whose connection references are fetched and runs that fetch in the view
 * model's coroutine scope. setApplication must be called before fetchConnectionReferencesForApp,
 * because zcApplication is lateinit and reading it earlier throws. The fetched list, which may be
 * null, is posted inside a ViewModelEvent to conncectionsFetchEvent, which callers observe.
 */
package com.zoho.creator.ui.base.connection

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

open class ConnectionsBaseViewModel(internal val applicationInstance: Application) : BaseViewModel(applicationInstance) {

    /**
     * Set only by setApplication, so callers can check it before touching the lateinit
     * zcApplication.
     */
    private var isInitialized = false
    lateinit var zcApplication: ZCApplication

    fun isInitialized(): Boolean {
        return isInitialized
    }

    fun setApplication(zcApplication: ZCApplication) {
        this.zcApplication = zcApplication
        isInitialized = true
    }

    val conncectionsFetchEvent: MutableLiveData<ViewModelEvent<ArrayList<ZCConnection>>?> = MutableLiveData()
    fun fetchConnectionReferencesForApp(asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            // The result is cast to a nullable list, so a null result is still posted as an event
            // carrying null; postValue hands it to the main thread.
            val connectionReferencesForApp: ArrayList<ZCConnection>? = executeAsync(applicationInstance, asyncProperties) { ZOHOCreator.getConnectionReferencesForApp(zcApplication) } as ArrayList<ZCConnection>?
            conncectionsFetchEvent.postValue(ViewModelEvent(connectionReferencesForApp))
        }
    }
}
