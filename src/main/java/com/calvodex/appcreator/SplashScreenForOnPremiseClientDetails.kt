/*
 * Fetches the client details of an on-premise server from the URL typed on the splash screen and
 * sets up OAuth from them. Clearing the stored portal data and the cache, and the network fetch,
 * run on the IO dispatcher. Validation, preference writes and provider setup then run in the
 * caller's context. A portal response selects provider 2, and a client-credential response selects
 * provider 1. An automation flag in the "Login" preferences can then switch to provider 3. Only an
 * AutomationOAuthProvider goes straight on to the initial tasks; any other provider leads to the
 * login screen.
 */
package com.calvodex.appcreator

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SplashScreenForOnPremise.fetchAndApplyOnPremiseClientDetails(
    isFromSecurityConsentPage: Boolean,
    onPremisesLoginPageURL: String
) {
    try {
        // The loader stays visible through the fetch; each validation exit and the catch block
        // hide it again.
        showOrHideProceedBtnLoader(true)
        val onPremiseClientDetailMap: HashMap<String, Any> = withContext(Dispatchers.IO) {
            CustomerPortalUtil.clearCustomerPortalStoredData(this@fetchAndApplyOnPremiseClientDetails)
            CustomerPortalUtil.resetPortalDetailsInZohoCreator()
            ZOHOCreator.setCurrentApplication(null)
            // The cache is kept when the call comes from the security consent page.
            if (!isFromSecurityConsentPage) {
                ZCFileUtil.clearCacheBeforeLogin()
            }
            ZOHOCreator.getOnPremiseClientDetails(onPremisesLoginPageURL)
        }

        // A missing key yields an empty string here, so the checks below see "" rather than null.
        val accountsURL: String =
            onPremiseClientDetailMap["Accounts_URL"] as String? ?: ""
        val clientId: String =
            onPremiseClientDetailMap["Client_ID"] as String? ?: ""
        val clientSecret: String =
            onPremiseClientDetailMap["Client_Secret"] as String? ?: ""
        val zcPortal: ZCPortal? =
            onPremiseClientDetailMap["Portal_Info"] as ZCPortal?

        val isPortal = zcPortal != null
        // A portal response needs no client credentials. A non-portal response with either
        // credential empty gets the generic error.
        if (!isPortal && (clientId.isEmpty() || clientSecret.isEmpty())) {
            showOrHideProceedBtnLoader(false)
            editTextLayout.error = resources.getString(R.string.commonerror_erroroccured)
            return
        }
        if (Uri.parse(onPremisesLoginPageURL).authority == null) {
            showOrHideProceedBtnLoader(false)
            editTextLayout.error = getString(
                R.string.splash_onpremise_error_message_invalid_domain
            )
            return
        }
        ZOHOCreator.getRecordDBHelper()?.addToAccessedServerURLs(onPremisesLoginPageURL)
        // The URL is saved to the database each time, but the in-memory list skips duplicates.
        if(!previouslyAccessedUrlList.contains(onPremisesLoginPageURL)) {
            previouslyAccessedUrlList.add(onPremisesLoginPageURL)
        }
        val parsedURL = Uri.parse(onPremisesLoginPageURL)
        val prefix = accountsURL.substring(0, accountsURL.indexOf("://") + 3)
        // The non-null assertion relies on the authority check above. The portal branch may
        // replace this domain later.
        ZOHOCreator.setDefaultCreatorDomain(parsedURL.authority!!)
        ZOHOCreator.setDefaultAccountsDomain(accountsURL.substring(prefix.length))
        val sharedPreferenceEditor: SharedPreferences.Editor = getSharedPreferences(
            "CreatorOnPremise",
            Context.MODE_PRIVATE
        ).edit()
        if (prefix != "https://") {
            sharedPreferenceEditor.putString("Prefix", prefix)
        }
        sharedPreferenceEditor.putString("Accounts_URL", accountsURL)
        sharedPreferenceEditor.putString("Creator_URL", onPremisesLoginPageURL)
        if (zcPortal != null) {
            sharedPreferenceEditor.putBoolean(
                "Is_Portal",
                true
            )
            // The preferences are applied before the portal details are copied into static state
            // and stored.
            sharedPreferenceEditor.apply()
            CustomerPortalUtil.applyZCPortalToStaticVariables(zcPortal)
            CustomerPortalUtil.storeZCPortalDetailsInPref(this, zcPortal)
            CustomerPortalUtil.setCurrentApplicationFromPortalInfo(zcPortal)
            // The portal's own domain replaces the login URL's authority only when it is
            // non-empty.
            zcPortal.portalDomainWithoutPrefix?.let {
                if(it.isNotEmpty()) {
                    ZOHOCreator.setDefaultCreatorDomain(it)
                }
            }
            // Provider 2 is cast to ClientOAuthProviderHelper so that the portal URL and ID are
            // set before init runs.
            CreatorOAuthUtil.setDefaultOAuthProvider(2)
            (CreatorOAuthUtil.getOAuthProvider() as ClientOAuthProviderHelper).setCurrentPortalId(
                "${ZOHOCreator.getPrefix()}://${zcPortal.getMobilePortalURL()}",
                zcPortal.portalID
            )
            CreatorOAuthUtil.getOAuthProvider().init(this)
        } else {
            sharedPreferenceEditor.putString("Client_ID", clientId)
            sharedPreferenceEditor.putString("Client_Secret", clientSecret)
            sharedPreferenceEditor.putBoolean(
                "Is_Portal",
                false
            )
            sharedPreferenceEditor.apply()
            // Without a portal, provider 1 is initialised from the accounts URL and the client
            // credentials.
            CreatorOAuthUtil.setDefaultOAuthProvider(1)
            val creatorOAuthInfo = CreatorOAuthInfo(
                accountsURL,
                clientId,
                clientSecret
            )
            CreatorOAuthUtil.getOAuthProvider().initWithBaseURL(this, creatorOAuthInfo)
        }
        // The automation flag defaults to false. When it is set, it overrides the provider chosen
        // above.
        if (getSharedPreferences("Login", Context.MODE_PRIVATE).getBoolean(
                "Is_Automation",
                false
            )
        ) {
            CreatorOAuthUtil.setDefaultOAuthProvider(3)
            CreatorOAuthUtil.getOAuthProvider().init(this)
        }
        // For an automation provider, the user is built from the stored user data, so the login
        // screen is skipped and the initial tasks run straight away.
        if (CreatorOAuthUtil.getOAuthProvider() !is AutomationOAuthProvider) {
            showLoginScreen()
            return
        }
        changeViewToLoaderScreen()
        CreatorOAuthUtil.getOAuthProvider().setZohoUserFromUserData(applicationContext)
        doInitialTasks(false)
    } catch (e: Exception) {
        // Cancellation is rethrown so that coroutine cancellation propagates instead of being
        // handled as a fetch failure.
        if (e is CancellationException) throw e
        if (e is ZCException) {
            // Type 15 shows the consent prompt and retries. Types 5 and 502 show the server
            // message. Any other type shows the invalid-domain text. Other non-cancellation
            // failures only hide the loader.
            when (e.type) {
                5 -> {
                    editTextLayout.error = e.message
                }
                15 -> {
                    showConsentAndRetry(onPremisesLoginPageURL, e)
                }
                502 -> {
                    editTextLayout.error = e.message
                }
                else -> {
                    editTextLayout.error = getString(
                        R.string.splash_onpremise_error_message_invalid_domain
                    )
                }
            }
        }
        // This runs for every handled exception, including type 15 after the consent prompt.
        showOrHideProceedBtnLoader(false)
    }
}
