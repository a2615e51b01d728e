package com.zoho.creator.ui.base.connection

import android.webkit.JavascriptInterface

class OAuthMessageHandlingJSInterface(private val callback: OAuthPostMessageCallback) {

    /**
     * Called from the page's JavaScript on a WebView thread; a null message reaches the callback
     * as an empty string.
     */
    @JavascriptInterface
    fun onMessageReceived(message: String?) {
        callback.onMessageReceived(message ?: "")
    }

    interface OAuthPostMessageCallback {
        fun onMessageReceived(message: String)
    }
}
