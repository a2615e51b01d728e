package com.calvodex.appcreator

import android.content.Context

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.ZCOauthHelper

/**
 * The framework's view of the sign-in provider in use: whether the user is signed in, and the
 * access token that requests carry. The token is asked of the provider for each request, as the
 * provider refreshes it when it runs out; the last one is kept until it is cleared (sign-out).
 */
class OAuthHelperImplementation(private val context: Context) : ZCOauthHelper {

    private var cachedToken: String? = null

    override val accessToken: String?
        get() {
            return try {
                (CreatorOAuthUtil.getOAuthProvider().getToken(context) as? String)?.also { cachedToken = it }
            } catch (e: ZCException) {
                null
            }
        }

    override fun isUserSignedIn(): Boolean = CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(context)

    override fun getTransformedUrl(url: String): String? = CreatorOAuthUtil.getOAuthProvider().transformURL(context, url)

    fun clearCache() {
        cachedToken = null
    }
}
