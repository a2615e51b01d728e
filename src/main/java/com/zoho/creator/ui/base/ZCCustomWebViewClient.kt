/*
 * Routes WebView requests for Creator live URLs or the export server domain through a shared
 * interception helper, with the client's app and caching flag. All other URLs are left to the
 * default WebViewClient handling.
 */
package com.zoho.creator.ui.base

import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator

open class ZCCustomWebViewClient(private val zcApplication: ZCApplication?) : WebViewClient() {
    /**
     * Read on every intercepted request, so changing it affects only requests made afterwards.
     */
    var useImageCaching: Boolean = false
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        var webResourceResponse: WebResourceResponse? = null
        if (ZOHOCreator.isCreatorLiveUrl(url)) {
            webResourceResponse =
                ZCBaseUtilKt.interceptWebviewUrlandTransformRequest(
                    view,
                    url,
                    zcApplication,
                    useImageCaching
                )
        } else if (url.startsWith(
                ZCBaseUtil.getCreatorExportServerDomainWithPrefix()
            ) == true
        ) {
            webResourceResponse =
                ZCBaseUtilKt.interceptWebviewUrlandTransformRequest(
                    view,
                    url,
                    zcApplication,
                    useImageCaching
                )
        }
        // A null from the helper also falls back to the default response.
        return webResourceResponse ?: super.shouldInterceptRequest(view, url)
    }
}
