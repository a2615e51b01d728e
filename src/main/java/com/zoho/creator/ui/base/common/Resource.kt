package com.zoho.creator.ui.base.common

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.ui.base.AsyncProperties

/**
 * The state of a screen's data as a view model reports it: its status, once loaded the data, the
 * properties of the task that loads it and, on error, the exception.
 */
class Resource<T>(
    val status: ResourceStatus,
    val data: T?,
    val asyncProperties: AsyncProperties,
    val zcException: ZCException? = null
) {
    companion object {

        fun <T> loading(asyncProperties: AsyncProperties): Resource<T> {
            return Resource(ResourceStatus.LOADING, null, asyncProperties)
        }

        /** The task ended with this data. */
        fun <T> success(data: T?, asyncProperties: AsyncProperties): Resource<T> {
            return Resource(ResourceStatus.SUCCESS, data, asyncProperties)
        }

        /** The task failed with this exception. */
        fun <T> failure(exception: ZCException, asyncProperties: AsyncProperties): Resource<T> {
            return Resource(ResourceStatus.ERROR, null, asyncProperties, exception)
        }
    }
}
