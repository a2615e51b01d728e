package com.zoho.creator.zml.android

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.zoho.creator.zml.android.interfaces.ZMLHelper
import com.zoho.creator.zml.android.model.PageElement
import com.zoho.creator.zml.android.model.PagePanel
import com.zoho.creator.zml.android.model.RelatedElement
import com.zoho.creator.zml.android.model.Title
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.parser.ZMLParser
import com.zoho.creator.zml.android.ui.LayoutBuilder
import com.zoho.creator.zml.android.ui.PagePrintAdapter
import com.zoho.creator.zml.android.ui.ZMLElementLayout
import com.zoho.creator.zml.android.ui.ZMLHelperDefaultImpl
import com.zoho.creator.zml.android.util.CustomNestedScrollView
import com.zoho.creator.zml.android.util.IView
import com.zoho.creator.zml.android.util.PrintCallback
import com.zoho.creator.zml.android.util.ZMLException

import org.w3c.dom.Node

/**
 * Entry point for parsing ZML and building views. A default helper is installed at construction so
 * views can be built before setZMLHelper is called.
 */
class ZMLPageBuilder(private val context: Context, isCardView: Boolean = false) {
    private val layoutBuilder: LayoutBuilder = LayoutBuilder(context, isCardView)

    init {
        layoutBuilder.mHelper = ZMLHelperDefaultImpl()
    }

    /**
     * Parse Passed zml string and construct a ZMLPage object.
     * @param zmlString ZML string for which page should be constructed.
     * @return page object corresponding to ZML string.
     */
    @Throws(ZMLException::class)
    fun getZMLPage(zmlString: String): ZMLPage {
        return ZMLParser.getZMLPage(zmlString)
    }

    /**
     * If the passed ZML string to parse and build has PAGE element as root element then this method should be used
     * to build view corresponding to the page.
     * @param page Page element obtained by parsing complete ZML string by calling getZMLPage()
     * @return View object corresponding to the zml String.
     **/
    fun getPageView(page: ZMLPage): View {
        val v = layoutBuilder.getPageView(page)
        // The page is wrapped in a scroll view that fills its parent. Its content is WRAP_CONTENT
        // high so long pages scroll.
        val scrollView = CustomNestedScrollView(context)
        scrollView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The content is made transparent so the page background colour, set on the scroll view,
        // shows through.
        v.setBackgroundColor(Color.TRANSPARENT)
        scrollView.setBackgroundColor(page.getBgColor())
        scrollView.addView(v, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return scrollView
    }

    /**
     * Parse the passed DOM node and get panel object.
     * @param panelNode DOM tree which indicate panel model for which view should be constructed.
     * @return panel object corresponding to the panel node.
     */

    fun getPanelElement(panelNode: Node): PagePanel? {
        // No parent element is passed. A null parse result gives null, and a non-panel result
        // throws ClassCastException.
        return ZMLParser.getPanelElement(null, panelNode) as PagePanel?
    }

    /**
     * If the passed ZML string to parse and build has PANEL element as root element then this method should be used
     * to build view corresponding to the PANEL.
     * @param pagePanel panel element obtained by parsing complete ZML string by calling getPanelElement()
     * @return View object corresponding to the zml String.
     **/
    fun getPanelView(pagePanel: PagePanel): View {
        return layoutBuilder.getPanelLayout(null, pagePanel)
    }


    /**
     * Call this method to set SDK user specific actions and reactions for states/actions occurred in common sdk
     * @param helper SDK user specific actions and reactions callback implementation.
     **/
    fun setZMLHelper(helper: ZMLHelper?) {
        // Passing null replaces the default helper; it is not reinstalled.
        layoutBuilder.mHelper = helper
    }

    /**
     * Get title view of the element.
     * @param zmlPage ZMLPage object corresponding to the element.
     * @param element Element for which title view should be constructed.
     * @return Title view of the corresponding element, or null when the element has no title.
     **/
    fun getElementTitleView(zmlPage: ZMLPage, element: PageElement): View? {
        // The explicit title takes precedence and the internal title is the fallback. The last
        // argument is true when the internal title is the one used.
        var title: Title? = element.getTitle()
        if (title == null) {
            title = element.getTitleInternal()
        }
        if (title != null) {
            val view: IView? = layoutBuilder.getElementTitleView(zmlPage, title, (element.getTitleInternal() == title))
            // A title that is not a View yields null.
            return if (view != null && view is View) view else null
        }
        return null
    }

    fun parseAndSetExternalData(externalDataElements: List<PageElement>, externalXml: String?) {
        ZMLParser.parseAndSetExternalData(externalDataElements, externalXml)
    }

    fun doPreActionsForRelatedElementRefresh(pageView: View, relatedElements: List<RelatedElement>) {
        // The pre-refresh call passes no page and true; the post-refresh call passes the page,
        // false and toRefresh.
        layoutBuilder.doActionsForRelatedElementsRefresh(null, pageView, relatedElements, true)
    }

    fun doPostActionsForRelatedElementRefresh(zmlPage: ZMLPage?, pageView: View, relatedElements: List<RelatedElement>, toRefresh: Boolean) {
        layoutBuilder.doActionsForRelatedElementsRefresh(zmlPage, pageView, relatedElements, false, toRefresh)
    }

    @Throws(ZMLException::class)
    fun printPage(context: Context, pageView: View, printCallback: PrintCallback?, noPrintAdapterError: String, printJobName: String) {
        // Without a pageRootView, nothing is printed and no callback or message is given.
        val layout = pageView.findViewById<ZMLElementLayout>(R.id.pageRootView)
        if (layout != null) {
            // The print framework exists from API 19; older devices only get a toast with the
            // given message.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // Get a PrintManager instance
                val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager

                val printAttributesBuilder = PrintAttributes.Builder()
                // A4 is preset; other print attributes are left to the print dialog.
                printAttributesBuilder.setMediaSize(PrintAttributes.MediaSize.ISO_A4)

                val printAdapter: PagePrintAdapter
                // Card view mode is read from the page held by the layout builder, not from
                // pageView.
                printAdapter = PagePrintAdapter(context, layout, layoutBuilder.isCardView(layoutBuilder.getZmlpage()))
                printAdapter.setPrintJobName(printJobName)
                printAdapter.setPrintCallback(printCallback)
                printManager.print(printJobName, printAdapter, printAttributesBuilder.build())
            } else {
                Toast.makeText(context, noPrintAdapterError, Toast.LENGTH_LONG).show()
            }
        }
    }
}
