package com.zoho.creator.ui.page.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorPageUtil
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.page.ZCPageUtil
import com.zoho.creator.ui.page.model.EmbedComponentInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

/**
 * The data of an HTML page: its HTML (fetched for a page, or made from a snippet of a ZML page),
 * the names of its iframes, and the components that its embed tags show
 * ({@code <zc-embed owner app link type query record>}), with their types from the sections.
 */
class HTMLPageViewModel(application: Application) : PageBaseViewModel(application) {
    /** The HTML to show, or the error of its fetch. */
    val htmlContent = MutableLiveData<Result<String>>()
    val embedComponents = MutableLiveData<List<EmbedComponentInfo>>()
    var iframeNames: List<String> = emptyList()
        private set

    /** Fetches the page's HTML (a page component's). */
    fun loadPage() {
        viewModelScope.launch {
            val html = try {
                withContext(Dispatchers.IO) { ZOHOCreatorPageUtil.getHtmlView(zcComponent).htmlContent }
            } catch (e: ZCException) {
                htmlContent.value = Result.failure(e)
                return@launch
            }
            parseRawHtmlData(html)
        }
    }

    /** Shows a snippet of a ZML page. */
    fun loadSnippet(htmlSnippet: String) {
        viewModelScope.launch { updateHtmlSnippetContent(htmlSnippet) }
    }

    /** A snippet as an HTML document that fits the screen's width. */
    suspend fun getSnippetHtmlContent(htmlSnippet: String): String =
        "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>" +
            "<body>$htmlSnippet</body></html>"

    /** Posts the HTML, keeps its iframe names and resolves its embed tags. */
    suspend fun parseRawHtmlData(html: String) {
        val document = Jsoup.parse(html)
        iframeNames = document.select("iframe[name]").map { it.attr("name") }
        val app = zcComponent.zcApp
        val embeds = ArrayList<EmbedComponentInfo>()
        for (tag in document.select("zc-embed")) {
            val owner = tag.attr("owner").ifEmpty { zcComponent.appOwner }
            val appLinkName = tag.attr("app").ifEmpty { zcComponent.appLinkName }
            val type = when (tag.attr("type")) {
                "form" -> ZCComponentType.FORM
                "report", "record_summary" -> ZCComponentType.REPORT
                else -> null
            }
            embeds.add(EmbedComponentInfo(ZCPageUtil.getApplicationForEmbedComponent(zcComponent, owner, appLinkName, app.currentEnvironment), owner, appLinkName, tag.attr("link"), tag.attr("query").ifEmpty { null },
                type, null, tag.attr("record").ifEmpty { null }))
            tag.remove()
        }
        htmlContent.value = Result.success(document.outerHtml())
        if (embeds.isNotEmpty()) {
            parseHtmlDataComponents(embeds)
        }
    }

    /** The types of embeds that the tag leaves open (pages) come from the application's sections. */
    suspend fun fetchSectionListAndFindComponentType(
        appOwnerName: String, appLinkName: String, embedComponents: ArrayList<EmbedComponentInfo>
    ) {
        val sections = if (appOwnerName == zcComponent.appOwner && appLinkName == zcComponent.appLinkName) {
            ZOHOCreator.getCurrentSectionList()
        } else null
        val sectionList = sections ?: try {
            withContext(Dispatchers.IO) {
                ZOHOCreator.getSectionList(embedComponents[0].zcApplication, ZCBaseUtil.isNetworkAvailable(applicationInstance))
            }
        } catch (e: ZCException) {
            null
        }
        for (info in embedComponents) {
            if (info.componentType == null) {
                info.componentType = ZCBaseUtil.getComponentFromSections(sectionList, info.appOwnerName,
                    info.appLinkName, info.componentLinkName, false, null)?.type ?: ZCComponentType.UNKNOWN
            }
        }
        this.embedComponents.value = embedComponents
    }
}
