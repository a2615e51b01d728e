/*
 * Splits one laid-out ZMLElementLayout into PDF pages for the Android print framework. onLayout
 * records the chosen print attributes, converts the paper size to points, scales the layout's
 * width to the sheet and derives pageCount from the scaled height. onWrite reuses those attributes
 * and that count, drawing the whole layout on each page shifted up by one sheet per page index.
 * The optional PrintCallback is told at the framework's onStart and onFinish.
 */
package com.zoho.creator.zml.android.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument
import com.zoho.creator.zml.android.util.PrintCallback
import java.io.FileOutputStream
import java.io.IOException

/**
 * Prints the view of a ZML page: the page's layout is drawn scaled to the paper's width, over
 * as many sheets as its height needs (cards keep a light grey background).
 */
class PagePrintAdapter(
    private val context: Context,
    private val layout: ZMLElementLayout,
    private val isCardView: Boolean
) : PrintDocumentAdapter() {
    private var printJobName = "page"
    private var printCallback: PrintCallback? = null
    private var attributes: PrintAttributes? = null
    /**
     * The count starts at 1, so a write that comes before any layout still produces one page.
     */
    private var pageCount = 1

    fun setPrintJobName(name: String) {
        printJobName = name
    }

    fun setPrintCallback(callback: PrintCallback?) {
        printCallback = callback
    }

    override fun onStart() {
        printCallback?.onPrintStart()
    }

    override fun onLayout(
        oldAttributes: PrintAttributes?, newAttributes: PrintAttributes,
        cancellationSignal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?
    ) {
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        attributes = newAttributes
        val mediaSize = newAttributes.mediaSize ?: PrintAttributes.MediaSize.ISO_A4
        // A sheet is width and height in mils (1/1000 inch); a point is 1/72 inch.
        val sheetWidth = mediaSize.widthMils * 72 / 1000f
        val sheetHeight = mediaSize.heightMils * 72 / 1000f
        // The layout width in pixels maps to the sheet width in points. A4 is 8268 mils wide,
        // which is 595.3 points, so a 1080-pixel layout gives a scale of 0.551. A zero width
        // leaves the scale at 1.
        val scale = if (layout.width > 0) sheetWidth / layout.width else 1f
        // At that scale, a 3000-pixel-high layout is 1653.6 points; divided by A4's 841.9-point
        // height and rounded up, that is 2 pages. An empty layout still gets 1.
        pageCount = Math.max(1, Math.ceil((layout.height * scale / sheetHeight).toDouble()).toInt())
        val info = PrintDocumentInfo.Builder("$printJobName.pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(pageCount)
            .build()
        // The content counts as changed whenever the new attributes differ from the old ones.
        callback.onLayoutFinished(info, oldAttributes != newAttributes)
    }

    override fun onWrite(
        pages: Array<out PageRange>?, destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal?, callback: WriteResultCallback
    ) {
        // Falls back to A4 when onWrite runs without a prior onLayout.
        val document = PrintedPdfDocument(context, attributes ?: PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4).build())
        try {
            // Every page is written whatever ranges were asked for, and ALL_PAGES is reported
            // back.
            for (index in 0 until pageCount) {
                if (cancellationSignal?.isCanceled == true) {
                    callback.onWriteCancelled()
                    return
                }
                val page = document.startPage(index)
                val canvas = page.canvas
                val scale = if (layout.width > 0) canvas.width.toFloat() / layout.width else 1f
                if (isCardView) {
                    // The grey is painted before scaling, so it fills the whole page.
                    canvas.drawColor(Color.rgb(240, 240, 240))
                }
                canvas.scale(scale, scale)
                // Page n starts at n page heights in layout pixels. With scale 0.551 and an
                // 842-point page, page 1 begins at about 1528 pixels.
                canvas.translate(0f, -index * canvas.height / scale)
                layout.draw(canvas)
                document.finishPage(page)
            }
            FileOutputStream(destination.fileDescriptor).use { document.writeTo(it) }
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: IOException) {
            callback.onWriteFailed(e.message)
        } finally {
            // The document is closed in every outcome, including the cancel return inside the
            // loop.
            document.close()
        }
    }

    override fun onFinish() {
        printCallback?.onPrintFinish()
    }
}
