package com.zoho.creator.ui.base.interfaces

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponent

/**
 * What the report module does for the base module's open-URL handling: a record's print or PDF,
 * the record-summary screen, and what follows a link that cannot be opened.
 */
interface ReportModuleUIHelper : ComponentUIHelper {
    fun doPrintOrPDFActionForRecord(activity: AppCompatActivity, zcComponent: ZCComponent, fileName: String?, isPdf: Boolean)

    fun getIntentToOpenRecordSummary(activity: AppCompatActivity, zcComponent: ZCComponent): Intent?

    fun handleUnableToOpenUrl(activity: Activity)

    /** Loads an inline report of a page (its fragment) again after an element that it relates to changed. */
    fun refreshReportOnRelatedElementChangeInPage(fragment: Fragment)
}
