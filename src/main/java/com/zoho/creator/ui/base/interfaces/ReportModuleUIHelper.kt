package com.zoho.creator.ui.base.interfaces

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.components.ZCComponent

/**
 * What the report module does for the base module's open-URL handling: a record's print or PDF,
 * the record-summary screen, and what follows a link that cannot be opened.
 */
interface ReportModuleUIHelper : ComponentUIHelper {
    fun doPrintOrPDFActionForRecord(activity: AppCompatActivity, zcComponent: ZCComponent, fileName: String?, isPdf: Boolean)

    fun getIntentToOpenRecordSummary(activity: AppCompatActivity, zcComponent: ZCComponent): Intent?

    fun handleUnableToOpenUrl(activity: Activity)
}
