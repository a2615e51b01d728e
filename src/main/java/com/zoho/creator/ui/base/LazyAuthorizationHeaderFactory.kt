/*
 * Supplies the authorization header value for lazily built Glide headers, so it is computed when a
 * request is made rather than when it is configured. The value comes from the current session
 * state.
 */
package com.zoho.creator.ui.base

import android.util.Log

import com.bumptech.glide.load.model.LazyHeaderFactory
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator

internal object LazyAuthorizationHeaderFactory : LazyHeaderFactory {
    override fun buildHeader(): String? {
        ZOHOCreator.setCustomSocketFactoryIfRequired()

        return try {
            when {
                ZOHOCreator.getOAuthImplementationEnabled() -> "Zoho-oauthtoken ${ZOHOCreator.getZCOAuthHelper()?.accessToken}"
                // With OAuth off, no value is produced when the portal ID is zero or there is no
                // user; otherwise the user's auth token is used.
                ZOHOCreator.getPortalID() == 0L || ZOHOCreator.getZohoUser(true) == null -> null
                else -> ZOHOCreator.getZohoUser(true)!!.authToken
            }
        } catch (e: ZCException) {
            // A session error yields null instead of throwing out of header building.
            Log.e("", e.toString())
            return null
        }
    }
}
