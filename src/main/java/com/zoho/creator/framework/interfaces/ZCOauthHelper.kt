package com.zoho.creator.framework.interfaces

/**
 * The app's OAuth provider as the framework sees it.
 */
interface ZCOauthHelper {
    fun isUserSignedIn(): Boolean
}
