package com.zoho.creator.ui.base

import android.app.Activity
import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * Confirms and starts sign out. Every path checks the network before the sign-out listener runs.
 */
object SignOutUtil {

    interface Callback {
        /**
         * Work done in the background while signing out.
         */
        fun doInBack()

        /**
         * Called when doInBack() completes.
         * @param progressBar the progress dialog given to signOut
         */
        fun onPostExecute(progressBar: AlertDialog?)
    }

    /**
     * Signs out after a confirmation dialog with logout message, or after a network check.
     * @param logoutMsg String representing the message to be displayed in the dialog box
     * @param shouldCheckNetwork if true then the confirmation is skipped and the sign out proceeds only when the network is available; otherwise it shows an alert dialog
     * @param progressBar AlertDialog object that needs to be displayed on logging out
     * @param cancelProgressDialog boolean that decides whether the displayed alertdialog must be disposed
     * @param callback Interface containing "doInBack" and "onPostExecute" methods
     */
    fun signOut(
        activity: Activity, logoutMsg: String?, shouldCheckNetwork: Boolean, progressBar: AlertDialog?,
        cancelProgressDialog: Boolean, callback: Callback
    ) {
        // A null or empty message falls back to the default logout confirmation string.
        val msg = logoutMsg?.takeIf { it.isNotEmpty() } ?: activity.getString(R.string.appsettings_logout_conformation)

        // Wraps the progress dialog, the cancel flag and the callback into the listener that runs
        // once sign out is allowed.
        val signOutListener = SignOutListener(activity, progressBar, cancelProgressDialog, callback)
        signOutInternal(activity, msg, shouldCheckNetwork, signOutListener)
    }

    /**
     * Shows a confirmation dialog with logout message.
     * If the confirmation is positive, then the positiveBtnClickListener is triggered
     * @param logoutMsg String representing the message to be displayed in the dialog box
     * @param shouldCheckNetwork if true then the confirmation is skipped and the listener is triggered only when the network is available
     * @param positiveBtnClickListener View.OnClickListener object containing implementation for onClick method that needs to be executed on click of positive button
     */
    fun showSignOutDialog(activity: Activity, logoutMsg: String?, shouldCheckNetwork: Boolean, positiveBtnClickListener: View.OnClickListener) {
        val msg = logoutMsg?.takeIf { it.isNotEmpty() } ?: activity.getString(R.string.appsettings_logout_conformation)
        signOutInternal(activity, msg, shouldCheckNetwork, ShowSignOutDialogListener(positiveBtnClickListener))
    }

    private fun signOutInternal(activity: Activity, logoutMsg: String, shouldCheckNetwork: Boolean,
        positiveBtnClickListener: View.OnClickListener
    ) {

        // In network-check mode there is no confirmation. The listener runs at once, or only the
        // network-unavailable alert is shown.
        if (shouldCheckNetwork) {
            if (ZCBaseUtil.isNetworkAvailable(activity)) {
                // The view argument is always null here, so listeners must not rely on it.
                positiveBtnClickListener.onClick(null)
            } else {
                ZCBaseUtil.showAlertDialog(
                    activity,
                    activity.resources.getString(
                        R.string.mapview_message_networkunavailable
                    ),
                    ""
                )
            }
        } else {

            val dialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                activity, "", logoutMsg,
                activity.resources.getString(R.string.appsettings_label_signout)
            )
            // This handler dismisses the dialog only after the listener ran with network
            // available. With no network it shows the alert and dismisses nothing.
            ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                if (ZCBaseUtil.isNetworkAvailable(activity)) {
                    positiveBtnClickListener.onClick(null)
                    // Listener runs before the dismiss, so it still sees the confirmation dialog
                    // showing.
                    dialog.dismiss()
                } else {
                    ZCBaseUtil.showAlertDialog(
                        activity, activity.resources.getString(
                            R.string.mapview_message_networkunavailable
                        ), ""
                    )
                }
            }

        }
    }
}
