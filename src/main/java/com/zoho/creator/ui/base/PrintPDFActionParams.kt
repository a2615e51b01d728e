package com.zoho.creator.ui.base

/**
 * How a component is printed or saved as PDF: "print" or "pdf", the file name, the paper size
 * and orientation, the window the component was opened in, and whether a form loads again
 * after it.
 */
class PrintPDFActionParams(
    val action: String,
    val filename: String?,
    val pdfSize: String?,
    val orientation: String?,
    val windowType: String?,
    val isReloadFormAfterPrint: Boolean
)
