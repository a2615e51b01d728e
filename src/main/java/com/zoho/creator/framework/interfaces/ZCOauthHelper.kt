package com.zoho.creator.framework.interfaces

/**
 * The app's OAuth provider as the framework sees it: the token that requests carry, and the
 * server URL as the provider wants it.
 */
interface ZCOauthHelper {
    val accessToken: String?
    fun isUserSignedIn(): Boolean
    fun getTransformedUrl(url: String): String?
}
