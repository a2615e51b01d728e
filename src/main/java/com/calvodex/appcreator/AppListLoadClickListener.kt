/*
 * Starts an app-list load for the fragment's current workspace when clicked. It reads from cache
 * or from the network, depending on the fragment's flag. Progress, network-error and retry
 * settings are attached to the load.
 */
package com.calvodex.appcreator

import android.view.View
import com.zoho.creator.ui.base.asyncProperties

class AppListLoadClickListener(val fragment:CreatorDashboardFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        val properties = fragment.viewModel.asyncProperties {
            progressbarId = R.id.relativelayout_progressbar
            networkErrorId = R.id.networkerrorlayout
            setActionID(3)
            // The retry reads isLoadAppsListFromCache again when it runs, so it uses the flag's
            // value at retry time, not at click time.
            setRetryFun{
                fragment.retryAppListLoad(fragment.viewModel.currentWorkSpace, fragment.isLoadAppsListFromCache)
            }
        }
        if(fragment.isLoadAppsListFromCache) {
            fragment.viewModel.fetchApplicationListFromCacheIfAvailable(fragment.viewModel.currentWorkSpace, properties)
        }
        else {
            fragment.viewModel.fetchApplicationListFromNetwork(fragment.viewModel.currentWorkSpace, properties)
        }
    }

}
