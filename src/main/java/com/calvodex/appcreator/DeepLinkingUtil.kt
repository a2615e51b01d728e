package com.calvodex.appcreator

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.user.ZOHOUser

/**
 * Opens a link into the app. Each screen that receives links says how it shows progress and what
 * it does with a link that it cannot open or that needs a sign-in first.
 */
abstract class DeepLinkingUtil(protected val activity: Activity) {

    private var showAlertDialogForErrorOccurredCase = false
    private var finishActivityWhileCancelingErrorReporting = false

    abstract fun buildUI(zcApp: ZCApplication, sectionsList: MutableList<ZCSection>)

    abstract fun getReloadPageId(): Int

    abstract fun getProgressBarId(): Int

    abstract fun getRequestCodeToLoadSection(): Int

    abstract fun isShowCrouton(): Boolean

    /** True when the screen handled a link that the app cannot open. */
    abstract fun handleReDirectionForUnsupportedLink(): Boolean

    /** True when the screen took the user to sign in first. */
    abstract fun handleReDirectionToLoginScreen(queryParams: Bundle): Boolean

    fun setShowAlertDialogForErrorOccurredCase(show: Boolean) {
        showAlertDialogForErrorOccurredCase = show
    }

    fun setFinishActivityWhileCancelingErrorRepoting(finish: Boolean) {
        finishActivityWhileCancelingErrorReporting = finish
    }

    /**
     * A link needs a signed-in user; with one, links to a component are opened by the section
     * list, which this screen does not have, so they count as unsupported here.
     */
    fun loadURL(activity: Activity, data: Uri, intent: Intent) {
        val queryParams = Bundle()
        data.queryParameterNames.forEach { queryParams.putString(it, data.getQueryParameter(it)) }
        val handled = if (!ZOHOUser.isUserLoggedIn) {
            handleReDirectionToLoginScreen(queryParams)
        } else {
            handleReDirectionForUnsupportedLink()
        }
        if (!handled) {
            showError(activity)
        }
    }

    private fun showError(activity: Activity) {
        if (!showAlertDialogForErrorOccurredCase) {
            if (finishActivityWhileCancelingErrorReporting) activity.finish()
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(R.string.commonerror_message_unabletoopenthespecifiedscreen)
            .setPositiveButton(R.string.ui_label_ok, null)
            .setOnDismissListener {
                if (finishActivityWhileCancelingErrorReporting) activity.finish()
            }
            .show()
    }
}
