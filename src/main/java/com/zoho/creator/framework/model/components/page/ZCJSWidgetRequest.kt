package com.zoho.creator.framework.model.components.page

import android.net.Uri
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * A request that a JS widget on a page asks the app to send for it: an HTTP call (method, body)
 * or a file upload or download. An empty host means the Creator server; path and the query
 * string params follow the host.
 */
class ZCJSWidgetRequest(
    val requestId: String,
    val operationType: String,
    val method: String,
    val host: String,
    val path: String,
    val params: String?,
    val requestBody: String?
) {
    /** For an upload: the file's bytes and name. */
    var fileInputStream: InputStream? = null
    var fileName: String? = null
    /** For an upload: the file's bytes as the page hands them (base64), which become the stream. */
    var fileData: String? = null
        set(value) {
            field = value
            fileInputStream = value?.let { ByteArrayInputStream(Base64.decode(it.trim('"'), Base64.DEFAULT)) }
        }

    companion object {
        /** The scheme of the URLs that a page's JS widget opens to send a request through the app. */
        const val WIDGET_REQUEST_SCHEME = "zcwidget"

        /**
         * The request of a widget URL: zcwidget://request?requestId=..&operation=..&method=..
         * &host=..&path=..&params=..&body=..&fileName=.. (operation "upload", "download", or
         * empty for an HTTP call); null for any other URL.
         */
        @JvmStatic
        fun getInstance(url: String): ZCJSWidgetRequest? {
            val uri = Uri.parse(url)
            if (uri.scheme != WIDGET_REQUEST_SCHEME) {
                return null
            }
            val requestId = uri.getQueryParameter("requestId") ?: return null
            val request = ZCJSWidgetRequest(
                requestId,
                uri.getQueryParameter("operation") ?: "",
                uri.getQueryParameter("method") ?: "GET",
                uri.getQueryParameter("host") ?: "",
                uri.getQueryParameter("path") ?: "",
                uri.getQueryParameter("params"),
                uri.getQueryParameter("body")
            )
            request.fileName = uri.getQueryParameter("fileName")
            return request
        }
    }
}
