/*
 * Connects the shared module framework to page screens: it picks the activity class for page
 * components, and it routes script refreshes, iframe open URLs and activity callbacks to the HTML
 * or ZML page fragment currently shown. Most decisions start from the fragment in
 * R.id.fragment_place, or from ZCPageUtil.getPageFragment. A false result tells the caller to
 * handle the request itself. When the activity was opened as a popup, iframe URLs are first
 * offered to an IframeHelperForPopup. That helper is fetched through a key stored in the activity
 * intent, and only when the page's own iframes can't take a URL are they tried.
 */
package com.zoho.creator.ui.page

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.page.ZCHtmlTag
import com.zoho.creator.ui.base.ComponentPrintHelper
import com.zoho.creator.ui.base.CustomActivityCallbackListener
import com.zoho.creator.ui.base.InlineFragment
import com.zoho.creator.ui.base.OpenUrlValueHolder
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCTaskInvoker
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.base.interfaces.PageModuleUIHelper
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.ui.base.interfaces.SignOutCallbackForModule

class PageModuleUIHelperImpl : PageModuleUIHelper {
    /**
     * Only ZML_PAGE and PAGE map to PageActivity; any other type, including null, yields null.
     */
    override fun getIntentClass(compType: ZCComponentType?): Class<*>? =
        when (compType) {
            ZCComponentType.ZML_PAGE, ZCComponentType.PAGE -> PageActivity::class.java
            else -> null
        }

    /**
     * Builds an explicit intent to whatever class getIntentClass picks for the component's type.
     */
    override fun getIntent(
        activity: Activity,
        zcApp: ZCApplication,
        zcComp: ZCComponent
    ) : Intent? = Intent(activity, getIntentClass(zcComp.type))

    /**
     * The !! requires a fragment to be attached at R.id.fragment_place; without one this throws a
     * NullPointerException instead of returning false.
     */
    override fun handleScriptRefresh(
        activity: AppCompatActivity,
        openUrlList: List<ZCOpenUrl>
    ): Boolean = handleScriptRefresh(
        activity,
        openUrlList,
        activity.supportFragmentManager.findFragmentById(R.id.fragment_place)!!
    )

    /**
     * The decision is made from the fragment currently at R.id.fragment_place, looked up again
     * below.
     */
    override fun handleScriptRefresh(
        activity: AppCompatActivity,
        openUrlList: List<ZCOpenUrl>,
        fragment: Fragment
    ): Boolean {
        // Activities other than PageActivity always fall through to false.
        if (activity is PageActivity) {
            val currentFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_place)
            // Missing form or report helpers come back as null and are simply skipped by the
            // checks below.
            val fuiHelper =
                ZCBaseDelegate.getHelper(FormModuleUIHelper::class.java) as FormModuleUIHelper?
            val ruiHelper =
                ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java) as ReportModuleUIHelper?

            when {
                // Branch order matters: page fragments are tried first, then the form helper, and
                // the report helper is asked only if the form helper returns false.
                currentFragment is HTMLPageFragment -> {
                    // The new URL list is stored before the refresh so that the refresh runs with
                    // it.
                    currentFragment.setOpenUrlListInComp(openUrlList)
                    currentFragment.refreshPage()
                    return true
                }

                currentFragment is ZMLPageFragment -> {
                    currentFragment.setOpenUrlListInComp(openUrlList)
                    currentFragment.refresh()
                    return true
                }

                fuiHelper != null &&
                        fuiHelper.handleScriptRefresh(
                            activity,
                            openUrlList,
                            currentFragment
                        ) -> {
                    return true
                }

                ruiHelper != null &&
                        ruiHelper.handleScriptRefresh(
                            activity,
                            openUrlList,
                            currentFragment
                        ) -> {
                    return true
                }
            }
        }


        return false
    }

    /**
     * Both page fragment kinds start fetching their section list for the other-app URL; any other
     * fragment returns false, leaving the URL to the caller.
     */
    override fun handleOtherAppOpenUrl(
        activity: AppCompatActivity,
        fragment: Fragment,
        valueHolder: OpenUrlValueHolder
    ): Boolean {
        when {
            fragment is HTMLPageFragment -> {
                fragment.fetchSectionListForOtherAppOpenUrl(valueHolder)
                return true
            }

            fragment is ZMLPageFragment -> {
                fragment.fetchSectionListForOtherAppOpenUrl(valueHolder)
                return true
            }
        }
        return false
    }

    override fun loadUrlInIframe(
        activity: AppCompatActivity,
        openUrlIframeName: String,
        openUrl: String
    ): Boolean {
        // A popup with an iframe helper gets the URL queued, and the helper's answer is used; with
        // no helper the Elvis operator gives false.
        var isIframeOpenUrl =
            getIframeHelperInstanceIfPopupWindow(activity)?.addPendingIframeOpenUrl(
                ZCOpenUrl(openUrl, "iframe", openUrlIframeName)
            ) ?: false

        // Falls back to searching the current page fragment for an iframe with this name and
        // loading the URL there.
        if (!isIframeOpenUrl) {
            ZCPageUtil.run {
                isIframeOpenUrl = findAndLoadUrlInIframe(
                    getPageFragment(activity), openUrlIframeName, openUrl
                )
            }
        }

        return isIframeOpenUrl
    }

    // Removes the open urls that are handled by iframes of the current page (or queued for a popup)
    override fun handleOpenUrlsForIFrame(
        activity: AppCompatActivity,
        openUrlForComponent: ZCOpenUrl?,
        openUrlList: List<ZCOpenUrl>?
    ): List<ZCOpenUrl>? {
        // A null list is returned unchanged as null.
        openUrlList ?: return openUrlList

        val pageFragment = ZCPageUtil.getPageFragment(activity)
        // Removals happen on this copy, so the list passed in keeps all its entries.
        val filteredOpenUrlList = ArrayList(openUrlList)

        getIframeHelperInstanceIfPopupWindow(activity)?.let {
            // Iterating a snapshot lets entries be removed from filteredOpenUrlList inside the
            // loop without a ConcurrentModificationException.
            for (openUrl in filteredOpenUrlList.toList()) {
                if (ZCPageUtil.isIframeOpenUrl(openUrl)) {
                    it.addPendingIframeOpenUrl(openUrl)
                    filteredOpenUrlList -= openUrl
                }
            }
        }

        // For a same-window or parent-window component URL, matching iframe URLs are only dropped
        // here, not loaded. A match needs type "iframe" in any case, a non-empty name and an
        // iframe of that name on the page. For example, type "IFRAME" with name "f1" is removed
        // when the page has an iframe f1.
        if (openUrlForComponent != null &&
            (openUrlForComponent.openUrlWindowType == "Same window" || openUrlForComponent.openUrlWindowType == "Parent window")
        ) {
            if (pageFragment is HTMLPageFragment || pageFragment is ZMLPageFragment) {
                // filter builds a separate list first, so removing its items from
                // filteredOpenUrlList afterwards is fine.
                filteredOpenUrlList.filter {
                    "iframe".equals(
                        it.openUrlWindowType,
                        true
                    ) && !TextUtils.isEmpty(it.openUrlWindowName) && ZCPageUtil.isPageHasIframe(
                        pageFragment, it.openUrlWindowName
                    )
                }.forEach {
                    filteredOpenUrlList -= it
                }
            }
        } else {
            // Here findAndLoadUrlInIframe runs inside the filter predicate, so each URL is loaded
            // as a side effect. It is removed only when that load reports true; URLs that fail
            // stay for the caller.
            if (pageFragment is HTMLPageFragment || pageFragment is ZMLPageFragment) {
                filteredOpenUrlList.filter {
                    "iframe".equals(
                        it.openUrlWindowType,
                        true
                    ) && !TextUtils.isEmpty(it.openUrlWindowName) && ZCPageUtil.findAndLoadUrlInIframe(
                        pageFragment,
                        it.openUrlWindowName,
                        it.openUrlValue
                    )
                }.forEach {
                    filteredOpenUrlList -= it
                }
            }
        }

        return filteredOpenUrlList
    }

    /**
     * Returns true only if all three hold: the URL ran in the page, the fragment is a page
     * fragment, and the intent carries a non-empty "script_openurl" extra. In that case the
     * fragment is notified with the intent.
     */
    override fun isScriptOpenUrlExecutedInPage(
        executedInPage: Boolean,
        currentFragment: Fragment?,
        intent: Intent?
    ): Boolean {
        if (executedInPage &&
            (currentFragment is ZMLPageFragment || currentFragment is HTMLPageFragment)
        ) {
            if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("script_openurl"))) {
                (currentFragment as PageBaseFragment).onScriptOpenUrlExecuted(intent)
                return true
            }
        }
        return false
    }

    override fun isPageFragment(frag: Fragment): Boolean =
        frag is HTMLPageFragment || frag is ZMLPageFragment

    /**
     * The non-null cast throws if a PageActivity layout lacks R.id.toolBarStartScreen.
     */
    override fun getToolbarInstance(activity: AppCompatActivity): Toolbar? =
        if (activity is PageActivity) activity.findViewById<View>(R.id.toolBarStartScreen) as Toolbar else null

    /**
     * The result reports whether the listener was actually registered, which happens only for
     * PageActivity.
     */
    override fun registerActivityCallback(activity: AppCompatActivity, callbackListener: CustomActivityCallbackListener): Boolean {
        if (activity is PageActivity) {
            activity.registerActivityCallBack(callbackListener)
            return true
        }
        return false
    }

    override fun removeActivityCallback(activity: AppCompatActivity, callbackListener: CustomActivityCallbackListener) {
        if (activity is PageActivity) {
            activity.unRegisterActivityCallBack(callbackListener)
        }
    }

    /**
     * The page module needs no follow-up after async tasks.
     */
    override fun doOnPostExecuteAfterAsyncTask(taskInvoker: ZCTaskInvoker) {}

    override fun getFragmentForEmbedPage(
        zcComponent: ZCComponent,
        tag: ZCHtmlTag?,
        componentLevel: Int,
        isDupComp: Boolean,
        inlineComponentPrintHelper: InlineFragment.InlineComponentPrintHelper?,
        parentFrag: InlineFragment?
    ): Fragment? = ZCPageUtil.getFragmentForEmbedPage(
        zcComponent,
        tag,
        componentLevel,
        isDupComp,
        inlineComponentPrintHelper,
        parentFrag
    )

    override fun getComponentPrintHelper(
        zcBaseActivity: ZCBaseActivity,
        fragment: Fragment
    ): ComponentPrintHelper = PagePrintHelper(zcBaseActivity, fragment)

    /**
     * Null component or null query string gives false; otherwise true when the query contains
     * "ZCPageSearchText=".
     */
    override fun isOpenURLFromSearchElement(component: ZCComponent?): Boolean = component?.queryString?.contains("ZCPageSearchText=") ?: false

    /**
     * The page module never handles link-name errors, signs out no module state and never
     * refreshes a component here, so these return fixed values.
     */
    override fun setAndExecuteLinkNameError(
        taskInvoker: ZCTaskInvoker,
        state: String
    ): Boolean = false

    override fun getModuleSignOutHelper(): SignOutCallbackForModule? = null

    override fun handleUnableToOpenUrl(activity: AppCompatActivity) {}

    override fun refreshComponent(
        activity: AppCompatActivity,
        fragment: Fragment
    ): Boolean = false

    /**
     * Prefers the activity's page fragment and falls back to the root page of the given fragment.
     * It returns null when neither is a PageBaseFragment.
     */
    override fun getIframeHelperInstanceKeyForPopupOpenUrl(
        activity: AppCompatActivity,
        fragment: Fragment
    ): String? {
        var pageFragment = ZCPageUtil.getPageFragment(activity)
        if (pageFragment == null && fragment is PageBaseFragment) {
            pageFragment = fragment.getRootPage(fragment)
        }
        return (pageFragment as? PageBaseFragment)?.getIframeHelperInstanceKeyForPopupOpenUrl()
    }

    override fun canExecuteOpenUrlInIframeFromPopup(activity: AppCompatActivity, openUrlValue: String?, openUrlWindowType: String?, iframeName: String?, addToPendingListIfFound: Boolean): Boolean {
        // Unlike handleOpenUrlsForIFrame, the window type must equal "iframe" exactly, case
        // included. A blank URL or iframe name rejects at once.
        if (openUrlValue.isNullOrBlank() || openUrlWindowType != "iframe" || iframeName.isNullOrBlank()) {
            return false
        } else {
            val iframeHelper = getIframeHelperInstanceIfPopupWindow(activity)
            if (iframeHelper == null) {
                return false
            }
            // With addToPendingListIfFound the URL is queued and the helper's result returned;
            // otherwise it only checks whether the helper knows an iframe of that name.
            return if (addToPendingListIfFound) {
                iframeHelper.addPendingIframeOpenUrl(ZCOpenUrl(openUrlValue, "iframe", iframeName))
            } else {
                iframeHelper.iframeNames.contains(iframeName)
            }
        }
    }

    /**
     * Returns a helper only for popup activities whose intent has the key extra and whose stored
     * object is an IframeHelperForPopup; the safe cast turns any other object into null.
     */
    private fun getIframeHelperInstanceIfPopupWindow(
        activity: AppCompatActivity
    ) : IframeHelperForPopup? {
        if (ZCBaseUtilKt.isActivityOpenedAsPopup(activity)) {
            val iframeHelperObjectKey = activity.intent?.getStringExtra("IFRAME_HELPER_OBJECT_KEY_FOR_POPUP")
            if (iframeHelperObjectKey != null) {
                return ZCBaseUtil.getUserObject(iframeHelperObjectKey) as? IframeHelperForPopup
            }
        }
        return null
    }
}
