package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.ZCApplication

/**
 * Helpers of the parsers that the UI modules call directly.
 */
object JSONParserKt {

    /**
     * A URL pair to download the file that a Creator URL names: a path on the Creator server
     * ("/...") is put on the server's URL, a URL of the Creator or export server is kept as it is;
     * the application's headers (environment, demo user) go with it. Null for any other URL.
     */
    @JvmStatic
    fun getCreatorFileDownloadUrlPair(url: String, zcApplication: ZCApplication?): URLPair? {
        val trimmedUrl = url.trim()
        val absoluteUrl = when {
            trimmedUrl.startsWith("/") && !trimmedUrl.startsWith("//") -> ZCURL.getCreatorServerURL() + trimmedUrl
            ZOHOCreator.isCreatorLiveUrl(trimmedUrl) || ZOHOCreator.isCreatorExportUrl(trimmedUrl) -> trimmedUrl
            else -> return null
        }
        val headers = zcApplication?.let { ZCURLNew.getDefaultHeaders(it) }
        return URLPair(absoluteUrl, null, null, headers)
    }
}
