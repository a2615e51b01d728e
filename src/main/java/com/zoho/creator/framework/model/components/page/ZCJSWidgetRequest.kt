package com.zoho.creator.framework.model.components.page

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
}
