package com.zoho.creator.zml.android.interfaces

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.model.GlideUrl
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.util.CustomWebChromeClient
import com.zoho.creator.zml.android.util.CustomWebView

/**
 * What the app does for the ZML page builder: runs the actions of buttons, makes the views of
 * embedded components and HTML snippets, loads images, and answers the requests of JS widgets.
 */
interface ZMLHelper {
    fun getGlideRequestManager(): RequestManager?
    fun getChromeClientHelper(): CustomWebChromeClient.WebChromeClientHelper?
    val lifecycleOwner: LifecycleOwner?
    fun executePageAction(action: PageAction)
    fun getGalleryImageDownloadURL(url: String): GlideUrl?
    fun transformImageUrl(src: String): GlideUrl?
    fun getHTMLSnippetView(snippet: PageSnippet, index: Int): View?
    fun getEmbedView(embedData: PageEmbed): View?
    fun getEmbedView(embedUrl: String, index: Int, customHeight: Int): View?
    fun refreshEmbedView(elementId: String)
    /** True when the URL that the web view was to open was a JS widget's request (and is answered). */
    fun handleWidgetJSRequest(webView: CustomWebView, url: String): Boolean
    fun doChangesAndLoadRichTextData(webView: CustomWebView, data: String): Boolean
}
