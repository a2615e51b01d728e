package com.calvodex.appcreator

import android.content.Context

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Keeps the customer portal that the user signs in to: in the framework's state and in the
 * "CUSTOMERPORTAL" preferences.
 */
object CustomerPortalUtil {

    private const val PREFERENCES = "CUSTOMERPORTAL"

    fun clearCustomerPortalStoredData(context: Context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun resetPortalDetailsInZohoCreator() {
        ZOHOCreator.portalID = 0L
        ZOHOCreator.portalDomain = null
        ZOHOCreator.mobilePortalURL = null
        ZOHOCreator.setZCPortal(null)
    }

    fun applyZCPortalToStaticVariables(zcPortal: ZCPortal) {
        ZOHOCreator.portalID = zcPortal.portalID
        ZOHOCreator.portalDomain = zcPortal.portalDomainWithoutPrefix
        ZOHOCreator.mobilePortalURL = zcPortal.mobilePortalURL
        ZOHOCreator.setZCPortal(zcPortal)
    }

    fun storeZCPortalDetailsInPref(context: Context, zcPortal: ZCPortal) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putLong("PORTAL_ID", zcPortal.portalID)
            .putString("PORTAL_DOMAIN", zcPortal.portalDomainWithoutPrefix)
            .putString("MOBILE_PORTAL_URL", zcPortal.mobilePortalURL)
            .apply()
    }

    /** The portal's application becomes the current one: a portal opens straight into it. */
    fun setCurrentApplicationFromPortalInfo(zcPortal: ZCPortal) {
        ZOHOCreator.setCurrentApplication(
            ZCApplication(zcPortal.workspaceName, zcPortal.appDisplayName, zcPortal.appLinkName, true, null)
        )
    }

    /** The portal's accounts service lives on the accounts domain of the server. */
    fun getClientPortalAccountsUrlForAccountsDomain(accountsDomain: String): String =
        "${ZOHOCreator.getPrefix()}://$accountsDomain"
}
