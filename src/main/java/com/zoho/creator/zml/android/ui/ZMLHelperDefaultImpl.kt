/*
 * Gives LayoutBuilder and the web-view classes a ZMLHelper whose methods all answer with nothing
 * or a neutral value. The two URL methods wrap the string unchanged in a GlideUrl. Because
 * getGlideRequestManager returns null, LayoutBuilder's image branch has no request manager to load
 * them with. The embed and snippet methods return null, so those elements show only their titles.
 */
package com.zoho.creator.zml.android.ui

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.model.GlideUrl
import com.zoho.creator.zml.android.interfaces.ZMLHelper
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.util.CustomWebChromeClient
import com.zoho.creator.zml.android.util.CustomWebView

/**
 * The builder's helper until the app sets its own: images load from their URLs as given, and
 * actions, embeds, snippets and widget requests do nothing.
 */
class ZMLHelperDefaultImpl : ZMLHelper {
    override fun getGlideRequestManager(): RequestManager? = null
    override fun getChromeClientHelper(): CustomWebChromeClient.WebChromeClientHelper? = null
    override val lifecycleOwner: LifecycleOwner? = null
    override fun executePageAction(action: PageAction) {}
    override fun getGalleryImageDownloadURL(url: String): GlideUrl? = GlideUrl(url)
    override fun transformImageUrl(src: String): GlideUrl? = GlideUrl(src)
    override fun getHTMLSnippetView(snippet: PageSnippet, index: Int): View? = null
    override fun getEmbedView(embedData: PageEmbed): View? = null
    override fun getEmbedView(embedUrl: String, index: Int, customHeight: Int): View? = null
    override fun refreshEmbedView(elementId: String) {}
    /**
     * Returning false reports the request as not handled.
     */
    override fun handleWidgetJSRequest(webView: CustomWebView, url: String): Boolean = false
    override fun doChangesAndLoadRichTextData(webView: CustomWebView, data: String): Boolean = false
}
