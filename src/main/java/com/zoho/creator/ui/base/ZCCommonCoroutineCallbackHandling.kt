package com.zoho.creator.ui.base

import com.zoho.creator.framework.exception.ZCException

/**
 * Told by the default screen handling (ZCBaseUtilKt.doDefaultScreenHandlingForResource) how a
 * screen's background task goes, after the loader and the reload page have been dealt with.
 */
interface ZCCommonCoroutineCallbackHandling {

    fun onLoading(asyncProperties: AsyncProperties)

    fun onSuccess(asyncProperties: AsyncProperties)

    fun onError(asyncProperties: AsyncProperties, zcException: ZCException?)
}
