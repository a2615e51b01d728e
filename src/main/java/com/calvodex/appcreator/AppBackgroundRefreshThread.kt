/*
 * Refreshes the application list on a background thread while the dashboard fragment shows a
 * loading bar, then asks the fragment's view model to reload the list from cache. The dashboard is
 * reached through the static CreatorDashboardFragment.fragmentInstance, which is read again after
 * the refresh because it may have changed meanwhile. An interrupt or any exception ends in
 * stopAppRefresh, which marks the initial refresh as done, dismisses the loading bar and clears
 * the running flag.
 */
package com.calvodex.appcreator

import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.asyncProperties

class AppBackgroundRefreshThread : Thread() {

    /**
     * Set when run starts and cleared on every exit path of run, including the exception path.
     */
    var isAppBackgroundRefreshThreadRunning = false
        private set

    private var refreshAsyncTask: ZCAsyncTask<*>? = null

    override fun run() {
        try {
            val timeBeforeRefresh = System.currentTimeMillis()
            isAppBackgroundRefreshThreadRunning = true
            val creatorDashboardFragment: CreatorDashboardFragment? =
                CreatorDashboardFragment.fragmentInstance
            if (creatorDashboardFragment?.isAdded == true) {
                creatorDashboardFragment.requireActivity()
                    .runOnUiThread { creatorDashboardFragment.showLoadingBar() }
            }
            // This call blocks the thread, so the interrupt check after it catches an interrupt
            // that arrived during the fetch.
            ZOHOCreator.getApplicationList(false)
            if (isInterrupted) {
                stopAppRefresh()
                return
            }
            // A fetch under 500 ms is followed by a full 500 ms sleep, so a 200 ms fetch ends
            // about 700 ms after the start. An interrupt during the sleep throws and goes to the
            // catch.
            if (System.currentTimeMillis() - timeBeforeRefresh < 500) {
                sleep(500)
            }
            val creatorDashboardFragmentNew: CreatorDashboardFragment? =
                CreatorDashboardFragment.fragmentInstance
            if (creatorDashboardFragmentNew != null) {
                creatorDashboardFragmentNew.viewModel?.let {
                    it.isInitialAppListRefreshed = true
                }
            }
            // Only a fragment that is still added reloads from cache, with showLoading off and
            // actionID 5 passed through asyncProperties.
            if (creatorDashboardFragmentNew?.isAdded == true) {
                val viewmodel = creatorDashboardFragmentNew.viewModel
                viewmodel.fetchApplicationListFromCacheIfAvailable(null, asyncProperties(viewmodel) {
                    showLoading = false
                    actionID = 5
                })
                isAppBackgroundRefreshThreadRunning = false
                return
            }
            // With no added fragment there is nothing to reload, so only the loading text thread
            // is stopped.
            CreatorDashboardFragment.loadingTextViewThread?.stopThread()
            isAppBackgroundRefreshThreadRunning = false
        } catch (e: Exception) {
            e.printStackTrace()
            stopAppRefresh()
            return
        }
    }

    /**
     * Besides setting the flag that run checks, cancels any async task held here.
     */
    override fun interrupt() {
        super.interrupt()
        cancelAsyncTask()
    }


    private fun stopAppRefresh() {
       refreshAsyncTask?.cancel(true)
        val creatorDashboardFragment: CreatorDashboardFragment? =
            CreatorDashboardFragment.fragmentInstance
        if (creatorDashboardFragment != null) {
            creatorDashboardFragment.viewModel?.let {
                it.isInitialAppListRefreshed = true
            }

        }
        // The static isBackgroundAppRefreshRunning flag is reset only when the fragment is added
        // and still has an activity.
        if (creatorDashboardFragment?.isAdded == true && creatorDashboardFragment.activity != null) {
            val activity = creatorDashboardFragment.activity
            activity!!.runOnUiThread { creatorDashboardFragment.dismissLoadingBar() }
            CreatorDashboardFragment.isBackgroundAppRefreshRunning = false
        }
        isAppBackgroundRefreshThreadRunning = false
    }


    private fun cancelAsyncTask() {
        refreshAsyncTask?.let {
            it.cancel(true)
        }
    }


}
