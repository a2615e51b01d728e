package com.zoho.creator.ui.base

import android.app.ProgressDialog
import android.print.PrintAttributes
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponent

/**
 * Prints a component of a module or saves it as PDF: the module loads what it prints (off the
 * main thread), then prints it through Android's print manager.
 */
abstract class ComponentPrintHelper(val activity: ZCBaseActivity, val fragment: Fragment?) {

    /** Fetches what is printed; runs off the main thread. */
    abstract fun loadComponentForPrintPDFAction(zcComponent: ZCComponent)

    /** Prints what was loaded; runs on the main thread. */
    abstract fun doPrintPDFAction(zcComponent: ZCComponent, actionParams: PrintPDFActionParams, progressDialog: ProgressDialog?)

    /** The paper: "A3", "A5", "Letter", "Legal" or A4, in landscape when the orientation says so. */
    fun getMediaSize(pdfSize: String?, orientation: String?): PrintAttributes.MediaSize {
        val size = when (pdfSize?.uppercase()) {
            "A3" -> PrintAttributes.MediaSize.ISO_A3
            "A5" -> PrintAttributes.MediaSize.ISO_A5
            "LETTER" -> PrintAttributes.MediaSize.NA_LETTER
            "LEGAL" -> PrintAttributes.MediaSize.NA_LEGAL
            else -> PrintAttributes.MediaSize.ISO_A4
        }
        return if ("landscape".equals(orientation, true)) size.asLandscape() else size.asPortrait()
    }
}
