package com.zoho.creator.customviews.filepreview

/** Shows a PDF file inside the app (FilePreviewImplFactory hands out the implementation). */
interface PdfPreviewHelper
