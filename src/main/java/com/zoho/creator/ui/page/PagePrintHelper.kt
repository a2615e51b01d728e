/*
 * Prints or exports a Creator page along one of two paths. Plain pages keep their HTML, which is
 * loaded into an off-screen WebView and handed to the system PrintManager. ZML pages are built by
 * ZMLHelperImpl, attached invisibly to the activity and printed through that helper.
 * loadComponentForPrintPDFAction must run before doPrintPDFAction, because it fills htmlContent or
 * zmlHelper, which the print step reads. The print step also sets the fragment's refreshAfterPrint
 * flag before it prints anything.
 */
package com.zoho.creator.ui.page

import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreatorPageUtil
import com.zoho.creator.ui.base.ComponentPrintHelper
import com.zoho.creator.ui.base.PrintPDFActionParams
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCCustomWebViewClient
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.zml.android.util.PrintCallback

class PagePrintHelper(
    activity: ZCBaseActivity,
    fragment: Fragment?
) : ComponentPrintHelper(activity, fragment) {

    /**
     * Set only by loadComponentForPrintPDFAction for ZML_PAGE components; doPrintPDFAction
     * dereferences it with !! on that path, so the load step has to come first.
     */
    private var zmlHelper: ZMLHelperImpl? = null
    /**
     * HTML of a PAGE component. It stays empty if the load step was not run for a PAGE, and the
     * WebView then loads an empty document.
     */
    private var htmlContent = ""

    override fun loadComponentForPrintPDFAction(zcComponent: ZCComponent) {
        val componentType = zcComponent.type

        if (ZCComponentType.PAGE == componentType) {
            var pageView = ZOHOCreatorPageUtil.getHtmlView(zcComponent)
            htmlContent = pageView.htmlContent
        } else if (ZCComponentType.ZML_PAGE == componentType) {
            zmlHelper = ZMLHelperImpl(activity, zcComponent, null,false)
            zmlHelper!!.loadZMLPage()
        }
    }

    override fun doPrintPDFAction(
        zcComponent: ZCComponent,
        actionParams: PrintPDFActionParams,
        progressDialog : ProgressDialog?
    ) {
        val tempComponent = zcComponent
        val componentType = tempComponent.type
        val refreshFormAfterPrint = actionParams.isReloadFormAfterPrint
        val formModuleUIHelper = ZCBaseDelegate.getHelper(
            FormModuleUIHelper::class.java
        )
        // Form fragments take the reload choice from the action params; any other ZCFragment is
        // always marked to refresh after printing.
        if (formModuleUIHelper != null && formModuleUIHelper.isFormFragment(fragment)) {
            (fragment as ZCFragment).refreshAfterPrint = refreshFormAfterPrint
        } else if (fragment is ZCFragment) {
            (fragment as ZCFragment).refreshAfterPrint = true
        }

        if (componentType == ZCComponentType.ZML_PAGE) {
            // Invisible 1px-high container so the ZML page gets laid out before printing
            val root = FrameLayout(activity)
            val contentView = activity.findViewById<View>(android.R.id.content)
            if (contentView is ViewGroup) {
                // Index 0 puts the holder first among the content's children, at full width and 1
                // px high.
                contentView.addView(root, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1))
            } else {
                activity.addContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1))
            }

            root.visibility = View.VISIBLE
            // Visible but fully transparent, so the ZML views still measure and draw for printing
            // without showing to the user.
            root.alpha = 0.0f
            val zmlPageView = zmlHelper!!.getZMLPageView(activity, zmlHelper!!.getZmlPage())
            // Tells the helper this render is for page printing, before the view is attached to
            // the holder.
            zmlHelper!!.setFromPagePrint(true)
            root.addView(zmlPageView)
            val printCallback = object : PrintCallback {
                override fun onPrintStart() {
                }

                // Detaches the temporary holder once printing ends. When the window type is "Same
                // window" (compared ignoring case), the activity is also finished.
                override fun onPrintFinish() {
                    if (root?.parent != null && root.parent is ViewGroup) {
                        (root.parent as ViewGroup).removeView(root)
                    }
                    if ("Same window".equals(actionParams.windowType, true)) {
                        activity.finish()
                    }
                }
            }
            // Printing is posted 1000 ms later, after the view is attached. The last argument is
            // true only when the action equals "print" exactly, case included.
            zmlPageView?.postDelayed({
                zmlHelper!!.printZMLPage(zmlPageView, printCallback, progressDialog,"print" == actionParams.action)
            }, 1000)
        } else {
            val webView = WebView(activity)
            webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            webView.webViewClient = object : ZCCustomWebViewClient(tempComponent.zcApp) {
                // Printing starts only once the HTML has finished loading, so the adapter works on
                // the loaded page.
                override fun onPageFinished(view: WebView, url: String) {
                    val printManager = activity.primaryBaseContext.getSystemService(Context.PRINT_SERVICE) as PrintManager
                    // From API 21 the document is named after the given filename, or after the
                    // app-name string when that filename is null or empty. Older APIs use the
                    // adapter without a name.
                    val printAdapter: PrintDocumentAdapter = if (Build.VERSION.SDK_INT >= 21) {
                        webView.createPrintDocumentAdapter(
                            if (TextUtils.isEmpty(actionParams.filename))
                                activity.getString(R.string.ui_label_appname)
                            else actionParams.filename
                        )
                    } else {
                        webView.createPrintDocumentAdapter()
                    }
                    val printAttrBuilder = PrintAttributes.Builder()
                    printAttrBuilder.setMediaSize(
                        getMediaSize(
                            actionParams.pdfSize,
                            actionParams.orientation
                        )
                    )
                    // The job title is always the app-name string, whatever filename was given.
                    val jobName = activity.getString(R.string.ui_label_appname)
                    // No print dialog is opened if the activity is already finishing.
                    if (!activity.isFinishing) {
                        printManager.print(
                            jobName,
                            printAdapter,
                            printAttrBuilder.build()
                        )
                    }
                }
            }
            // Relative links in the HTML resolve against the Creator live URL given as the base.
            webView.loadDataWithBaseURL(
                ZCPageUtil.getCreatorLiveUrl(),
                htmlContent,
                "text/HTML",
                "UTF-8",
                null
            )
        }
    }
}
