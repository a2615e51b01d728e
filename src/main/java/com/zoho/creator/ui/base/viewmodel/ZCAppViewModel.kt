/*
 * Loads the demo-user list for the app's current environment and switches the active demo user,
 * then reloads the section list. Each call launches in viewModelScope, emits loading, and runs its
 * fetch through executeAsync. Failures are sent with postValue from inside that block, and success
 * is sent with value after it returns. Demo-user lists are cached per environment in
 * zcApp.envdemoUsersListMap.
 */
package com.zoho.creator.ui.base.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCDemoUser
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.EventLiveData
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import kotlinx.coroutines.launch

class ZCAppViewModel(application: Application, val zcApp: ZCApplication) : BaseViewModel(application) {
    /**
     * Receives the reloaded section list after a demo-user change.
     */
    val demoUserChangeRefreshNotifier = EventLiveData<Resource<List<ZCSection>>>()
    val demoUserListFetchNotifier = EventLiveData<Resource<Boolean>>()
    /**
     * Receives the previously open component when it is missing from the reloaded sections.
     */
    val componentNotFoundNotifier = EventLiveData<ZCComponent>()


    fun fetchDemoUserList() {
        val properties = asyncProperties {
        }
        viewModelScope.launch {
            demoUserListFetchNotifier.value = Resource.loading(properties)
            val demoUsers = executeAsync(getApplication(), properties, defaultReturnValue = null) {
                try {
                    // A cached list for the current environment skips the server call.
                    return@executeAsync zcApp.envdemoUsersListMap[zcApp.currentEnvironment]
                        ?: ZOHOCreator.getDemoUsersList(zcApp.appOwner!!, zcApp.appLinkName!!, zcApp.currentEnvironment)
                } catch (e: ZCException) {
                    e.printStackTrace()
                    demoUserListFetchNotifier.postValue(Resource.failure(e, properties))
                }
                // Reached only after a caught ZCException, so null keeps the success branch from
                // running.
                null
            }

            demoUsers?.let {
                // Stores the result so later calls in this environment use the cache.
                zcApp.envdemoUsersListMap[zcApp.currentEnvironment] = it
                demoUserListFetchNotifier.value = Resource.success(true, properties)
            }
        }
    }

    fun changeUser (user : ZCDemoUser) {
        zcApp.currentDemoUser = user

        // Captured before the globals are cleared so it can be looked up again by link name.
        val currentComponent = ZOHOCreator.getCurrentComponent()
        // Both globals stay null if the reload fails, because they are only set again on success.
        ZOHOCreator.setCurrentSectionList(null)
        ZOHOCreator.setCurrentComponent(null)

        val properties = asyncProperties {
            loaderType = 999
        }

        viewModelScope.launch {
            demoUserChangeRefreshNotifier.value = Resource.loading(properties)

            val resultSectionList =
                executeAsync(getApplication(), properties, defaultReturnValue = null) {
                    try {
                        val sectionList = ZOHOCreator.getSectionList (
                            zcApp,
                            ZCBaseUtil.isNetworkAvailable(getApplication())

                        )
                        // Passes the old component's link name, or null, so it can be added to the
                        // sections if required.
                        ZCBaseUtilKt.checkAndAddComponentsIfRequired(zcApp, sectionList, currentComponent
                            ?.getComponentLinkName())
                        return@executeAsync sectionList
                    } catch (e: ZCException) {
                        e.printStackTrace()
                        demoUserChangeRefreshNotifier.postValue(Resource.failure(e, properties))
                    }
                    null
                }
            resultSectionList?.let {
                ZOHOCreator.setCurrentSectionList(it)
                currentComponent?.let { curComp ->
                    ZOHOCreator.setCurrentComponent(ZCBaseUtil.getComponentFromSections(
                        it,
                        zcApp.appOwner,
                        zcApp.appLinkName,
                        curComp.getComponentLinkName(),
                        false,
                        zcApp
                    ))
                    // Still null means the new user's sections do not contain the old component.
                    if(ZOHOCreator.getCurrentComponent() == null) {
                        componentNotFoundNotifier.value = currentComponent
                    }
                }
                // Sent after the current component is restored, so observers see the final state.
                demoUserChangeRefreshNotifier.value = Resource.success(it, properties)
            }

        }
    }
}
