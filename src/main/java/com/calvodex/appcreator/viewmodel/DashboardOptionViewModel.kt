package com.calvodex.appcreator.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.TaskCompleteListener
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

/**
 * The view model of the dashboard's option screens (scoped to their activity): the user's
 * workspace list from the server, the workspace the user picks in the default-workspace chooser,
 * and the server's answer when that choice is made the default.
 */
class DashboardOptionViewModel(application: Application) : BaseViewModel(application) {

    /** The workspace list as it loads: loading, then the list with the default, or the error. */
    val workSpaceList = MutableLiveData<Resource<WorkSpaceInfo>>()

    /** The workspace to make the default; the current default once the list has loaded. */
    var currentDefaultWorkSpace: ZCWorkSpace? = null

    /** The answer to setDefaultWorkSpace: the workspace made the default, or the error. */
    val defaultWorkSpaceChangeLiveDataEvent = MutableLiveData<Resource<ZCWorkSpace>>()

    /** Fetches the user's workspaces from the server; a retry on the reload page fetches again. */
    fun fetchWorkSpaceList() {
        val properties = asyncProperties {
            retryFun = { fetchWorkSpaceList() }
        }
        workSpaceList.value = Resource.loading(properties)
        viewModelScope.launch {
            val failure = TaskFailure.listenTo(properties)
            val workSpaceInfo = executeAsync(getApplication(), properties) {
                val zohoUser = ZOHOCreator.getZohoUser(false)
                    ?: throw ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), 2, "No signed-in user")
                ZOHOCreator.getWorkSpaceList(zohoUser, false)
            }
            val exception = failure.exception
            if (exception != null || workSpaceInfo == null) {
                workSpaceList.value = Resource.failure(
                    exception ?: ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), 2, "No workspace list"),
                    properties
                )
                return@launch
            }
            val defaultWorkSpaceId = (currentDefaultWorkSpace ?: workSpaceInfo.defaultWorkSpace)?.workSpaceId
            currentDefaultWorkSpace = workSpaceInfo.workSpaceList.firstOrNull { it.workSpaceId == defaultWorkSpaceId }
            workSpaceList.value = Resource.success(workSpaceInfo, properties)
        }
    }

    /** Makes currentDefaultWorkSpace the user's default workspace on the server. */
    fun setDefaultWorkSpace(asyncProperties: AsyncProperties) {
        val workSpace = currentDefaultWorkSpace ?: return
        viewModelScope.launch {
            val failure = TaskFailure.listenTo(asyncProperties)
            executeAsync(getApplication(), asyncProperties) {
                ZOHOCreator.setDefaultWorkSpace(workSpace)
            }
            val exception = failure.exception
            defaultWorkSpaceChangeLiveDataEvent.value = if (exception == null) {
                Resource.success(workSpace, asyncProperties)
            } else {
                Resource.failure(exception, asyncProperties)
            }
        }
    }

    /**
     * Keeps the exception that a task ends with (executeAsync tells it only to the task's
     * TaskCompleteListener), then passes the end on to the listener the task had.
     */
    private class TaskFailure(private val previousListener: TaskCompleteListener?) : TaskCompleteListener {

        var exception: ZCException? = null
            private set

        override fun onTaskComplete(zcException: ZCException?) {
            exception = zcException
            previousListener?.onTaskComplete(zcException)
        }

        companion object {
            fun listenTo(properties: AsyncProperties): TaskFailure {
                val failure = TaskFailure(properties.taskCompleteListener)
                properties.taskCompleteListener = failure
                return failure
            }
        }
    }
}
