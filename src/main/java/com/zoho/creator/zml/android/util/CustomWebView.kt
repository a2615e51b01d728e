package com.zoho.creator.zml.android.util

import android.content.Context
import com.zoho.creator.customviews.ZCCustomWebView

/**
 * The web view of a page's HTML: it scrolls inside the page's scroll view, and runs scripts of
 * the app in the page with their result handed to a listener.
 */
class CustomWebView(context: Context) : ZCCustomWebView(context) {

    interface JSEvaluationListener {
        fun onJSEvaluationFinished(result: String?)
    }

    /** Runs the script in the page; the listener gets its result (JSON text, "null" for none). */
    fun evaluateJS(script: String, listener: JSEvaluationListener) {
        evaluateJavascript(script) { result -> listener.onJSEvaluationFinished(result) }
    }
}
