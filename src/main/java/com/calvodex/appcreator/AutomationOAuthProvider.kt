/*
 * Automation runs get their token by reading a URL from the "Login" preferences and fetching it,
 * with no sign-in screen, and most setup hooks do nothing. Both enhanceToken and
 * presentAccountChooser go through one private fetch path. That path reports the start on the
 * caller's thread, fetches on a new thread, and posts completion or failure to the main thread.
 * Signing out clears the automation preferences and reports success at once.
 */
package com.calvodex.appcreator

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.user.ZOHOUser

import java.io.IOException
import java.net.URL

/**
 * The sign-in provider of automation runs (the hidden domain dialog): the token is fetched from
 * the automation URL for the configured user name, with no sign-in screen.
 */
object AutomationOAuthProvider : CreatorOAuthProvider {

    private fun preferences(context: Context) = context.getSharedPreferences("Login", Context.MODE_PRIVATE)

    override fun init(context: Context) {}

    override fun initWithBaseURL(context: Context, creatorOAuthInfo: CreatorOAuthInfo) {}

    override fun changeToCNSetup(context: Context, isChinaSetup: Boolean) {}

    override fun transformURL(context: Context, originURL: String): String = originURL

    /**
     * Signed in only while Is_Automation is true; a missing key counts as signed out.
     */
    override fun isUserSignedIn(context: Context): Boolean = preferences(context).getBoolean("Is_Automation", false)

    override fun enhanceToken(context: Context, oAuthTokenCallback: CreatorOAuthProvider.OAuthTokenCallback) {
        presentAccountChooser(context, oAuthTokenCallback)
    }

    override fun presentAccountChooser(activity: Activity, oAuthTokenCallback: CreatorOAuthProvider.OAuthTokenCallback, hint: String?) {
        presentAccountChooser(activity as Context, oAuthTokenCallback)
    }

    private fun presentAccountChooser(context: Context, callback: CreatorOAuthProvider.OAuthTokenCallback) {
        // The main-looper handler lets the callback's completion and failure run on the main
        // thread while the network read runs on the background thread.
        val handler = Handler(Looper.getMainLooper())
        callback.onTokenFetchInitiated()
        Thread {
            try {
                getToken(context)
                // The fetched token is not handed on; completion passes a null bundle.
                handler.post { callback.onTokenFetchComplete(null) }
            } catch (e: ZCException) {
                // Every ZCException, including the missing-URL case of type 2, is reported as
                // NETWORK_ERROR with the exception's message attached.
                val code = CreatorOAuthProvider.OAuthErrorCode.NETWORK_ERROR
                code.setIAMErrorCode(e.message)
                handler.post { callback.onTokenFetchFailed(code) }
            }
        }.start()
    }

    /**
     * The token that the automation URL gives. The dialog's extra parameters (stored as
     * Automation_UserName) are appended to the URL as they were typed.
     */
    override fun getToken(context: Context): Any {
        val preferences = preferences(context)
        val url = preferences.getString("Automation_URL", null)
            ?: throw ZCException(context.getString(R.string.commonerror_erroroccured), 2, "No automation URL")
        val extraParams = preferences.getString("Automation_UserName", "") ?: ""
        try {
            // A URL already holding a query gets "&u=x" appended for the parameters "u=x"; one
            // without a query gets "?u=x".
            val separator = if (url.contains("?")) "&" else "?"
            val fullUrl = if (extraParams.isEmpty()) url else url + separator + extraParams
            // The whole response body, with surrounding whitespace trimmed, is the token.
            return URL(fullUrl).readText().trim()
        } catch (e: IOException) {
            throw ZCException(context.getString(R.string.commonerror_nonetwork), 1, e.message)
        }
    }

    override fun handleRedirection(activity: Activity) {}

    override fun logOutFromApp(context: Context, oAuthLogoutListener: CreatorOAuthProvider.OAuthLogoutListener) {
        MobileUtilNew.clearAutomationPreference(context)
        oAuthLogoutListener.onLogoutSuccess()
    }

    override fun setZohoUserFromUserData(context: Context) {
        // The current user is built from empty strings and an empty list, so no stored user data
        // is read.
        ZOHOUser.setZOHOUser(ZOHOUser("", "", ArrayList(1), "", ""))
    }

    override fun checkAndLogout(context: Context): Boolean = true

    override fun handleUnConfirmedUser(context: Context): String? = null
}
