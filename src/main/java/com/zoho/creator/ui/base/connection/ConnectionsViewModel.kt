/*
 * Backs the connection-authorization flow. Each fetch or reuse method launches a coroutine in
 * viewModelScope, runs a ZOHOCreator call through executeAsync, and reports the result by posting
 * a ViewModelEvent to one of four LiveData fields. Component fetching is the exception: it writes
 * the components and a ZCDataFetchState straight onto the passed ZCConnection and posts nothing.
 * Fetching existing authorizations may switch to fetching auth parameters, so a screen calling it
 * should observe both authorizedAccountFetchEvent and authParamsFetchEvent.
 */
package com.zoho.creator.ui.base.connection

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.utils.ZCDataFetchState
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.executeAsync
import kotlinx.coroutines.launch

class ConnectionsViewModel(applicationInstance: Application) :
    ConnectionsBaseViewModel(applicationInstance) {
    /**
     * The authorizations half of the pair is null whenever the async result was null or not a
     * ZCConnectionAuthorizations.
     */
    val authorizedAccountFetchEvent =
        MutableLiveData<ViewModelEvent<Pair<ZCConnection, ZCConnectionAuthorizations?>>>()
    /**
     * Fed by two methods; both only post when they hold a non-null form.
     */
    val authParamsFetchEvent =
        MutableLiveData<ViewModelEvent<Pair<ZCConnection, ZCConnectionForm?>>>()

    /**
     * Lazy, so the LiveData is created on first use, whether by an observer or by a post.
     */
    val reuseAuthorizationEvent by lazy { MutableLiveData<ViewModelEvent<Boolean>>() }
    val authorizationSuccessEvent by lazy { MutableLiveData<ViewModelEvent<ZCConnection?>>() }

    fun fetchComponentsForConnection(
        zcConnection: ZCConnection,
        asyncProperties: AsyncProperties
    ) {
        viewModelScope.launch {
            // Set before the IO call so the connection reads as loading while the coroutine runs.
            zcConnection.componentsDataFetchState = ZCDataFetchState.IN_PROGRESS
            // DATA_FETCHED is written only after components are assigned, so if the getter does
            // not complete, the state stays IN_PROGRESS for the check below.
            executeAsync(
                application = applicationInstance,
                asyncProperties = asyncProperties,
                ioBlock = {
                    zcConnection.components =
                        ZOHOCreator.getComponentsForConnection(zcApplication, zcConnection)
                    zcConnection.componentsDataFetchState = ZCDataFetchState.DATA_FETCHED
                }
            )
            if (zcConnection.componentsDataFetchState != ZCDataFetchState.DATA_FETCHED) {
                //If fetch state is still in IN_PROGRESS that means exception occurred. So we are setting it to NOT_FETCHED
                zcConnection.componentsDataFetchState = ZCDataFetchState.NOT_FETCHED
            }
        }
    }

    /**
     * With the flag true and no existing authorizations, auth parameters are fetched and sent to
     * authParamsFetchEvent. With the flag false, authorizedAccountFetchEvent is posted, even when
     * the authorizations are empty.
     */
    fun fetchExistingAuthorizationsForConnection(
        zcConnection: ZCConnection,
        asyncProperties: AsyncProperties,
        fetchAuthParamsIfAccountsNotExists: Boolean
    ) {
        viewModelScope.launch {
            val result = executeAsync(
                application = applicationInstance,
                asyncProperties = asyncProperties,
                ioBlock = {
                    val existingAuthorizations = ZOHOCreator.getExistingAuthorizationsForConnection(
                        zcApplication,
                        zcConnection
                    )
                    if (fetchAuthParamsIfAccountsNotExists && !existingAuthorizations.isExistingAuthorizationsAvailable()) {
                        //No existing authorizations. So send auth parameters instead of auth accounts
                        ZOHOCreator.getServiceAuthParamsForConnectionAuthorization(
                            zcApplication,
                            zcConnection
                        )
                    } else {
                        existingAuthorizations
                    }
                }
            )
            // Routing is by runtime type. A null result fails this check and is posted as a null
            // authorizations entry, so observers still get an event.
            if (result is ZCConnectionForm) {
                authParamsFetchEvent.postValue(ViewModelEvent(Pair(zcConnection, result)))
            } else {
                authorizedAccountFetchEvent.postValue(
                    ViewModelEvent(
                        Pair(
                            zcConnection, result as? ZCConnectionAuthorizations
                        )
                    )
                )
            }
        }

    }

    fun fetchServiceAuthParamsForConnectionAuthorization(
        zcConnection: ZCConnection,
        asyncProperties: AsyncProperties
    ) {
        viewModelScope.launch {
            val authParams = executeAsync(
                application = applicationInstance,
                asyncProperties = asyncProperties,
                ioBlock = {
                    ZOHOCreator.getServiceAuthParamsForConnectionAuthorization(
                        zcApplication,
                        zcConnection
                    )
                }
            )
            // A null result posts no event.
            if (authParams != null) {
                authParamsFetchEvent.postValue(ViewModelEvent(Pair(zcConnection, authParams)))
            }
        }
    }

    /**
     * For a CONNECTION type, an auth name that is null, empty or only whitespace returns at once.
     * Nothing is launched or posted, so callers get no event.
     */
    fun reuseExistingAuthorizationForConnection(
        zcConnection: ZCConnection,
        authorizationData: ZCConnectionAuthorizationData,
        authNameForConnection: String?,
        asyncProperties: AsyncProperties
    ) {
        //Reusing a connection type authorization requires a non-blank authNameForConnection
        if (authorizationData.type == ZCConnectionAuthorizationData.Type.CONNECTION && (authNameForConnection.isNullOrBlank())) {
            return
        }
        viewModelScope.launch {
            val reusedSuccessfully = executeAsync(
                application = applicationInstance,
                asyncProperties = asyncProperties,
                ioBlock = {
                    ZOHOCreator.reuseAuthorizationForConnection(
                        zcApplication,
                        zcConnection,
                        authorizationData,
                        authNameForConnection
                    )
                }
            )
            // Both true and false are posted. Only a null result is dropped.
            if (reusedSuccessfully != null) {
                reuseAuthorizationEvent.postValue(ViewModelEvent(reusedSuccessfully))
            }
        }
    }

    /**
     * Runs on the caller's thread. The flag is set right away, and the event reaches observers
     * later through postValue.
     */
    fun updateAuthorizationSuccessToConnectionAndPostEvent(zcConnection: ZCConnection) {
        zcConnection.isConnected = true
        authorizationSuccessEvent.postValue(ViewModelEvent(zcConnection))
    }

}
