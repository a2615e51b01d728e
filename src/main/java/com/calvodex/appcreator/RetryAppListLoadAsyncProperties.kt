/*
 * Configures the shared progress and network-error layouts with action ID 3, plus a retry using
 * arguments captured at construction.
 */
package com.calvodex.appcreator

import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.ui.base.AsyncProperties

class RetryAppListLoadAsyncProperties(
    val fragment: CreatorDashboardFragment,
    val workSpace: ZCWorkSpace?,
    val isLoadFromCache: Boolean
) :
    (AsyncProperties) -> Unit {
    override fun invoke(asyncProperties: AsyncProperties) {
        asyncProperties.progressbarId = R.id.relativelayout_progressbar
        asyncProperties.networkErrorId = R.id.networkerrorlayout
        asyncProperties.actionID = 3
        // Both arguments are frozen when the object is built, so the retry repeats exactly the
        // original load request.
        asyncProperties.retryFun = { fragment.retryAppListLoad(workSpace, isLoadFromCache) }
    }
}
