/*
 * Builds a vertical layout with a web view on top and a container for embedded components below
 * it. onCreateView sets up the web view's clients, then observes HTMLPageViewModel's LiveData,
 * which delivers the HTML (or an error, which replaces the whole layout) and the embed list. The
 * view model is scoped to the fragment and loads only once, so a recreated view is filled from the
 * values it already delivered; refreshPage and reloadComponent load again. Snippet fragments are
 * built by getHtmlFragmentForZMLDsp, which sets their fields before the fragment is added. Script
 * open-urls aimed at iframes wait in openUrlList until executePendingOpenUrlAction runs.
 */
package com.zoho.creator.ui.page

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.InlineFragment
import com.zoho.creator.ui.base.OpenUrlValueHolder
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCCustomWebViewClient
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.page.model.EmbedComponentInfo
import com.zoho.creator.ui.page.viewmodel.HTMLPageViewModel
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.util.CustomWebChromeClient
import com.zoho.creator.zml.android.util.CustomWebView
import com.zoho.creator.zml.android.util.PrintCallback
import com.zoho.creator.zml.android.util.ZMLUtil
import org.json.JSONObject

/**
 * Shows an HTML page: a page component's HTML (fetched by HTMLPageViewModel), or an HTML snippet
 * of a ZML page. Links go through the page's web view client; a JS widget's requests are
 * answered through the ZML page's helper; the components of embed tags are shown under the HTML.
 */
class HTMLPageFragment : PageBaseFragment() {
    /**
     * Set by setEmbedComponent or the companion before the view exists; otherwise onCreateView
     * falls back to the current component and stores it here.
     */
    private var zcComponent: ZCComponent? = null
    /**
     * Non-null only for a ZML page's snippet fragment; it selects loadSnippet over loadPage, sizes
     * the web view to its content, turns off back navigation inside the web view and makes
     * getPageComponent return null.
     */
    private var snippet: PageSnippet? = null
    private var zmlPageFragment: ZMLPageFragment? = null
    /**
     * Set only when the print helper is a ZMLHelperImpl; while it is null,
     * shouldOverrideUrlLoading returns false and the web view follows every link itself.
     */
    private var zmlHelper: ZMLHelperImpl? = null
    /**
     * Null before onCreateView and after destroyWebViews, which is why every use goes through a
     * safe call.
     */
    private var webView: CustomWebView? = null
    private var embedsLayout: LinearLayout? = null
    /**
     * Held until executePendingOpenUrlAction runs it once and clears it.
     */
    private var openUrlList: List<ZCOpenUrl>? = null
    /**
     * Initialized only when onCreateView finds a component; getTargetNamesList checks this before
     * reading it.
     */
    private lateinit var viewModel: HTMLPageViewModel

    /** The page shown when embedded in another page (else the current component). */
    fun setEmbedComponent(component: ZCComponent) {
        zcComponent = component
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val component = zcComponent ?: ZOHOCreator.getCurrentComponent()
        zcComponent = component
        val root = LinearLayout(mActivity)
        root.orientation = LinearLayout.VERTICAL
        val web = CustomWebView(mActivity)
        webView = web
        // A snippet wraps its content with weight 0; a full page gets height 0 and weight 1, so it
        // fills whatever height the embeds below leave.
        root.addView(web, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            if (snippet != null) ViewGroup.LayoutParams.WRAP_CONTENT else 0, if (snippet != null) 0f else 1f))
        val embeds = LinearLayout(mActivity)
        embeds.orientation = LinearLayout.VERTICAL
        embedsLayout = embeds
        root.addView(embeds)
        // With no component, the empty layout is returned without web clients or a view model.
        if (component == null) {
            return root
        }
        web.settings.javaScriptEnabled = true
        web.webChromeClient = CustomWebChromeClient(this)
        web.webViewClient = object : ZCCustomWebViewClient(component.zcApp) {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // True means the helper took the URL as a widget request and the web view does not
                // navigate to it.
                return zmlHelper?.handleWidgetJSRequest(web, url) ?: false
            }

            override fun onPageFinished(view: WebView, url: String) {
                // The page counts as finished only when its embedded pages have finished too, as
                // isInitialLoadingFinishedInEmbedPages reports.
                setInitialLoadingFinished(isInitialLoadingFinishedInEmbedPages())
            }
        }
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(mActivity.application))
            .get(HTMLPageViewModel::class.java)
        viewModel.zcComponent = component
        // A page that has a parent page fragment loads as an embed.
        viewModel.isEmbedView = getParentPageFragment() != null
        // On failure, the web view and embeds are removed and only the error's message stays on
        // screen.
        viewModel.htmlContent.observe(viewLifecycleOwner) { result ->
            result.onSuccess { html ->
                web.loadDataWithBaseURL(ZCPageUtil.getCreatorLiveUrl(), html, "text/html", "utf-8", null)
            }.onFailure { error ->
                root.removeAllViews()
                root.addView(TextView(mActivity).apply { text = error.message })
            }
        }
        viewModel.embedComponents.observe(viewLifecycleOwner) { showEmbeds(it) }
        // The flag lives in the view model, so a view recreated after rotation does not fetch
        // again.
        if (!viewModel.isInitialLoadingDone) {
            viewModel.isInitialLoadingDone = true
            load()
        }
        return root
    }

    private fun load() {
        val pageSnippet = snippet
        if (pageSnippet != null) {
            viewModel.loadSnippet(pageSnippet.htmlContent)
        } else {
            viewModel.loadPage()
        }
    }

    /** The components of the page's embed tags, each in a container of its own under the HTML. */
    private fun showEmbeds(embeds: List<EmbedComponentInfo>) {
        val layout = embedsLayout ?: return
        layout.removeAllViews()
        for (info in embeds) {
            // A missing component type becomes UNKNOWN, which takes the report branch below; the
            // link name serves as both name and link name.
            val component = ZCComponent(info.zcApplication, info.componentType ?: ZCComponentType.UNKNOWN,
                info.componentLinkName, info.componentLinkName, -1, info.queryParams)
            val tag = ZCPageUtil.getHtmlTagParamsForInlineTags(info.queryParams ?: "", false)
            // Every embed gets PageBaseFragment.viewID plus the root page's next embed index as
            // its container id, so containers in the same page tree do not collide.
            val containerId = ZCPageUtil.getResourceEmbedContainerId(getEmbedViewIndexForRootPage())
            val view = when (component.type) {
                ZCComponentType.FORM -> ZCPageUtil.getViewForEmbedZCForm(mActivity, component, tag, this, true, null, containerId, null, null)
                ZCComponentType.PAGE, ZCComponentType.ZML_PAGE ->
                    ZCPageUtil.getViewForEmbedPage(mActivity, component, tag, -1, containerId, null, true, null, this)
                else -> if (info.recSummaryId != null) {
                    ZCPageUtil.getViewForEmbedRecordSummary(mActivity, component, tag, containerId, null, true, info.recSummaryId, this)
                } else {
                    ZCPageUtil.getViewForEmbedZCView(mActivity, component, tag, -1, containerId, this, null, true, null, null, null, this)
                }
            }
            layout.addView(view)
        }
    }

    /** Loads the URL in the page's iframe of that name. */
    fun loadUrlInIframe(iframeName: String, url: String) {
        // JSONObject.quote turns the name and URL into escaped JavaScript string literals, so a
        // quote inside them cannot break the script. For example, a"b becomes "a\"b". Only the
        // first element with that name changes; with none, the script fails in the page and
        // nothing loads.
        webView?.evaluateJavascript("document.getElementsByName(" + JSONObject.quote(iframeName) + ")[0].src = " +
            JSONObject.quote(url) + ";", null)
    }

    override fun getPageComponent(): ZCComponent? = if (snippet == null) zcComponent else null

    /**
     * Null until the view model exists.
     */
    fun getTargetNamesList(): List<String>? = if (::viewModel.isInitialized) viewModel.iframeNames else null

    override fun interceptBackPressed(): Boolean {
        // Child fragments handle back first; the web view's own history is used only for a full
        // page.
        if (dispatchOnBackPressed()) {
            return true
        }
        val web = webView
        if (snippet == null && web != null && web.canGoBack()) {
            web.goBack()
            return true
        }
        return false
    }

    fun setOpenUrlListInComp(openUrlList: List<ZCOpenUrl>) {
        this.openUrlList = openUrlList
    }

    fun refreshPage() {
        // Loading is marked unfinished and inline fragments are cleared before reloading, so
        // embeds from the previous load do not remain.
        setInitialLoadingFinished(false)
        clearInlineFragments()
        load()
    }

    fun fetchSectionListForOtherAppOpenUrl(valueHolder: OpenUrlValueHolder) {
        viewModel.fetchSectionListForOtherAppOpenUrl(valueHolder, AsyncProperties())
    }

    /** Prints ("print") or saves as PDF ("pdf") the HTML shown. */
    fun doHtmlContentPrint(action: String, printCallback: PrintCallback?) {
        val helper = PrintOrPDFHelper(mActivity, webView)
        helper.setPrintCallback(printCallback)
        // Any action other than "pdf" prints.
        helper.doPrint("pdf" == action)
    }

    override fun onScriptOpenUrlExecuted(openUrlIntent: Intent) {
        refreshPage()
    }

    /** The script open-urls into the page's iframes load once the page has loaded. */
    override fun executePendingOpenUrlAction() {
        // Only iframe open-urls are run here; the list is cleared afterwards so they run once,
        // then child pages run theirs.
        openUrlList?.forEach {
            if (ZCPageUtil.isIframeOpenUrl(it)) {
                ZCPageUtil.findAndLoadUrlInIframe(this, it.openUrlWindowName, it.openUrlValue)
            }
        }
        openUrlList = null
        executePendingOpenUrlsInChildPages()
    }

    override fun addIframeNamesToListForPopupOpenUrl(iframeNamesList: ArrayList<String>) {
        // This page's iframe names are added before those that the base class gathers.
        getTargetNamesList()?.let { iframeNamesList.addAll(it) }
        super.addIframeNamesToListForPopupOpenUrl(iframeNamesList)
    }

    override fun destroyWebViews() {
        // The web view is destroyed and dropped before the base class destroys those of inline
        // pages.
        webView?.destroy()
        webView = null
        super.destroyWebViews()
    }

    override fun getFragmentView(): View? = view

    override fun reloadComponent() {
        refreshPage()
    }

    companion object {
        /**
         * The view of an HTML snippet of a ZML page: a container with an HTML page fragment in
         * it, a child of the ZML page's fragment (of the activity when printing without one). A
         * page made of this one snippet gets the tag "SINGLE_HTML_SNIPPET_FRAGMENT".
         */
        fun getHtmlFragmentForZMLDsp(
            activity: ZCBaseActivity, snippet: PageSnippet, index: Int, zmlPageFragment: ZMLPageFragment?,
            printHelper: InlineFragment.InlineComponentPrintHelper, isSingleSnippet: Boolean
        ): View? {
            val fragment = HTMLPageFragment()
            fragment.snippet = snippet
            fragment.zmlPageFragment = zmlPageFragment
            fragment.zmlHelper = printHelper as? ZMLHelperImpl
            // The snippet belongs to the ZML page's component when there is one.
            fragment.zcComponent = zmlPageFragment?.getPageComponent() ?: ZOHOCreator.getCurrentComponent()
            fragment.setInlineComponentPrintHelper(printHelper)
            // Registered with the parent page before being added, so the parent's page tree
            // includes it.
            zmlPageFragment?.addInlinePage(fragment)
            val container = FrameLayout(activity)
            // Inside a ZML page the root page's embed index sets the id; otherwise the caller's
            // index does.
            container.id = ZCPageUtil.getResourceEmbedContainerId(zmlPageFragment?.getEmbedViewIndexForRootPage() ?: index)
            // A parent that is not yet added cannot give a usable child fragment manager, so the
            // activity's is used.
            val fragmentManager = if (zmlPageFragment != null && zmlPageFragment.isAdded) zmlPageFragment.childFragmentManager
                                  else activity.supportFragmentManager
            val page = (printHelper as? ZMLHelperImpl)?.getZmlPage()
            // Identity (===) check: this snippet must be the very object that makes up the page
            // alone, not just an equal one.
            val isPageSnippet = isSingleSnippet || (page != null && ZMLUtil.getSingleSnippet(page) === snippet)
            val tag = if (isPageSnippet) "SINGLE_HTML_SNIPPET_FRAGMENT" else null
            // Posted so the container is already in the view tree when the transaction needs its
            // id; a destroyed manager skips the add.
            container.post {
                if (!fragmentManager.isDestroyed) {
                    fragmentManager.beginTransaction().add(container.id, fragment, tag).commitAllowingStateLoss()
                }
            }
            return container
        }
    }
}
