package com.zoho.creator.ui.base

import com.zoho.creator.framework.exception.ZCException

/** Told when a background task of a view model ends; the exception is null when it succeeded. */
interface TaskCompleteListener {
    fun onTaskComplete(zcException: ZCException?)
}
