package com.zoho.creator.ui.base

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.zoho.creator.framework.model.ZCApplication
import java.util.HashMap

object ZCAppViewModelStoreOwners {
    /**
     * Entries are removed only in the demo-mode path of of(), so a cached store and its ViewModels
     * otherwise stay for the life of the process.
     */
    private val viewModelStoreMap: HashMap<String, ViewModelStoreOwner> =
        HashMap<String, ViewModelStoreOwner>()

    /**
     * Returns the ViewModelProvider for [zcApp], keyed without the demo user.
     * @param context   context whose application context backs the ViewModelStoreOwner.
     * @param zcApp     ZCApplication whose ZCAppViewModel instance we need.
     * @param isDemoModeFlow true clears the cached store when it belongs to a different ZCApplication instance.
     * @return returns the ViewModelProvider
     */
    fun of(context: Context, zcApp: ZCApplication, isDemoModeFlow: Boolean = false,
    ): ViewModelProvider {
        // Leaves the demo user out of the key, so every demo user of one app shares a store.
        return of(context, zcApp, isDemoModeFlow, false)
    }

    /**
     * Returns the ViewModelProvider for [zcApp].
     * @param isDemoModeFlow true clears the cached store when it belongs to a different ZCApplication instance.
     * @param includeDemoUserInKey true adds the current demo user (or "KEY_ADMIN") to the cache key.
     */
    fun of(context: Context, zcApp: ZCApplication, isDemoModeFlow: Boolean, includeDemoUserInKey: Boolean,
    ): ViewModelProvider {
        val key: String = getKey(zcApp, includeDemoUserInKey)
        var viewModelStoreOwner: ViewModelStoreOwner? = viewModelStoreMap.get(key)

        if (isDemoModeFlow) {
            // The cast holds because this map is filled only with ZCAppViewModelStoreOwner
            // instances. The check uses ZCApplication equality, not the key.
            if (viewModelStoreOwner != null
                && zcApp != (viewModelStoreOwner as ZCAppViewModelStoreOwner).zcApp
            ) {
                val remove: ViewModelStoreOwner? = viewModelStoreMap.remove(key)
                // Clearing the evicted store calls onCleared on its ViewModels before a fresh
                // owner is created.
                remove?.getViewModelStore()?.clear()
                viewModelStoreOwner = null
            }
        }

        if (viewModelStoreOwner == null) {
            // Uses the application context, so a cached owner never holds an Activity.
            val application: Application = context.applicationContext as Application
            viewModelStoreOwner = ZCAppViewModelStoreOwner(
                application,
                (zcApp)
            )
            viewModelStoreMap.put(key, viewModelStoreOwner)
        }
        return ViewModelProvider(viewModelStoreOwner)
    }

    /**
     * This flag carries includeDemoUserInKey. With it set, the key looks like
     * "owner@zc_sep@link@zc_sep@ENV@zc_sep@KEY_ADMIN" when no demo user is active.
     */
    private fun getKey(
        zcApplication: ZCApplication, isDemoModeFlow: Boolean = false
    ): String {
        if (isDemoModeFlow) {
            return (zcApplication.appOwner
                    + "@zc_sep@" + zcApplication.appLinkName
                    + "@zc_sep@" + zcApplication.currentEnvironment.name
                    + "@zc_sep@" + (zcApplication.currentDemoUser
                ?.id ?: "KEY_ADMIN"))
        }

        return (zcApplication.appOwner
                + "@zc_sep@" + zcApplication.appLinkName
                + "@zc_sep@" + zcApplication.currentEnvironment.name)
    }
}
