package com.zoho.creator.ui.base

import android.os.Handler
import android.os.Looper

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator

import java.util.concurrent.Executors

/**
 * Gets the value of the Authorization header for a request that the app does not make itself
 * (a system download): the OAuth access token, which may have to be refreshed over the network,
 * or, without OAuth, the user's auth token. The work runs off the main thread; the callback is
 * called on it.
 */
object AccessTokenFetchTask {

    interface TokenCallback {

        fun onTokenFetched(authorization: String?)

        fun onTokenFetchFailed(zcException: ZCException)
    }

    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getAccessToken(callback: TokenCallback) {
        executor.execute {
            try {
                val authorization = if (ZOHOCreator.getOAuthImplementationEnabled()) {
                    ZOHOCreator.getZCOAuthHelper()?.accessToken?.let { "Zoho-oauthtoken $it" }
                } else {
                    ZOHOCreator.getZohoUser(false)?.authToken
                }
                mainHandler.post { callback.onTokenFetched(authorization) }
            } catch (e: ZCException) {
                mainHandler.post { callback.onTokenFetchFailed(e) }
            }
        }
    }
}
