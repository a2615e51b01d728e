package com.calvodex.appcreator

import com.zoho.creator.ui.base.AsyncProperties

/**
 * Configures the shared progress and network-error layouts; retry re-runs PullToRefreshRetryAction on
 * this fragment.
 */
class PullToRefreshAsyncProperties(val fragment: CreatorDashboardFragment) :
    (AsyncProperties) -> Unit {
    override fun invoke(asyncProperties: AsyncProperties) {
        asyncProperties.progressbarId = R.id.relativelayout_progressbar
        asyncProperties.networkErrorId = R.id.networkerrorlayout
        asyncProperties.loaderType = 1000
        asyncProperties.actionID = 1
        asyncProperties.retryFun = PullToRefreshRetryAction(this)
    }
}
