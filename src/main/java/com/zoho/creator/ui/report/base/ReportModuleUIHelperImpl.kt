package com.zoho.creator.ui.report.base

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.api.ReportAPI
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.ui.base.FileDownloader
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomWebViewClient
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.ui.base.interfaces.SignOutCallbackForModule
import com.zoho.creator.ui.page.PrintOrPDFHelper

/**
 * The report module's part for the base module's links to a record (record-summary, record-print,
 * record-pdf: the component is the report, its query string the record's id): the record's
 * details, its print and its PDF from the server's record summary; and a page's embedded report
 * loaded again.
 */
class ReportModuleUIHelperImpl : ReportModuleUIHelper {

    /** The report module keeps nothing for the user. */
    override fun getModuleSignOutHelper(): SignOutCallbackForModule? = null

    override fun getIntentToOpenRecordSummary(activity: AppCompatActivity, zcComponent: ZCComponent): Intent =
        Intent(activity, DetailViewListActivity::class.java).putExtra(DetailViewFragment.RECORD_ID, zcComponent.queryString)

    /**
     * The PDF that the server makes of the record is downloaded into the app's files folder (named
     * as the link says, else after the report and record); a print loads the record's summary in a
     * web view and hands it to the system's print manager.
     */
    override fun doPrintOrPDFActionForRecord(activity: AppCompatActivity, zcComponent: ZCComponent, fileName: String?, isPdf: Boolean) {
        val recordIds = listOf(zcComponent.queryString ?: "")
        if (!isPdf) {
            val webView = WebView(activity)
            webView.webViewClient = object : ZCCustomWebViewClient(zcComponent.zCApp) {
                override fun onPageFinished(view: WebView, url: String) {
                    PrintOrPDFHelper(activity as ZCBaseActivity, view).doPrint(false)
                }
            }
            webView.loadUrl(ReportAPI.V2.printViewURL(zcComponent.zCApp!!, zcComponent.componentLinkName, recordIds, actionType = ZCActionType.PRINT).toURLString())
            return
        }
        val name = fileName ?: (zcComponent.componentLinkName + "_" + recordIds[0] + ".pdf")
        val downloader = FileDownloader(ReportAPI.V2.printViewURL(zcComponent.zCApp!!, zcComponent.componentLinkName, recordIds, isPdfDownload = true),
            ZCViewUtil.getExternalStorageDirForStoringFiles(activity).absolutePath + ZCBaseUtil.getFileDownloadLocation(activity), name)
        downloader.setFileDownloadStatusListener(object : FileDownloader.FileDownloadStatusListener {
            override fun onDownloadComplete() {
                activity.runOnUiThread { Toast.makeText(activity, R.string.ui_message_file_saved_successfully, Toast.LENGTH_SHORT).show() }
            }

            override fun onError(errorType: Int, msg: String?) {
                activity.runOnUiThread { Toast.makeText(activity, R.string.ui_label_download_failed, Toast.LENGTH_SHORT).show() }
            }
        })
        downloader.startDownload()
    }

    /** The screen that the link came from stays as it is. */
    override fun handleUnableToOpenUrl(activity: Activity) {
    }

    override fun refreshReportOnRelatedElementChangeInPage(fragment: Fragment) {
        (fragment as? ReportFragment)?.reloadComponent()
    }
}
