/*
 * Decides whether the signed-in session needs wider API scopes by comparing enabled features with
 * flags saved in the private "Login" preferences. Each flag defaults to false, so a missing flag
 * counts as not yet updated.
 */
package com.calvodex.appcreator

import android.content.Context

import com.zoho.creator.framework.utils.ZOHOCreator

object AppAPIScopeEnhanceUtil {

    /**
     * Checks run in the order bookings, V2, connections, and the first missing scope returns true.
     * For example, with V2 enabled and neither V2 flag set, this returns true without reading the
     * connections flag.
     */
    fun isEnhancementRequired(context: Context): Boolean {
        if (MobileUtil.isBookingsService() && !isAppUpdatedToBookingsScope(context)) {
            return true
        }
        return if (ZOHOCreator.isV2API() && !isAppUpdatedToV2Apis(context)) {
            true
        } else {
            MobileUtil.isConnectionsFeatureEnabled() && !isAppUpdatedWithConnectionScope(context)
        }
    }

    /**
     * Either of the two V2 flags is enough to count as updated.
     */
    fun isAppUpdatedToV2Apis(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        return if (sharedPreferences.getBoolean(
                "IS_LOGGED_IN_WITH_SCOPES_ADDED_IN_V2_UPDATE",
                false
            )
        ) {
            true
        } else {
            sharedPreferences.getBoolean("IS_LOGGED_IN_WITH_V2_API_SCOPES", false)
        }
    }

    fun isAppUpdatedToBookingsScope(context: Context): Boolean {
        return context.getSharedPreferences("Login", Context.MODE_PRIVATE)
            .getBoolean("IS_USER_LOGGED_IN_BOOKINGS_SCOPE", false)
    }

    fun isAppUpdatedWithConnectionScope(context: Context): Boolean {
        return context.getSharedPreferences("Login", Context.MODE_PRIVATE).getBoolean(
            "IS_LOGGED_IN_WITH_SCOPES_ADDED_IN_CONNECTIONS_FEATURE",
            false
        )
    }

}
