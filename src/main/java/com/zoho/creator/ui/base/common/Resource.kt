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
)
