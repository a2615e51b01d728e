package com.zoho.creator.framework.model.components.page

/**
 * The answer handed back to a JS widget: the body (base64 for a success) and the HTTP status
 * (-1 when there was no network, 0 when no request was made).
 */
class ZCJSWidgetResponse(val widgetResponse: String, val responseCode: Int) {

    /** "" for a 2xx answer; otherwise the status, as the widget's error text. */
    fun getErrorDescription(includeCode: Boolean): String {
        if (responseCode in 200..299) {
            return ""
        }
        val description = when (responseCode) {
            -1 -> "No network connection"
            0 -> "Request not sent"
            else -> "Request failed"
        }
        return if (includeCode) "$description ($responseCode)" else description
    }
}
