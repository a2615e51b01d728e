/*
 * Retry action for pull-to-refresh that reloads the current workspace's apps with the cache flag
 * false.
 */
package com.calvodex.appcreator

class PullToRefreshRetryAction(private val owner: PullToRefreshAsyncProperties):()-> Unit {
    override fun invoke() {
        owner.fragment.retryAppListLoad(owner.fragment.viewModel.currentWorkSpace, false)
    }
}
