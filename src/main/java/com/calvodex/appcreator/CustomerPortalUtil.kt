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
            .putString("WORKSPACE_NAME", zcPortal.workspaceName)
            .putString("APP_LINK_NAME", zcPortal.appLinkName)
            .putString("APP_DISPLAY_NAME", zcPortal.appDisplayName)
            .apply()
    }

    /**
     * At the start of the process: a user who signed in to a portal (the portal sign-in provider
     * chosen) gets the stored portal back, with its servers and its sign-in set up as the
     * server-URL screen left them, so that the stored token is found.
     */
    fun restoreStoredPortal(context: Context) {
        val pref = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val portalId = pref.getLong("PORTAL_ID", 0L)
        val provider = CreatorOAuthUtil.getOAuthProvider()
        if (portalId == 0L || provider !is ClientOAuthProviderHelper) {
            return
        }
        val zcPortal = ZCPortal(pref.getString("MOBILE_PORTAL_URL", null), portalId, pref.getString("PORTAL_DOMAIN", null),
            pref.getString("WORKSPACE_NAME", null), pref.getString("APP_LINK_NAME", null), null, null, false,
            pref.getString("APP_DISPLAY_NAME", null))
        applyZCPortalToStaticVariables(zcPortal)
        setCurrentApplicationFromPortalInfo(zcPortal)
        ZOHOCreator.setDefaultCreatorDomain(zcPortal.portalDomainWithoutPrefix ?: "")
        val accountsURL = context.getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE).getString("Accounts_URL", "") ?: ""
        ZOHOCreator.setDefaultAccountsDomain(accountsURL.substringAfter("://"))
        provider.setCurrentPortalId("${ZOHOCreator.getPrefix()}://${zcPortal.mobilePortalURL}", portalId)
        provider.init(context)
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
