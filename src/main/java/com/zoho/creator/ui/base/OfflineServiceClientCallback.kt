/*
 * Receives the outcome of per-component jobs, either finished with an optional error or cancelled,
 * plus notice that initialization from the database is done.
 */
package com.zoho.creator.ui.base

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent

interface OfflineServiceClientCallback {
    fun onJobFinished(
        application: ZCApplication,
        component: ZCComponent,
        e: Exception?
    )
    fun onJobCancelled(
        zcApplication: ZCApplication,
        zcComponent: ZCComponent
    )
    fun onInitializedFromDB()
}
