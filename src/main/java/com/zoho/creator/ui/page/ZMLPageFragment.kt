/*
 * Builds a ZML page into a bare FrameLayout and rebuilds it on demand. onCreateView settles the
 * component (an embedded one set earlier, else the current one) and makes the root, then
 * onViewCreated calls refresh, which loads on the IO dispatcher and builds on the main thread. A
 * successful refresh sets pageView and zmlHelper, which executeCustomFunction needs; until then it
 * does nothing. Script open-urls and reloadComponent both rebuild through refresh, while iframe
 * open-urls wait in openUrlList until executePendingOpenUrlAction.
 */
package com.zoho.creator.ui.page

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorPageUtil
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.OpenUrlValueHolder
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.page.viewmodel.PageBaseViewModel
import com.zoho.creator.zml.android.ZMLPageBuilder
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.util.ZMLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows a ZML page: ZMLHelperImpl fetches and parses its ZML (with its external data) and builds
 * its view. A button that runs a function of the page (action 201) posts it to the server, shows
 * the function's message, and then builds again the elements that the action names from the
 * server's updated ZML for them.
 */
class ZMLPageFragment : PageBaseFragment() {
    /**
     * Null until setEmbedComponent or onCreateView fills it; while null, refresh and
     * executeCustomFunction return at once.
     */
    private var zcComponent: ZCComponent? = null
    /**
     * Replaced by each refresh, so a function action always works with the helper of the latest
     * load.
     */
    private var zmlHelper: ZMLHelperImpl? = null
    private var rootLayout: FrameLayout? = null
    /**
     * Set only after a load that succeeds; a failed load leaves it as it was.
     */
    private var pageView: View? = null
    /**
     * Held until executePendingOpenUrlAction runs them and clears the list.
     */
    private var openUrlList: List<ZCOpenUrl>? = null
    var isAutoScrollingEnabledForEmbedReport = false

    /** The page shown when embedded in another page (else the current component). */
    fun setEmbedComponent(component: ZCComponent) {
        zcComponent = component
    }

    override fun getPageComponent(): ZCComponent? = zcComponent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // An embedded component must therefore be set before the view is created, or the current
        // component is used.
        if (zcComponent == null) {
            zcComponent = ZOHOCreator.getCurrentComponent()
        }
        val root = FrameLayout(mActivity)
        rootLayout = root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh()
    }

    /** Fetches the page again and builds its view. */
    fun refresh() {
        val component = zcComponent ?: return
        // Before onCreateView has made the root there is nothing to build into, so refresh does
        // nothing.
        val root = rootLayout ?: return
        // Loading counts as unfinished until the new view is in place.
        setInitialLoadingFinished(false)
        clearInlineFragments()
        clearZCViewInterfaces()
        val helper = ZMLHelperImpl(mActivity, component, this, false)
        zmlHelper = helper
        viewLifecycleOwner.lifecycleScope.launch {
            // Only a ZCException becomes the shown error; any other exception is not caught here.
            val error = withContext(Dispatchers.IO) {
                try {
                    helper.loadZMLPage()
                    null
                } catch (e: ZCException) {
                    e
                }
            }
            // No view means there is nothing left to draw into, so the result is dropped.
            if (view == null) {
                return@launch
            }
            root.removeAllViews()
            if (error != null) {
                // A failed load shows only its message in place of the page.
                root.addView(TextView(mActivity).apply { text = error.message })
                return@launch
            }
            resetEmbedViewIndex()
            val view = helper.getZMLPageView(mActivity, helper.getZmlPage())
            pageView = view
            root.addView(view)
            askLocationIfNeeded(true)
            // Loading counts as finished only when the embedded pages report that they are
            // finished too.
            setInitialLoadingFinished(isInitialLoadingFinishedInEmbedPages())
            ZCPageDelegate.pageEventListeners.forEach { it.onPageLoaded(mActivity, component) }
        }
    }

    /**
     * Runs the page's function of a button: its parameters "functionName" and "arguments" go to
     * the server with the button's id; then the related elements are fetched and built again.
     */
    fun executeCustomFunction(action: PageAction) {
        val component = zcComponent ?: return
        val page = pageView ?: return
        val helper = zmlHelper ?: return
        // Each action gets a fresh builder, bound to the current helper, so its pre and post steps
        // share one state.
        val builder = ZMLPageBuilder(mActivity)
        builder.setZMLHelper(helper)
        val related = action.relatedElements
        // Runs on the main thread before any request is made.
        builder.doPreActionsForRelatedElementRefresh(page, related)
        viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    val response = ZOHOCreatorPageUtil.executePageFunction(component, action.elementId,
                        action.getParamsMap()["functionName"] as String?, action.getParamsMap()["arguments"] as String?)
                    // With no related elements the second request is skipped and updatedZml stays
                    // null.
                    val updatedZml = if (related.isEmpty()) null
                                     else ZOHOCreatorPageUtil.getUpdatedZMLForElements(component, related.map { it.elementId }.toTypedArray())
                    Result.success(Pair(response.message, updatedZml))
                } catch (e: ZCException) {
                    Result.failure(e)
                }
            }
            if (view == null) {
                return@launch
            }
            result.onSuccess { (message, updatedZml) ->
                if (!message.isNullOrEmpty()) {
                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show()
                }
                // When the updated ZML fails to parse, or there is none, the helper's current page
                // is used instead, so the related elements are rebuilt from the page that is
                // already loaded.
                val updatedPage = try {
                    updatedZml?.let { builder.getZMLPage(it) }
                } catch (e: ZMLException) {
                    null
                }
                builder.doPostActionsForRelatedElementRefresh(updatedPage ?: helper.getZmlPage()!!, page, related, true)
            }.onFailure { error ->
                builder.doPostActionsForRelatedElementRefresh(null, page, related, false)
                Toast.makeText(mActivity, error.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /** A link of a rich text of the page. */
    fun openUrlFromPage(url: String) {
        ZCBaseUtil.openUrl(url, mActivity, null, "Same window", "", 2701, false, null, true, this, null, false)
    }

    override fun interceptBackPressed(): Boolean = dispatchOnBackPressed()

    fun setOpenUrlListInComp(openUrlList: List<ZCOpenUrl>) {
        this.openUrlList = openUrlList
    }

    fun fetchSectionListForOtherAppOpenUrl(valueHolder: OpenUrlValueHolder) {
        // The view model is scoped to this fragment, so repeated calls reuse the same instance.
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(mActivity.application))
            .get(PageBaseViewModel::class.java).fetchSectionListForOtherAppOpenUrl(valueHolder, AsyncProperties())
    }

    override fun onScriptOpenUrlExecuted(openUrlIntent: Intent) {
        // After a script open-url, the whole page is loaded and built again.
        refresh()
    }

    /** The script open-urls into iframes of the page's HTML snippets load once the page has loaded. */
    override fun executePendingOpenUrlAction() {
        openUrlList?.forEach {
            if (ZCPageUtil.isIframeOpenUrl(it)) {
                ZCPageUtil.findAndLoadUrlInIframe(this, it.openUrlWindowName, it.openUrlValue)
            }
        }
        // Clearing the list stops a second call from loading the same iframes again; child pages
        // then run their own pending open-urls.
        openUrlList = null
        executePendingOpenUrlsInChildPages()
    }

    override fun getFragmentView(): View? = view

    override fun reloadComponent() {
        refresh()
    }
}
