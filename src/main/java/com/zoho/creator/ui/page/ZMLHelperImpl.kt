/*
 * Acts as the bridge between a parsed ZML page and the Creator app: it loads and parses the page
 * markup, builds native views or fragments for embedded forms, reports, pages and record
 * summaries, and runs page actions by turning them into URLs or custom-function calls. loadZMLPage
 * must run first, because getZMLPageView and printing dereference the builder and page it stores.
 * Widget web views send requests through handleWidgetJSRequest, which runs them as tracked
 * AsyncTasks that onDestroy cancels. Printing is deferred until every registered inline fragment
 * reports that its initial loading is finished, and then it runs once.
 */
package com.zoho.creator.ui.page

import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.model.GlideUrl
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.page.ZCJSWidgetRequest
import com.zoho.creator.framework.model.components.page.ZCJSWidgetResponse
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorPageUtil
import com.zoho.creator.ui.base.DefaultOpenUrlParser
import com.zoho.creator.ui.base.InlineFragment
import com.zoho.creator.ui.base.OpenUrlUtil
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomWebViewClient
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.zml.android.interfaces.ZMLHelper
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.util.CustomWebChromeClient
import com.zoho.creator.zml.android.util.CustomWebView
import com.zoho.creator.zml.android.util.PrintCallback
import com.zoho.creator.zml.android.util.ZMLException
import com.zoho.creator.zml.android.util.ZMLUtil
import com.zoho.creator.zml.android.ZMLPageBuilder
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements

/**
 * Registered with the activity at construction; the fields below hold the parsed page, the saved
 * print arguments, the running widget tasks and the inline fragments that printing waits for.
 */
class ZMLHelperImpl(private val mActivity: ZCBaseActivity, private val zmlPageComponent: ZCComponent, private val zmlPageFragment: ZMLPageFragment?, isPrintAction: Boolean) : ZMLHelper, InlineFragment.InlineComponentPrintHelper, ZCBaseActivity.ActivityLifecycleListener {
    /**
     * True selects the "print" output and false selects "pdf"; printZMLPage overwrites it so a
     * deferred print reuses the last choice.
     */
    private var isPrintAction = isPrintAction
    /**
     * Source of embed container ids when there is no page fragment; incremented after each use, so
     * ids follow 0, 1, 2 and so on.
     */
    private var embedIndex: Int = 0
    /**
     * Saved so onIntialLoadingFinished can restart a deferred print and post its delayed runnable
     * on this view.
     */
    private var root: View? = null
    private var zmlPage: ZMLPage? = null
    private var progressDialog: ProgressDialog? = null
    private var printCallback: PrintCallback? = null
    private var pageComponentsBuilder: ZMLPageBuilder? = null
    /**
     * Created lazily on the first tracked task; it holds widget requests still in flight so
     * onDestroy can cancel them.
     */
    private var asyncTasks: MutableList<AsyncTask<*, *, *>>? = null
    /**
     * Deferred printing from onIntialLoadingFinished happens only when this is true, as set
     * through setFromPagePrint.
     */
    private var isFromPagePrint = false
    /**
     * Inline fragments registered through onInlineViewAdded; printing waits until every one of
     * them has finished its initial loading.
     */
    private var inlineFragments: MutableList<InlineFragment>? = null
    /**
     * Once set, the flag stays true for this instance, so a print runs at most once per helper.
     */
    private var isPrintStarted = false

    init {
        // Registering here lets the activity deliver onDestroy, which cancels outstanding widget
        // tasks.
        mActivity.addActivityLifecycleListener(this)
    }

    fun getZmlPage(): ZMLPage? {
        return zmlPage
    }

    override fun getGlideRequestManager(): RequestManager? {
        return ZCBaseUtilKt.getGlideRequestManager(mActivity)
    }

    override fun getChromeClientHelper(): CustomWebChromeClient.WebChromeClientHelper? {
        // The page fragment doubles as the chrome-client helper and the lifecycle owner below;
        // both are null when the helper is built without a fragment.
        return zmlPageFragment
    }

    override val lifecycleOwner: LifecycleOwner?
        get() = zmlPageFragment

    override fun executePageAction(action: PageAction) {
        // Action type 200 is ignored outright; the other types are handled by the branches below,
        // and any type not listed falls through with no effect.
        if (action.actionType == 200) {
            return
        }
        val paramsMap = action.getParamsMap()
        val actionType = action.actionType
        val pageLinkName: String
        when (actionType) {
            201 -> {
                // Without a page fragment there is nothing to run the custom function on, so the
                // action is silently skipped.
                if (zmlPageFragment != null) {
                    if (action.isExecuteAfterConfirmation) {
                        var confirmationMessage = action.confirmationMessage
                        // Each blank or null text among the message and the two button labels
                        // falls back to its own default string resource.
                        if (confirmationMessage == null || confirmationMessage.isBlank()) {
                            confirmationMessage = mActivity.getResources().getString(R.string.customfunction_defaultconfirmmsg)
                        }
                        var buttonYes = action.confirmButtonText
                        if (buttonYes == null || buttonYes.isBlank()) {
                            buttonYes = mActivity.getResources().getString(R.string.ui_label_yes)
                        }
                        var buttonNo = action.cancelButtonText
                        if (buttonNo == null || buttonNo.isBlank()) {
                            buttonNo = mActivity.getResources().getString(R.string.ui_label_no)
                        }
                        val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(mActivity, "", confirmationMessage, buttonYes, buttonNo)
                        // The positive button's click listener is replaced so that the dialog is
                        // dismissed first and then the function runs; the negative button keeps
                        // whatever behaviour the dialog utility gives it.
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v ->
                            alertDialog.dismiss()
                            zmlPageFragment.executeCustomFunction(action)
                        }
                    } else {
                        zmlPageFragment.executeCustomFunction(action)
                    }
                }
            }

            202, 203, 205 -> {
                var url = paramsMap.get("zc_url") as String?
                val windowType: String = getWindowTypeFromPageConstant(paramsMap.get("target") as String?)
                // When no explicit zc_url is given, a Creator hash URL is built from the component
                // type. For example, compType "form", componentLinkName "Add_Order" and parameters
                // "a=1" give "/owner/<app path>/#form:Add_Order?a=1".
                if (TextUtils.isEmpty(url)) {
                    val compType = paramsMap.get("compType") as String?
                    val environment = (paramsMap.get("environment") as String?) ?: ""
                    // Only form, report and page are rebuilt; any other compType leaves url empty,
                    // so nothing is opened.
                    if (compType.equals("form", ignoreCase = true) || compType.equals("report", ignoreCase = true) || compType.equals("page", ignoreCase = true)) {
                        val appOwnerName = zmlPageComponent.getAppOwner()
                        var appLinkName = zmlPageComponent.getAppLinkName()
                        var queryParams = paramsMap.get("parameters") as String?
                        val compLinkName = paramsMap.get("componentLinkName") as String?
                        if (paramsMap.get("appLinkName") != null && !(paramsMap.get("appLinkName") as String).isBlank()) {
                            appLinkName = paramsMap.get("appLinkName") as String
                        }
                        url = "/" + appOwnerName + "/" + getAppLinkNameWithEnvironmentPath(appLinkName, environment) + "/#" + compType + ":" + compLinkName
                        if (!TextUtils.isEmpty(queryParams)) {
                            url += "?$queryParams";
                        }
                        // The built URL is written back into the action's params map, so anything
                        // that reads zc_url afterwards sees the resolved value.
                        paramsMap.put("zc_url", url);
                    }
                }
                if (url != null && !url.isBlank()) {
                    ZCBaseUtil.openUrl(url, mActivity, null, windowType, "", 2701, false, null, true, zmlPageFragment, null, false)
                }
            }

            204 -> {
                // The URL arrives URL-encoded and is decoded once before opening; a blank or
                // missing value opens nothing.
                var radioUsernameApi = paramsMap.get("url") as String?
                if (radioUsernameApi != null && !radioUsernameApi.isBlank()) {
                    try {
                        radioUsernameApi = URLDecoder.decode(radioUsernameApi, "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        // the url is opened as it was given
                    } catch (e: IllegalArgumentException) {
                        // the url is opened as it was given
                    }
                    val windowType: String = getWindowTypeFromPageConstant(paramsMap.get("target") as String?)
                    ZCBaseUtil.openUrl(radioUsernameApi, mActivity, null, windowType, "", 2701, false, null, true, zmlPageFragment, null, false)
                }
            }

            207 -> {
                // Despite its name, pageLinkName holds the app link name, which is the explicit
                // one if given and the page's own app otherwise.
                val appLinkName_str = paramsMap.get("appLinkName") as String? ?: ""
                val environment = paramsMap.get("environment") as String? ?: ""
                pageLinkName = if (TextUtils.isEmpty(appLinkName_str)) zmlPageComponent.getAppLinkName() else appLinkName_str
                // A missing result component defaults to "report"; any value other than report or
                // page leaves the appended query empty.
                var resultComponentTypeStr = paramsMap.get("resultComponent") as String?
                if (TextUtils.isEmpty(resultComponentTypeStr)) {
                    resultComponentTypeStr = "report"
                }
                val resultCompLinkName = paramsMap.get("linkName") as String?
                var appendToUrl: String? = ""
                if (resultComponentTypeStr == "report") {
                    // For a report, the query becomes the optional search criteria followed by
                    // "&", and then ZCPageSearchText=<text>; for example
                    // "status=open&ZCPageSearchText=abc".
                    val searchCriteria = paramsMap.get("searchString") as String?
                    if (!TextUtils.isEmpty(searchCriteria)) {
                        appendToUrl += "$searchCriteria&"
                    }
                    appendToUrl += "ZCPageSearchText=" + paramsMap.get("ZCPageSearchText") as String?
                } else if (resultComponentTypeStr == "page") {
                    val pageParams = paramsMap.get("parameters") as String?
                    appendToUrl = (paramsMap.get("ZCPageSearchText") as String?) ?: ""
                    // For a page, each literal "input.search.value" in the parameters is replaced
                    // with the search text. escapeReplacement keeps any "$" or "\" in the text
                    // literal. "q=input.search.value" with text "abc" gives "q=abc", and with no
                    // parameters the query is the text alone.
                    appendToUrl = pageParams?.replace(("input\\.search\\.value").toRegex(), Regex.escapeReplacement(appendToUrl)) ?: appendToUrl
                }
                val searchUrl = "/" + zmlPageComponent.getAppOwner() + "/" + getAppLinkNameWithEnvironmentPath(pageLinkName, environment) + "/#" + resultComponentTypeStr + ":" + resultCompLinkName + "?" + appendToUrl
                val windowType: String = getWindowTypeFromPageConstant(paramsMap.get("target") as String?)
                ZCBaseUtil.openUrl(searchUrl, mActivity, null, windowType, "", 2701, false, null, true, zmlPageFragment, null, false)
            }
        }
    }

    override fun getGalleryImageDownloadURL(url: String): GlideUrl? {
        // Gallery images are resolved through the page component, so the download URL carries
        // whatever auth and host pairing that utility produces.
        return ZCBaseUtilKt.getGlideUrl(ZOHOCreatorPageUtil.getMyLibraryImageSourceDownloadUrlPairForPage(zmlPageComponent, url))
    }

    override fun transformImageUrl(src: String): GlideUrl? {
        // && binds tighter than ||, so the rewrite is tried for a non-blank src that either
        // contains neither API path or lacks "/pageImage". For example, ".../api/v2/x/pageImage/y"
        // matches neither case and is loaded as given.
        if (!src.isBlank() && ((!src.contains("/mobileapi/v2/")) && (!src.contains("/api/v2/")) || !src.contains("/pageImage"))) {
            val newSRCS = ZCPageUtil.getCreatorFileDownloadUrlPair(src, zmlPageComponent.zcApp)
            if (newSRCS != null) {
                return ZCBaseUtilKt.getGlideUrl(newSRCS)
            }
        }
        // Also reached when the rewrite returns null, so the original src is then used unchanged.
        return ZCBaseUtilKt.getGlideUrl(src)
    }

    override fun getHTMLSnippetView(snippet: PageSnippet, index: Int): View? {
        // Each HTML snippet is rendered by an HTML page fragment, with this helper passed in so
        // inline views can register for print tracking.
        return HTMLPageFragment.getHtmlFragmentForZMLDsp(mActivity, snippet, index, zmlPageFragment, this, false)
    }

    override fun getEmbedView(embedData: PageEmbed): View? {
        val applicationDetails = embedData.getAppOwnerName()
        val applicationLinkName = embedData.getAppLinkName()
        val embedQueryParams: String = embedData.getQueryParams()
        val componentLinkName = embedData.getLinkName()
        // Blank owner or app link names in the embed fall back to the hosting page's own
        // application.
        val appOwner: String = if (TextUtils.isEmpty(applicationDetails)) zmlPageComponent.getAppOwner() else applicationDetails
        val embedAppLinkName: String = if (TextUtils.isEmpty(applicationLinkName)) zmlPageComponent.getAppLinkName() else applicationLinkName
        val queryMap = ZCPageUtil.getHtmlTagParamsForInlineTags(embedQueryParams, true)
        var view: View? = null
        // -1 means no custom height; a non-negative dp height is converted to pixels and enforced
        // on the view at the end.
        var contentHeight = -1
        if (embedData.getCustomHeight() >= 0) {
            contentHeight = ZCBaseUtil.dp2px(embedData.getCustomHeight(), mActivity)
        }
        val componentType = embedData.getType()

        // With a page fragment, the container id comes from the fragment's root-page counter, so
        // ids stay unique across nested pages; otherwise this helper's own embedIndex is used.
        val embedViewIdForPage = ZCPageUtil.getResourceEmbedContainerId(if (zmlPageFragment != null) zmlPageFragment.getEmbedViewIndexForRootPage() else embedIndex++)
        val embedApplication = getApplicationForEmbedComponent(appOwner, embedAppLinkName, embedData.getEnvironment())
        if (componentType == "form") {
            val component = ZCComponent(embedApplication, ZCComponentType.FORM, componentLinkName, componentLinkName, -1)
            view = ZCPageUtil.getViewForEmbedZCForm(mActivity, component, queryMap, zmlPageFragment, true, null, embedViewIdForPage, embedData.getElementId(), this)
        } else if ((componentType == "report") || (componentType == "page")) {
            var compType: ZCComponentType
            // A component already known from the current section list is preferred; otherwise a
            // stub is created from the embed type, with -1 passed as its last argument.
            var component: ZCComponent? = ZCBaseUtil.getComponentFromSections(ZOHOCreator.getCurrentSectionList(), appOwner, embedAppLinkName, componentLinkName, true, embedApplication)
            if (component == null) {
                val newComponentType = if (componentType == "page") ZCComponentType.ZML_PAGE else ZCComponentType.REPORT
                component = ZCComponent(embedApplication, newComponentType, componentLinkName, componentLinkName, -1)
            }
            compType = component.type
            // The condition reduces to a page whose resolved type is not UNKNOWN; a page that
            // resolves to UNKNOWN falls to the report branch instead.
            if ((((componentType != "report") && (compType != ZCComponentType.UNKNOWN))) && (componentType == "page")) {
                view = ZCPageUtil.getViewForEmbedPage(mActivity, component, queryMap, contentHeight, embedViewIdForPage, null, true, this, zmlPageFragment)
            } else if ((componentType == "report") || (compType == ZCComponentType.UNKNOWN)) {
                var reportProperties: ReportProperties? = null
                if ((zmlPageFragment != null)) {
                    // Report embeds get auto-scrolling only when the page fragment enables it;
                    // otherwise null properties leave the report defaults in place.
                    if (zmlPageFragment.isAutoScrollingEnabledForEmbedReport) {
                        reportProperties = ReportProperties()
                        reportProperties.setAutoScrollingEnabled(true)
                    }
                }
                view = ZCPageUtil.getViewForEmbedZCView(mActivity, component, queryMap, contentHeight, embedViewIdForPage, zmlPageFragment, null, true, this, reportProperties, embedData.getElementId(), zmlPageFragment)
                // Reports get a minimum height of 70% of the device's larger width, which a custom
                // height later overrides.
                view!!.setMinimumHeight((ZCBaseUtil.getDeviceLargeWidth(mActivity) * 0.7f).toInt())
            }
        } else if (componentType == "record_summary") {
            val component = ZCComponent(embedApplication, ZCComponentType.REPORT, componentLinkName, componentLinkName, -1)
            val recLinkId: String? = embedData.getRecLinkId()
            view = ZCPageUtil.getViewForEmbedRecordSummary(mActivity, component, queryMap, embedViewIdForPage, null, true, recLinkId, zmlPageFragment)
            // Record summaries get a 300dp minimum height, which a custom height later overrides.
            view!!.setMinimumHeight(ZCBaseUtil.dp2px(300, mActivity))
        }
        // A custom height sets both the minimum height and the layout height. When the view has no
        // layout params yet, new MATCH_PARENT by WRAP_CONTENT params are attached and their height
        // is then replaced as well.
        if ((view != null) && (contentHeight >= 0)) {
            view.setMinimumHeight(contentHeight)
            var params = view.getLayoutParams()
            if (params == null) {
                view.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also({ params = it }))
            }
            params!!.height = contentHeight
        }
        return view
    }

    override fun getEmbedView(embedUrl: String, index: Int, customHeight: Int): View? {
        var view: View? = null
        val pageEmbed: PageEmbed? = getEmbedModelFromURL(embedUrl)
        // URLs that cannot be turned into an embed model yield no view; otherwise the given height
        // is forced as a custom height.
        if (pageEmbed != null) {
            pageEmbed.setHeightType("custom")
            pageEmbed.setCustomHeight(customHeight)
            view = getEmbedView(pageEmbed)
        }
        return view
    }

    fun getEmbedModelFromURL(embedUrl: String): PageEmbed? {
        // Returns null for a blank URL, for URLs that are not Creator URLs, and for URLs missing
        // the component, app or owner names.
        if (embedUrl.isBlank()) {
            return null
        }
        var embedModel: PageEmbed? = null
        val urlLinkBean: OpenUrlUtil.OpenUrlInfo? = DefaultOpenUrlParser().parseIfCreatorUrl(embedUrl, "", zmlPageComponent.zcApp)
        if (urlLinkBean != null && !urlLinkBean.componentLinkName.isNullOrBlank() && !urlLinkBean.appLinkName.isBlank() && !urlLinkBean.appOwnerName.isBlank()) {
            var queryParams: String? = urlLinkBean.queryString
            var recLinkId: String? = null
            val componentAction = urlLinkBean.componentAction
            // A record-edit URL keeps this "form" default, so it embeds the form.
            var embedType: String? = "form"
            if (componentAction == OpenUrlUtil.ComponentAction.RECORD_SUMMARY) {
                embedType = "record_summary"
                // For a record summary the query string is the record link id, not query
                // parameters.
                recLinkId = queryParams
                queryParams = null
            } else if (!urlLinkBean.isRecordEditUrl) {
                // only embeds opened by component name (3) or link name (2) are supported
                if ((urlLinkBean.componentLoadingType == 3) || (urlLinkBean.componentLoadingType == 2)) {
                    when (urlLinkBean.componentType) {
                        ZCComponentType.FORM -> embedType = "form"
                        ZCComponentType.REPORT, ZCComponentType.UNKNOWN -> embedType = "report"
                        ZCComponentType.PAGE, ZCComponentType.ZML_PAGE -> embedType = "page"
                        else -> embedType = null
                    }
                } else {
                    embedType = null
                }
            }
            // A null type from an unsupported component type or loading type produces no model.
            if (!embedType.isNullOrBlank()) {
                embedModel = PageEmbed(urlLinkBean.appOwnerName, urlLinkBean.appLinkName, urlLinkBean.componentLinkName, embedType, queryParams ?: "", recLinkId ?: "")
                // The parsed environment enum is turned back into its string form, so getEmbedView
                // can resolve the embed's application in that environment.
                embedModel.setEnvironment(ZCPageUtil.getEnvironmentString(urlLinkBean.environment))
            }
        }
        return embedModel
    }

    override fun refreshEmbedView(elementId: String) {
        if (TextUtils.isEmpty(elementId)) {
            return
        }
        // Refreshing needs the fragment's child fragment manager, so it is skipped when the
        // fragment is missing or detached.
        if ((zmlPageFragment == null) || (!zmlPageFragment.isAdded)) {
            return
        }
        val fm = zmlPageFragment.getChildFragmentManager()
        // Embedded fragments are looked up by element id as their tag; a tag with no fragment, or
        // no registered report helper, makes this a no-op.
        val fragmentByTag = fm.findFragmentByTag(elementId)
        val reportModuleUIHelper: ReportModuleUIHelper? = ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java)
        if ((fragmentByTag != null) && (reportModuleUIHelper != null)) {
            reportModuleUIHelper.refreshReportOnRelatedElementChangeInPage(fragmentByTag)
        }
    }

    override fun handleWidgetJSRequest(webView: CustomWebView, url: String): Boolean {
        // Returns true when the URL parses as a widget request, meaning it has been consumed, and
        // false so the caller can handle the URL normally.
        val jsWidgetRequest = ZCJSWidgetRequest.getInstance(url)
        if (jsWidgetRequest != null) {
            if (("upload" == jsWidgetRequest.operationType)) {
                val fileRequestObjectId = jsWidgetRequest.requestId
                // For uploads, the file is first read from the page by request id; the request
                // runs only after the page returns a non-null result, so a null result drops the
                // request.
                webView.evaluateJS("getFileFromRequest(" + JSONObject.quote(fileRequestObjectId) + ")", object : CustomWebView.JSEvaluationListener {
                    override fun onJSEvaluationFinished(result: String?) {
                        if (result != null) {
                            jsWidgetRequest.fileData = result
                            executeJSWidgetRequest(webView, jsWidgetRequest)
                        }
                    }
                })
            } else {
                executeJSWidgetRequest(webView, jsWidgetRequest)
            }
            return true
        } else {
            return false
        }
    }

    private fun executeJSWidgetRequest(webView: WebView, jsWidgetRequest: ZCJSWidgetRequest) {
        // The task is tracked as soon as it starts, so onDestroy can cancel it, and is untracked
        // when its callback fires.
        onAsyncTaskStarted(JSWidgetRequestTask.getResponseForJSWidgetRequest(zmlPageComponent, jsWidgetRequest, object : JSWidgetRequestTask.JSWidgetRequestCallback {
            override fun onRequestCompleted(task: JSWidgetRequestTask, response: ZCJSWidgetResponse) {
                onAsyncTaskCompleted(task)
                val jsMethod: String
                if ("download" == jsWidgetRequest.operationType) {
                    // Download requests answer through responseForDownloadRequest and all others
                    // through responseForRequest. Each call gets the quoted request id, the
                    // response body and the error description as JS string literals.
                    jsMethod = "javascript:responseForDownloadRequest(" + JSONObject.quote(jsWidgetRequest.requestId) + "," + JSONObject.quote(response.widgetResponse) + "," + JSONObject.quote(response.getErrorDescription(true)) + ")"
                } else {
                    jsMethod = "javascript:responseForRequest(" + JSONObject.quote(jsWidgetRequest.requestId) + "," + JSONObject.quote(response.widgetResponse) + "," + JSONObject.quote(response.getErrorDescription(true)) + ")"
                }
                // evaluateJavascript exists from API 19; older releases run the same javascript:
                // URL through loadUrl.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(jsMethod, null)
                } else {
                    webView.loadUrl(jsMethod)
                }
            }
        }))
    }

    override fun doChangesAndLoadRichTextData(webView: CustomWebView, data: String): Boolean {
        webView.setWebViewClient(ZCCustomWebViewClient(zmlPageComponent.zcApp))
        webView.getSettings().setJavaScriptEnabled(true)
        // The interface is exposed to page script as ZCAndroid and requires a page fragment, since
        // the fragment is force-unwrapped.
        webView.addJavascriptInterface(JavaScriptInterface(mActivity, zmlPageFragment!!), "ZCAndroid")
        val parsedData: Document = Jsoup.parse(data)
        val links: Elements = parsedData.select("a,area")
        // Each anchor and image-map area loses its href, and a click instead passes the quoted
        // original href to ZCAndroid.openURL, so link taps are routed through the native
        // interface.
        for (link in links) {
            val href: String = link.attr("href")
            link.attr("href", "javascript:void();")
            link.attr("onclick", "ZCAndroid.openURL(" + JSONObject.quote(href) + ")")
        }
        // Loading with the live Creator URL as the base lets relative links and resources in the
        // rich text resolve against that host.
        webView.loadDataWithBaseURL(ZCPageUtil.getCreatorLiveUrl(), parsedData.toString(), "text/html", "utf-8", "")
        return true
    }

    override fun onDestroy() {
        if (asyncTasks != null) {
            for (task in asyncTasks!!) {
                // Tasks are cancelled with interruption and the list is cleared, so callbacks of
                // cancelled tasks find nothing to remove.
                task.cancel(true)
            }
            asyncTasks!!.clear()
        }
    }

    /**
     * A null task is ignored, so a request utility that returns no task adds nothing to the
     * tracked list.
     */
    private fun onAsyncTaskStarted(task: AsyncTask<*, *, *>?) {
        if (task == null) {
            return
        }
        if (asyncTasks == null) {
            asyncTasks = ArrayList<AsyncTask<*, *, *>>(1)
        }
        asyncTasks!!.add(task)
    }

    private fun onAsyncTaskCompleted(task: AsyncTask<*, *, *>) {
        if (asyncTasks != null) {
            asyncTasks!!.remove(task)
        }
    }

    /**
     * Mirrors getEmbedView but returns fragments for the caller to attach, with no container id
     * and no height applied here; unknown embed types return null.
     */
    fun getEmbedFragment(embedData: PageEmbed): Fragment? {
        val applicationDetails = embedData.getAppOwnerName()
        val applicationLinkName = embedData.getAppLinkName()
        val embedQueryParams: String = embedData.getQueryParams()
        val componentLinkName = embedData.getLinkName()
        val appOwner: String = if (TextUtils.isEmpty(applicationDetails)) zmlPageComponent.getAppOwner() else applicationDetails
        val embedAppLinkName: String = if (TextUtils.isEmpty(applicationLinkName)) zmlPageComponent.getAppLinkName() else applicationLinkName
        var viewFragment: Fragment? = null
        val queryMap = ZCPageUtil.getHtmlTagParamsForInlineTags(embedQueryParams, true)
        var contentHeight = -1
        if (embedData.getCustomHeight() >= 0) {
            contentHeight = ZCBaseUtil.dp2px(embedData.getCustomHeight(), mActivity)
        }
        val componentType = embedData.getType()
        val embedApplication = getApplicationForEmbedComponent(appOwner, embedAppLinkName, embedData.getEnvironment())
        if (componentType == "form") {
            val component = ZCComponent(embedApplication, ZCComponentType.FORM, componentLinkName, componentLinkName, -1)
            viewFragment = ZCPageUtil.getFragmentForEmbedZCForm(component, queryMap, zmlPageFragment, true, this)
        } else if ((componentType == "report") || (componentType == "page")) {
            var component: ZCComponent? = ZCBaseUtil.getComponentFromSections(ZOHOCreator.getCurrentSectionList(), appOwner, embedAppLinkName, componentLinkName, true, embedApplication)
            var compType: ZCComponentType
            if (component == null) {
                val newComponentType = if (componentType == "page") ZCComponentType.ZML_PAGE else ZCComponentType.REPORT
                component = ZCComponent(embedApplication, newComponentType, componentLinkName, componentLinkName, -1)
            }
            compType = component.type
            // The report check comes first here, so a page resolving to UNKNOWN is shown as a
            // report, which is the same outcome getEmbedView reaches.
            if ((componentType == "report") || (compType == ZCComponentType.UNKNOWN)) {
                var reportProperties: ReportProperties? = null
                if ((zmlPageFragment != null)) {
                    if (zmlPageFragment.isAutoScrollingEnabledForEmbedReport) {
                        reportProperties = ReportProperties()
                        reportProperties.setAutoScrollingEnabled(true)
                    }
                }
                viewFragment = ZCPageUtil.getFragmentForEmbedZCView(component, queryMap, contentHeight, zmlPageFragment, true, this, reportProperties)
            } else if (componentType == "page") {
                viewFragment = ZCPageUtil.getFragmentForEmbedPage(component, queryMap, contentHeight, true, this, zmlPageFragment)
            }
        } else if (componentType == "record_summary") {
            val component = ZCComponent(embedApplication, ZCComponentType.REPORT, componentLinkName, componentLinkName, -1)
            val recLinkId: String? = embedData.getRecLinkId()
            viewFragment = ZCPageUtil.getFragmentForEmbedRecordSummary(component, queryMap, true, recLinkId)
        }
        return viewFragment
    }

    private fun getApplicationForEmbedComponent(appOwner: String?, embedAppLinkName: String?, embedEnvironment: String?): ZCApplication? {
        // A null environment string is passed on as empty text before it is mapped to the
        // environment enum.
        return ZCPageUtil.getApplicationForEmbedComponent(zmlPageComponent, appOwner, embedAppLinkName, OpenUrlUtil.getEnvironmentEnumFromStringInUrl(embedEnvironment ?: ""))
    }

    private fun getAppLinkNameWithEnvironmentPath(_appLinkName: String?, envString: String?): String? {
        // Produces the app link name with the environment path segment that the page action URLs
        // insert after the owner.
        return ZCPageUtil.getAppLinkNameWithEnvironmentPath(_appLinkName, ZCPageUtil.getEnvironmentEnum(envString))
    }

    @Throws(ZCException::class, CloneNotSupportedException::class)
    fun loadZMLPage() {
        // Fetches the page's ZML markup; the builder is stored before parsing because
        // getZMLPageView and printing reuse it.
        val zmlString: String = ZOHOCreatorPageUtil.getZMLStringForPage(zmlPageComponent, false)
        val builder = ZMLPageBuilder(mActivity)
        pageComponentsBuilder = builder
        builder.setZMLHelper(this)
        try {
            zmlPage = pageComponentsBuilder!!.getZMLPage(zmlString)
        } catch (e: ZMLException) {
            // Parse failures surface as a ZCException with code 2, a localized generic message and
            // the parser detail.
            throw ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), 2, "\nUnable to parse ZML response\n ${e.getExceptionMessage()}")
        }
        val externalDataElementIds: List<String> = zmlPage!!.getExternalDataElementIds()
        // Elements backed by external data get their display values in one extra fetch by id,
        // which the builder then merges into the parsed page; with no such ids no fetch is made.
        if (!externalDataElementIds.isEmpty()) {
            val elements = zmlPage!!.getExternalDataElements()
            val displayValues = ZOHOCreatorPageUtil.getDisplayDataForPage(zmlPageComponent, externalDataElementIds)
            pageComponentsBuilder!!.parseAndSetExternalData(elements, displayValues)
        }
    }

    fun getZMLPageView(activity: ZCBaseActivity, zmlPage: ZMLPage?): View {
        // A null page renders as an empty View, but a non-null page requires loadZMLPage to have
        // created the builder.
        return if (zmlPage == null) View(activity) else pageComponentsBuilder!!.getPageView(zmlPage)
    }

    fun printZMLPage(root: View, callback: PrintCallback?, progressDialog: ProgressDialog?, isPrintAction: Boolean) {
        // The arguments are kept so a print blocked by unfinished inline fragments can be replayed
        // later from onIntialLoadingFinished.
        this.root = root
        this.printCallback = callback
        this.progressDialog = progressDialog
        this.isPrintAction = isPrintAction
        printZMLPage(root, callback, progressDialog, false, isPrintAction)
    }

    private fun printZMLPage(root: View, callback: PrintCallback?, progressDialog: ProgressDialog?, isFromSingleSnippet: Boolean, isPrintAction: Boolean) {
        // The print is skipped when one has already run, and deferred when any registered inline
        // fragment is still loading.
        if (isPrintStarted) {
            return
        }
        if ((inlineFragments != null) && (!inlineFragments!!.isEmpty()) && (!isInlineFragmentsLoaded())) {
            return
        }
        isPrintStarted = true
        try {
            ZOHOCreator.addJAnalyticsEvent(10007)
            // A page made of a single HTML snippet is printed by that snippet's fragment, if one
            // is registered under the single-snippet tag; all other pages print the root ZML
            // layout through the builder.
            val snippet: PageSnippet? = ZMLUtil.getSingleSnippet(zmlPage!!)
            if (snippet != null && mActivity.getSupportFragmentManager().findFragmentByTag("SINGLE_HTML_SNIPPET_FRAGMENT") is HTMLPageFragment) {
                val fragment = mActivity.getSupportFragmentManager().findFragmentByTag("SINGLE_HTML_SNIPPET_FRAGMENT") as HTMLPageFragment
                fragment.doHtmlContentPrint(if (isPrintAction) "print" else "pdf", callback)
            } else {
                val layout = root.findViewWithTag<View>(ZMLUtil.ZML_ROOT_LAYOUT_TAG)
                // Passes the not-supported message that matches print or PDF, for the builder to
                // use when the output cannot be produced.
                val messageId: Int = if (isPrintAction) R.string.permissions_errormessage_printnotsupported else R.string.permissions_errormessage_pdfnotsupported
                pageComponentsBuilder!!.printPage(mActivity.getPrimaryBaseContext(), layout, callback, mActivity.getString(messageId), zmlPageComponent.getComponentName())
            }
            // The dismissal follows the print calls, so it is reached only when they did not
            // throw.
            if (progressDialog != null) {
                progressDialog.dismiss()
            }
        } catch (e: ZMLException) {
            // printing is abandoned when the page cannot be printed
        }
    }

    override fun onInlineViewAdded(inlineFragment: InlineFragment) {
        if (inlineFragments == null) {
            inlineFragments = ArrayList<InlineFragment>()
        }
        inlineFragments!!.add(inlineFragment)
    }

    override fun onInlineFragmentDestroyed(inlineFragment: InlineFragment) {
        // Removing a destroyed fragment can leave all remaining fragments loaded, so the deferred
        // print is re-checked.
        if (inlineFragments != null && inlineFragments!!.contains(inlineFragment)) {
            inlineFragments!!.remove(inlineFragment)
            onIntialLoadingFinished()
        }
    }

    override fun onIntialLoadingFinished() {
        // Only a page print that was requested, not yet started and waiting on inline fragments is
        // resumed here.
        if (isPrintStarted) {
            return
        }
        if (!isFromPagePrint) {
            return
        }
        if (inlineFragments == null) {
            return
        }
        if (isInlineFragmentsLoaded() && root != null) {
            val runnable = Runnable {
                printZMLPage(root!!, printCallback, progressDialog, isPrintAction)
            }
            // Waits one second per inline fragment, capped at five seconds; for example 3
            // fragments wait 3000 ms and 8 fragments wait 5000 ms.
            val delay = 5000.coerceAtMost((if (inlineFragments != null) inlineFragments!!.size else 0) * 1000)
            root!!.postDelayed(runnable, delay.toLong())
        }
    }

    /**
     * Returns true when there are no registered fragments, and otherwise stops at the first
     * fragment whose initial loading is unfinished.
     */
    private fun isInlineFragmentsLoaded(): Boolean {
        var result = true
        if (inlineFragments != null) {
            val size = inlineFragments!!.size
            var index = 0
            while (index < size) {
                val fragment = inlineFragments!!.get(index)
                if (!fragment.isInitialLoadingFinished) {
                    result = false
                    break
                }
                index++
            }
        }
        return result
    }

    fun setFromPagePrint(fromPagePrint: Boolean) {
        this.isFromPagePrint = fromPagePrint
    }

    companion object {
        /**
         * Maps page target values to openUrl window types; an empty, null or unrecognised value
         * gives "Same window".
         */
        private fun getWindowTypeFromPageConstant(`val`: String?): String {
            var windowType = "Same window"
            if (TextUtils.isEmpty(`val`)) {
                return windowType
            }
            when (`val`) {
                "popup" -> windowType = "Popup window"
                "new-window" -> windowType = "New window"
                "same-window" -> windowType = "Same window"
            }
            return windowType
        }
    }
}
