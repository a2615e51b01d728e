package com.zoho.creator.ui.page

import com.zoho.creator.framework.model.components.ZCOpenUrl

/**
 * Kept for a page while a popup opened from it is shown: the iframe names of the page, and the
 * open-urls into those iframes that the popup gave; the page loads them when it shows again.
 */
class IframeHelperForPopup(val iframeNames: ArrayList<String>) {
    private val pendingUrls = mutableListOf<ZCOpenUrl>()

    val pendingIframeOpenUrls: List<ZCOpenUrl>?
        get() = pendingUrls

    /** Queued only when the page has an iframe of that name. */
    fun addPendingIframeOpenUrl(openUrl: ZCOpenUrl): Boolean {
        if (!iframeNames.contains(openUrl.openUrlWindowName)) {
            return false
        }
        pendingUrls.add(openUrl)
        return true
    }
}
