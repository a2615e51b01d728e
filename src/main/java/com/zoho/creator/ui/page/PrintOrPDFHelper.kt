/*
 * Wraps a WebView's print adapter in PrintAdapterWrapper together with the optional PrintCallback
 * and sends it to the system PrintManager. Pages default to A4, and the job title falls back to
 * the app-name string.
 */
package com.zoho.creator.ui.page

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.webkit.WebView

import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.zml.android.util.PrintCallback

@TargetApi(19)
class PrintOrPDFHelper(
    activity: ZCBaseActivity,
    private val webView: WebView?
) {
    private var jobName: String? = null
    private var context: Context? = null
    private var printAttributes: PrintAttributes? = null
    private var fileNameWithoutExtension: String? = null
    private var printCallback: PrintCallback? = null

    init {
        context = activity.primaryBaseContext
    }

    fun setPrintCallback(printCallback: PrintCallback?) {
        this.printCallback = printCallback
    }

    /**
     * Call setPrintCallback first, because the wrapper takes whatever callback is held at this
     * moment; webView must be non-null here.
     */
    fun doPrint(refFileName: Boolean) {
        // Replaces the name with the current time in milliseconds, but only when a name is already
        // held.
        if (refFileName && fileNameWithoutExtension != null) {
            fileNameWithoutExtension = System.currentTimeMillis().toString()
        }
        // Falls back to the app-name string when no job name is held.
        val jobName = this.jobName ?: context!!.getString(R.string.ui_label_appname)
        // Attributes are built once, at ISO A4, and reused on later calls.
        if (printAttributes == null) {
            val builder = PrintAttributes.Builder()
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            printAttributes = builder.build()
        }

        val adapter: PrintDocumentAdapter
        // On API 21 and above the adapter is created with the job name as the document name.
        adapter = if (Build.VERSION.SDK_INT >= 21) {
            webView!!.createPrintDocumentAdapter(jobName)
        } else {
            webView!!.createPrintDocumentAdapter()
        }
        val printAdapterWrapper = PrintAdapterWrapper(adapter, printCallback)
        val printManager = context!!.getSystemService(Context.PRINT_SERVICE) as PrintManager
        printManager.print(jobName, printAdapterWrapper, printAttributes)
    }
}
