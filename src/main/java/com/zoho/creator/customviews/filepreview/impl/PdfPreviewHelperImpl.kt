package com.zoho.creator.customviews.filepreview.impl

import android.content.Context
import com.zoho.creator.customviews.filepreview.PdfPreviewHelper

/** The built-in PDF preview. */
class PdfPreviewHelperImpl(val context: Context) : PdfPreviewHelper
