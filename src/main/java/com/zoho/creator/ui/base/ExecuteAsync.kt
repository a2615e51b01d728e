package com.zoho.creator.ui.base

import android.content.Context

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.viewmodel.BaseViewModel

import kotlinx.coroutines.withContext

/**
 * Task properties bound to this view model: the screen that observes its screenResource shows
 * the task's loading and errors as the block configures them.
 */
fun <T> BaseViewModel.asyncProperties(block: AsyncProperties.() -> T): AsyncProperties {
    val properties = AsyncProperties()
    properties.viewModel = this
    properties.block()
    return properties
}

/**
 * The same as viewModel.asyncProperties(block), for callers that name the view model (its JVM
 * name differs, as the two compile to the same signature).
 */
@JvmName("asyncPropertiesOf")
fun asyncProperties(viewModel: BaseViewModel, block: AsyncProperties.() -> Unit): AsyncProperties {
    return viewModel.asyncProperties(block)
}

/**
 * Runs a framework call off the main thread, on the task's asyncDispatcher. Its view model's
 * screen hears that the task is loading, then that it succeeded or failed; the task's
 * TaskCompleteListener hears the end. Returns the block's result, or defaultReturnValue when it
 * threw a ZCException. Without a network the block still runs (it may read what the device
 * keeps); its server calls fail with the no-network message.
 */
suspend fun <T> executeAsync(
    application: Context,
    asyncProperties: AsyncProperties,
    defaultReturnValue: T? = null,
    ioBlock: suspend () -> T
): T? {
    val screenResource = asyncProperties.viewModel?.screenResource
    // The task's loader, when it names one, is the one that its loading shows, with its text or none.
    if (asyncProperties.loaderType != 0) {
        ZCBaseUtil.setLoaderType(asyncProperties.loaderType)
        ZCBaseUtil.setLoaderText(asyncProperties.loaderText)
    }
    screenResource?.postValue(Resource(ResourceStatus.LOADING, null, asyncProperties))
    var exception: ZCException? = null
    var result: T? = defaultReturnValue
    try {
        result = withContext(asyncProperties.asyncDispatcher) { ioBlock() }
    } catch (e: ZCException) {
        exception = e
    }
    if (exception == null) {
        screenResource?.postValue(Resource(ResourceStatus.SUCCESS, null, asyncProperties))
    } else {
        screenResource?.postValue(Resource(ResourceStatus.ERROR, null, asyncProperties, exception))
    }
    asyncProperties.taskCompleteListener?.onTaskComplete(exception)
    return result
}

/** The same as the form above without a default value, for callers that name the context. */
suspend fun <T> executeAsync(
    context: Context,
    asyncProperties: AsyncProperties,
    block: suspend () -> T?
): T? {
    return executeAsync(application = context, asyncProperties = asyncProperties, defaultReturnValue = null, ioBlock = block)
}
