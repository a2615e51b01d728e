/*
 * Declares the page-module contract on top of ComponentUIHelper: building fragments for components
 * embedded in a page, opening URLs in an iframe, reaching an activity's toolbar and adding or
 * removing custom activity callbacks. Callers hold only this interface, so how each method behaves
 * depends on the implementation that is supplied.
 */
package com.zoho.creator.ui.base.interfaces

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.page.ZCHtmlTag
import com.zoho.creator.ui.base.CustomActivityCallbackListener
import com.zoho.creator.ui.base.InlineFragment

interface PageModuleUIHelper: ComponentUIHelper{
    /**
     * May return null. isPrint marks print-mode rendering, and printHelper and inlineFragment are
     * both nullable.
     */
    fun getFragmentForEmbedPage(component: ZCComponent, htmlTag: ZCHtmlTag?, position: Int, isPrint: Boolean, printHelper: InlineFragment.InlineComponentPrintHelper?, inlineFragment: InlineFragment?): Fragment?
    fun loadUrlInIframe(activity: AppCompatActivity, url: String, title: String): Boolean
    fun getToolbarInstance(activity: AppCompatActivity): Toolbar?
    fun registerActivityCallback(activity: AppCompatActivity, customActivityCallbackListener: CustomActivityCallbackListener): Boolean
    fun removeActivityCallback(activity: AppCompatActivity, customActivityCallbackListener: CustomActivityCallbackListener)
    fun canExecuteOpenUrlInIframeFromPopup(activity: AppCompatActivity, url: String?, target: String?, title: String?, isIframePopup: Boolean): Boolean
    fun isOpenURLFromSearchElement(component: ZCComponent?): Boolean
    fun isPageFragment(fragment: Fragment): Boolean
    /**
     * Both fragment and data are nullable, so implementations have to accept calls that supply
     * neither.
     */
    fun isScriptOpenUrlExecutedInPage(isPrint: Boolean, fragment: Fragment?, data: Intent?): Boolean
    /**
     * The returned key may be null.
     */
    fun getIframeHelperInstanceKeyForPopupOpenUrl(activity: AppCompatActivity, fragment: Fragment): String?
    fun handleOpenUrlsForIFrame(zcBaseActivity: AppCompatActivity, openUrlComponent: ZCOpenUrl?, openUrlData: List<ZCOpenUrl>?): List<ZCOpenUrl>?
}
