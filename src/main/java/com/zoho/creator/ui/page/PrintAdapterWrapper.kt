/*
 * Forwards every print step to the web view's adapter and adds callbacks only at the two ends of
 * the job. A null callback makes it a plain pass-through.
 */
package com.zoho.creator.ui.page

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import com.zoho.creator.zml.android.util.PrintCallback

/** A web view's print adapter that tells the callback when the print job starts and ends. */
class PrintAdapterWrapper(
    private val adapter: PrintDocumentAdapter,
    private val printCallback: PrintCallback?
) : PrintDocumentAdapter() {

    override fun onStart() {
        adapter.onStart()
        // Called after the wrapped adapter has started.
        printCallback?.onPrintStart()
    }

    override fun onLayout(
        oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?,
        cancellationSignal: CancellationSignal?, callback: LayoutResultCallback?, extras: Bundle?
    ) = adapter.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras)

    override fun onWrite(
        pages: Array<out PageRange>?, destination: ParcelFileDescriptor?,
        cancellationSignal: CancellationSignal?, callback: WriteResultCallback?
    ) = adapter.onWrite(pages, destination, cancellationSignal, callback)

    override fun onFinish() {
        adapter.onFinish()
        // Called only after the wrapped adapter has finished, so the callback sees a completed
        // job.
        printCallback?.onPrintFinish()
    }
}
