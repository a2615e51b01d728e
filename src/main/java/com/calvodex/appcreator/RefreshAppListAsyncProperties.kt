/*
 * Configures the shared progress and network-error layouts with action ID 3, plus a retry that
 * reloads the app list from cache.
 */
package com.calvodex.appcreator

import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.ui.base.AsyncProperties

class RefreshAppListAsyncProperties(
    val fragment: CreatorDashboardFragment,
    val defaultWorkSpace: ZCWorkSpace?
) :
    (AsyncProperties) -> Unit {
    override fun invoke(asyncProperties: AsyncProperties) {
        asyncProperties.progressbarId = R.id.relativelayout_progressbar
        asyncProperties.networkErrorId = R.id.networkerrorlayout
        asyncProperties.actionID = 3
        // defaultWorkSpace is fixed at construction, so a retry reuses it even if the fragment has
        // moved to another workspace.
        asyncProperties.retryFun = { fragment.retryAppListLoad(defaultWorkSpace, true) }
    }
}
