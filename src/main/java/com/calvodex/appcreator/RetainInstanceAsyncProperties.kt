/*
 * Configures the shared progress and network-error layouts with action ID 3, plus a retry driven
 * by the fragment's live state.
 */
package com.calvodex.appcreator

import com.zoho.creator.ui.base.AsyncProperties

class RetainInstanceAsyncProperties(val fragment: CreatorDashboardFragment) :
    (AsyncProperties) -> Unit {
    override fun invoke(asyncProperties: AsyncProperties) {
        asyncProperties.progressbarId = R.id.relativelayout_progressbar
        asyncProperties.networkErrorId = R.id.networkerrorlayout
        asyncProperties.actionID = 3
        // The workspace and cache flag are read when the retry runs, not when this is configured,
        // so the latest values apply.
        asyncProperties.retryFun = {
            fragment.retryAppListLoad(
                fragment.viewModel.currentWorkSpace,
                fragment.isLoadAppsListFromCache
            )
        }
    }
}
