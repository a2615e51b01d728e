package com.zoho.creator.ui.page

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.page.ZCHtmlTag
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZCURLNew
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.InlineFragment
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCFragment
import java.io.File

/**
 * Helpers of the page module: the embedded components of a page (a container view of their own
 * with the component's fragment in it: a page is a page fragment, a form or report the fragment
 * of its module, found by name), iframes of HTML pages, environments in URLs, and the server's
 * URLs for a page.
 */
object ZCPageUtil {

    /** The classes of the form and report modules that show an embedded component. */
    private const val FORM_FRAGMENT = "com.zoho.creator.ui.form.FormFragment"
    private const val REPORT_FRAGMENT = "com.zoho.creator.ui.report.base.ReportFragment"

    /** Keys of the arguments of an embedded form or report fragment. */
    const val EMBED_APP_OWNER = ZCFragment.EMBED_APP_OWNER
    const val EMBED_APP_LINK_NAME = ZCFragment.EMBED_APP_LINK_NAME
    const val EMBED_COMPONENT_LINK_NAME = ZCFragment.EMBED_COMPONENT_LINK_NAME
    const val EMBED_QUERY_STRING = ZCFragment.EMBED_QUERY_STRING
    const val EMBED_RECORD_ID = "ZC_EMBED_RECORD_ID"
    const val EMBED_HEIGHT = "ZC_EMBED_HEIGHT"

    fun getCreatorLiveUrl(): String = ZCURL.getCreatorServerURL()

    /** The page shown in the activity (its fragment place, or the first page fragment there is). */
    fun getPageFragment(activity: AppCompatActivity): Fragment? {
        val fragmentManager = activity.supportFragmentManager
        val placed = fragmentManager.findFragmentById(R.id.fragment_place)
        if (placed is PageBaseFragment) {
            return placed
        }
        return fragmentManager.fragments.firstOrNull { it is PageBaseFragment }
    }

    fun isIframeOpenUrl(openUrl: ZCOpenUrl): Boolean =
        "iframe".equals(openUrl.openUrlWindowType, true) && !openUrl.openUrlWindowName.isNullOrEmpty()

    fun isPageHasIframe(fragment: Fragment, iframeName: String?): Boolean {
        val page = fragment as? PageBaseFragment ?: return false
        if (iframeName.isNullOrEmpty()) return false
        val root = page.getRootPage(page) ?: return false
        return root.getTargetIframeContainer(root, iframeName) != null
    }

    /** Loads the URL in the iframe of that name in the fragment's page tree; false when there is none. */
    fun findAndLoadUrlInIframe(fragment: Fragment?, iframeName: String?, url: String?): Boolean {
        val page = fragment as? PageBaseFragment ?: return false
        if (iframeName.isNullOrEmpty() || url.isNullOrEmpty()) return false
        val root = page.getRootPage(page) ?: return false
        val target = root.getTargetIframeContainer(root, iframeName) ?: return false
        target.loadUrlInIframe(iframeName, url)
        return true
    }

    fun deleteCapturedMediaFilesInWebView(context: Context) {
        File(ZCBaseUtilKt.getMediaCapturePathForWebview(context)).listFiles()?.forEach { it.delete() }
    }

    /** The query string of an embed ("a=1&b=2") as the tag that the embedded component gets. */
    fun getHtmlTagParamsForInlineTags(queryParams: String, isZMLInline: Boolean): ZCHtmlTag {
        val tag = ZCHtmlTag()
        tag.queryString = queryParams
        return tag
    }

    fun getResourceEmbedContainerId(index: Int): Int = PageBaseFragment.viewID + index

    fun getEnvironmentEnum(environment: String?): ZCEnvironment = when (environment?.lowercase()) {
        "development" -> ZCEnvironment.DEVELOPMENT
        "stage" -> ZCEnvironment.STAGE
        else -> ZCEnvironment.PRODUCTION
    }

    fun getEnvironmentString(environment: ZCEnvironment): String = environment.name.lowercase()

    /** "environment/development/app" for an application's development copy, "app" in production. */
    fun getAppLinkNameWithEnvironmentPath(appLinkName: String?, environment: ZCEnvironment): String =
        if (environment == ZCEnvironment.PRODUCTION) "$appLinkName"
        else "environment/${getEnvironmentString(environment)}/$appLinkName"

    /** The page's own application when the embed names it (or none), else that application. */
    fun getApplicationForEmbedComponent(
        pageComponent: ZCComponent, appOwner: String?, appLinkName: String?, environment: ZCEnvironment
    ): ZCApplication {
        val pageApp = pageComponent.zcApp
        if ((appOwner.isNullOrEmpty() || appOwner == pageComponent.appOwner) &&
            (appLinkName.isNullOrEmpty() || appLinkName == pageComponent.appLinkName) &&
            environment == pageApp.currentEnvironment
        ) {
            return pageApp
        }
        val owner = appOwner?.takeUnless { it.isEmpty() } ?: pageComponent.appOwner
        val linkName = appLinkName?.takeUnless { it.isEmpty() } ?: pageComponent.appLinkName
        val app = ZCApplication(owner, linkName, linkName, false, null)
        app.currentEnvironment = environment
        return app
    }

    /** A server path ("/...") or a URL of the server, with the application's headers; null for other hosts. */
    fun getCreatorFileDownloadUrlPair(src: String, zcApp: ZCApplication?): URLPair? {
        val url = when {
            src.startsWith("/") -> getCreatorLiveUrl() + src
            ZOHOCreator.isCreatorLiveUrl(src) -> src
            else -> return null
        }
        return URLPair(url, null, null, zcApp?.let { ZCURLNew.getDefaultHeaders(it) })
    }

    fun getFragmentForEmbedPage(
        zcComponent: ZCComponent, tag: ZCHtmlTag?, height: Int, isDupComp: Boolean,
        printHelper: InlineFragment.InlineComponentPrintHelper?, parentFragment: InlineFragment?
    ): Fragment {
        val component = embedComponent(zcComponent, tag)
        val fragment: PageBaseFragment =
            if (component.type == ZCComponentType.PAGE) HTMLPageFragment().also { it.setEmbedComponent(component) }
            else ZMLPageFragment().also { it.setEmbedComponent(component) }
        fragment.setInlineComponentPrintHelper(printHelper)
        (parentFragment as? PageBaseFragment)?.addInlinePage(fragment)
        return fragment
    }

    fun getFragmentForEmbedZCForm(
        zcComponent: ZCComponent, tag: ZCHtmlTag?, parentFragment: PageBaseFragment?, isDupComp: Boolean,
        printHelper: InlineFragment.InlineComponentPrintHelper?
    ): Fragment? = moduleFragment(FORM_FRAGMENT, zcComponent, tag, -1, null, printHelper, parentFragment)

    fun getFragmentForEmbedZCView(
        zcComponent: ZCComponent, tag: ZCHtmlTag?, height: Int, parentFragment: PageBaseFragment?, isDupComp: Boolean,
        printHelper: InlineFragment.InlineComponentPrintHelper?, reportProperties: ReportProperties?
    ): Fragment? = moduleFragment(REPORT_FRAGMENT, zcComponent, tag, height, null, printHelper, parentFragment)

    fun getFragmentForEmbedRecordSummary(
        zcComponent: ZCComponent, tag: ZCHtmlTag?, isDupComp: Boolean, recordId: String?
    ): Fragment? = moduleFragment(REPORT_FRAGMENT, zcComponent, tag, -1, recordId, null, null)

    fun getViewForEmbedZCForm(
        activity: ZCBaseActivity, zcComponent: ZCComponent, tag: ZCHtmlTag?, parentFragment: PageBaseFragment?,
        isDupComp: Boolean, callback: Any?, containerId: Int, elementId: String?,
        printHelper: InlineFragment.InlineComponentPrintHelper?
    ): View = embedContainer(activity, containerId, parentFragment, elementId,
        getFragmentForEmbedZCForm(zcComponent, tag, parentFragment, isDupComp, printHelper))

    fun getViewForEmbedPage(
        activity: ZCBaseActivity, zcComponent: ZCComponent, tag: ZCHtmlTag?, height: Int, containerId: Int,
        callback: Any?, isDupComp: Boolean, printHelper: InlineFragment.InlineComponentPrintHelper?,
        parentFragment: PageBaseFragment?
    ): View = embedContainer(activity, containerId, parentFragment, null,
        getFragmentForEmbedPage(zcComponent, tag, height, isDupComp, printHelper, parentFragment))

    fun getViewForEmbedZCView(
        activity: ZCBaseActivity, zcComponent: ZCComponent, tag: ZCHtmlTag?, height: Int, containerId: Int,
        parentFragment: PageBaseFragment?, callback: Any?, isDupComp: Boolean,
        printHelper: InlineFragment.InlineComponentPrintHelper?, reportProperties: ReportProperties?,
        elementId: String?, pageFragment: PageBaseFragment?
    ): View = embedContainer(activity, containerId, pageFragment, elementId,
        getFragmentForEmbedZCView(zcComponent, tag, height, parentFragment, isDupComp, printHelper, reportProperties))

    fun getViewForEmbedRecordSummary(
        activity: ZCBaseActivity, zcComponent: ZCComponent, tag: ZCHtmlTag?, containerId: Int, callback: Any?,
        isDupComp: Boolean, recordId: String?, parentFragment: PageBaseFragment?
    ): View = embedContainer(activity, containerId, parentFragment, null,
        getFragmentForEmbedRecordSummary(zcComponent, tag, isDupComp, recordId))

    /** The component that an embed shows: its query string is the embed tag's. */
    private fun embedComponent(zcComponent: ZCComponent, tag: ZCHtmlTag?): ZCComponent {
        val component = ZCComponent(zcComponent.zcApp, zcComponent.type, zcComponent.componentName,
            zcComponent.componentLinkName, -1, tag?.queryString ?: zcComponent.queryString)
        component.setZMLInlineComponent(true)
        return component
    }

    /**
     * The fragment of the form or report module for an embed, made by name with the component in
     * its arguments; null while that module is not in the app.
     */
    private fun moduleFragment(
        className: String, zcComponent: ZCComponent, tag: ZCHtmlTag?, height: Int, recordId: String?,
        printHelper: InlineFragment.InlineComponentPrintHelper?, parentFragment: PageBaseFragment?
    ): Fragment? {
        val fragment = try {
            Class.forName(className).getDeclaredConstructor().newInstance() as? Fragment
        } catch (e: ReflectiveOperationException) {
            null
        } ?: return null
        fragment.arguments = Bundle().apply {
            putString(EMBED_APP_OWNER, zcComponent.appOwner)
            putString(EMBED_APP_LINK_NAME, zcComponent.appLinkName)
            putString(EMBED_COMPONENT_LINK_NAME, zcComponent.componentLinkName)
            putString(EMBED_QUERY_STRING, tag?.queryString ?: zcComponent.queryString)
            putString(EMBED_RECORD_ID, recordId)
            putInt(EMBED_HEIGHT, height)
        }
        if (fragment is InlineFragment) {
            fragment.setInlineComponentPrintHelper(printHelper)
            parentFragment?.let { fragment.setParentPageFragment(it) }
        }
        return fragment
    }

    /**
     * A container with the embed's fragment in it, added to the page fragment's children (the
     * activity's fragments when printing with no page fragment) under the element's id as tag.
     */
    private fun embedContainer(
        activity: ZCBaseActivity, containerId: Int, parentFragment: Fragment?, elementId: String?, fragment: Fragment?
    ): View {
        val container = FrameLayout(activity)
        container.id = containerId
        if (fragment != null) {
            val fragmentManager = if (parentFragment != null && parentFragment.isAdded) parentFragment.childFragmentManager
                                  else activity.supportFragmentManager
            // Posted, so that the container is in the page's view when the fragment is added.
            container.post {
                if (!fragmentManager.isDestroyed) {
                    fragmentManager.beginTransaction().add(containerId, fragment, elementId).commitAllowingStateLoss()
                }
            }
        }
        return container
    }
}
