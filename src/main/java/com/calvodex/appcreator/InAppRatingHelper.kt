/*
 * Combines form, report and page event callbacks with the rating-dialog and sign-out hooks, so a
 * single object can receive all of them. The two overrides pass each event on to the default body
 * of the parent named in super<...>.
 */
package com.calvodex.appcreator

import androidx.appcompat.app.AppCompatActivity

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.form.ZCFormEventListener
import com.zoho.creator.ui.page.ZCPageEventListener
import com.zoho.creator.ui.report.base.ZCReportEventListener

interface InAppRatingHelper: ZCFormEventListener, ZCReportEventListener, ZCPageEventListener {

    fun checkAndShowRatingDialog(activity: AppCompatActivity)
    fun onSignOutSuccess()

    override fun onFormSubmitSuccess(activity: AppCompatActivity, zcComponent: ZCComponent) {
        super<ZCFormEventListener>.onFormSubmitSuccess(activity, zcComponent)
    }

    override fun onReportLoaded(
        activity: AppCompatActivity,
        zcComponent: ZCComponent
    ) {
        super<ZCReportEventListener>.onReportLoaded(activity, zcComponent)
    }
}
