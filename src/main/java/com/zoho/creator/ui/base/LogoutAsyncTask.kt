/*
 * Runs a sign-out callback's background work while a progress dialog is on screen, then either
 * hands that dialog to the callback or closes it. The dialog is the caller's loaderDialog when
 * given, or one inflated here. retainProgressBar decides who dismisses it.
 */
package com.zoho.creator.ui.base

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog

internal class LogoutAsyncTask(
    private val activity: Activity,
    private val loaderDialog: AlertDialog?,
    private val retainProgressBar: Boolean,
    private val callback: SignOutUtil.Callback
) : AsyncTask<Any?, Any?, Any?>() {
    /**
     * The dialog shown during sign-out, whichever source it came from; it is read later in
     * onPostExecute.
     */
    private var dialogInner: AlertDialog? = null

    override fun onPreExecute() {
        super.onPreExecute()
        if (loaderDialog == null) {
            val dialogBuilder = AlertDialog.Builder(activity)
            val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            dialogBuilder.setView(inflater.inflate(R.layout.signing_out_progress_dialog_layout, null))
            dialogInner = dialogBuilder.show()
            // Only the dialog built here is made non-cancellable, so the user cannot close it mid
            // sign-out; a caller-supplied dialog keeps its own settings.
            dialogInner?.setCanceledOnTouchOutside(false)
            dialogInner?.setCancelable(false)
        } else {
            dialogInner = loaderDialog
        }
    }

    override fun doInBackground(vararg args: Any?): Any? {
        callback.doInBack()
        return null
    }

    override fun onPostExecute(result: Any?) {
        // When retained, the callback receives the dialog and must dismiss it; otherwise it
        // receives null and the dialog is dismissed here after the callback returns.
        if (retainProgressBar) {
            callback.onPostExecute(dialogInner)
        } else {
            callback.onPostExecute(null)
            dialogInner?.dismiss()
        }
    }
}
