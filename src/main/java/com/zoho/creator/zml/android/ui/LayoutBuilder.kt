/*
 * Turns a parsed ZMLPage into an Android view tree and rebuilds parts of it after page actions.
 * getPageView resets the per-page state and calls getPanelLayout. getPanelLayout wraps each
 * element, through getElementContainer, in a vertical LinearLayout tagged with the element id.
 * fillContainer adds the title view and then the element view, and getElementView recurses into
 * getPanelLayout for panels. Images, buttons, embeds and snippets all depend on mHelper: while it
 * is null, images load nothing, buttons do nothing and embeds and snippets get no view.
 * doActionsForRelatedElementsRefresh later finds containers by the same id tags and refills them
 * in place.
 */
package com.zoho.creator.zml.android.ui

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.zoho.creator.zml.android.R
import com.zoho.creator.zml.android.interfaces.ZMLHelper
import com.zoho.creator.zml.android.model.PageButton
import com.zoho.creator.zml.android.model.PageElement
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageImage
import com.zoho.creator.zml.android.model.PagePanel
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.PageText
import com.zoho.creator.zml.android.model.RelatedElement
import com.zoho.creator.zml.android.model.Title
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.util.IView
import com.zoho.creator.zml.android.util.ZMLUtil

/**
 * Builds the views of a ZML page: each element in a container tagged with its id (so that an
 * action's answer can replace it), under its title when it has one. Texts, images and buttons
 * are built here; embeds and HTML snippets come from the helper.
 */
class LayoutBuilder(private val context: Context, private val isCardView: Boolean) {
    /**
     * getElementView reads this once per call and buttons capture that value, so changing the
     * helper later does not affect buttons already built.
     */
    var mHelper: ZMLHelper? = null
    private var zmlpage: ZMLPage? = null
    /**
     * Snippets are numbered in build order, the first on a page getting 0. The count is reset only
     * in getPageView, so snippets rebuilt by a refresh receive further numbers.
     */
    private var snippetIndex = 0

    /** A title's view: a bold text. */
    private class TitleView(context: Context) : AppCompatTextView(context), IView

    fun getZmlpage(): ZMLPage? = zmlpage

    /**
     * A null page falls back to the constructor's flag.
     */
    fun isCardView(page: ZMLPage?): Boolean = page?.isCardView ?: isCardView

    fun getPageView(page: ZMLPage): View {
        zmlpage = page
        snippetIndex = 0
        // The cast holds because getPanelLayout always returns a ZMLElementLayout; the page itself
        // serves as the top panel.
        val root = getPanelLayout(page, page) as ZMLElementLayout
        root.id = R.id.pageRootView
        root.tag = ZMLUtil.ZML_ROOT_LAYOUT_TAG
        return root
    }

    fun getPanelLayout(page: ZMLPage?, panel: PagePanel): View {
        val layout = ZMLElementLayout(context)
        for (element in panel.elements) {
            layout.addView(getElementContainer(page, element))
        }
        return layout
    }

    fun getElementTitleView(page: ZMLPage, title: Title, isInternalTitle: Boolean): IView? {
        val view = TitleView(context)
        view.text = title.text
        view.setTypeface(view.typeface, Typeface.BOLD)
        // Internal titles are drawn smaller: 14sp against 16sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isInternalTitle) 14f else 16f)
        view.setPadding(dp(12), dp(8), dp(12), 0)
        return view
    }

    /**
     * Before an action's answer (isPreAction) the related elements are dimmed; after it each is
     * built again from the updated page (an embed is kept and, with toRefresh, loaded again).
     */
    fun doActionsForRelatedElementsRefresh(
        page: ZMLPage?, pageView: View, relatedElements: List<RelatedElement>,
        isPreAction: Boolean, toRefresh: Boolean = false
    ) {
        for (related in relatedElements) {
            // findViewWithTag searches everything under pageView for the id tag; an id with no
            // container on screen is skipped.
            val container = pageView.findViewWithTag<ViewGroup>(related.elementId) ?: continue
            if (isPreAction) {
                // The pre-action pass only dims the container; nothing is rebuilt until the call
                // with isPreAction false.
                container.alpha = 0.5f
                continue
            }
            container.alpha = 1f
            // Alpha is restored even when the updated page no longer holds the element, and in
            // that case the old content stays.
            val element = page?.findElement(related.elementId) ?: continue
            if (element is PageEmbed) {
                if (toRefresh) {
                    mHelper?.refreshEmbedView(related.elementId)
                }
            } else {
                // The same container is emptied and refilled, so its position and tag in the
                // layout are kept.
                container.removeAllViews()
                fillContainer(page, element, container)
            }
        }
    }

    private fun getElementContainer(page: ZMLPage?, element: PageElement): View {
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.tag = element.elementId
        fillContainer(page, element, container)
        return container
    }

    private fun fillContainer(page: ZMLPage?, element: PageElement, container: ViewGroup) {
        // A visible title wins over the internal one; the identity check against titleInternal
        // selects the smaller style.
        val title = element.title ?: element.titleInternal
        if (title != null && page != null) {
            (getElementTitleView(page, title, title == element.titleInternal) as? View)?.let { container.addView(it) }
        }
        getElementView(page, element)?.let { container.addView(it) }
    }

    private fun getElementView(page: ZMLPage?, element: PageElement): View? {
        val helper = mHelper
        return when (element) {
            is PageText -> AppCompatTextView(context).apply {
                text = element.text
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setPadding(dp(12), dp(8), dp(12), dp(8))
            }
            is PageImage -> ImageView(context).apply {
                adjustViewBounds = true
                setPadding(dp(12), dp(8), dp(12), dp(8))
                // Gallery images and plain sources get their URLs from different helper methods;
                // with no helper, URL or request manager the ImageView stays empty.
                val url = if (element.isGalleryImage) helper?.getGalleryImageDownloadURL(element.source)
                          else helper?.transformImageUrl(element.source)
                val requestManager = helper?.getGlideRequestManager()
                if (url != null && requestManager != null) {
                    requestManager.load(url).into(this)
                }
            }
            is PageButton -> Button(context).apply {
                text = element.label
                setOnClickListener { helper?.executePageAction(element.action) }
            }
            is PageEmbed -> helper?.getEmbedView(element)
            is PageSnippet -> helper?.getHTMLSnippetView(element, snippetIndex++)
            is PagePanel -> getPanelLayout(page, element)
            else -> null
        }
    }

    /**
     * Converts dp to pixels and truncates: at density 2.625, dp(12) is 31.5, which becomes 31.
     */
    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).toInt()
}
