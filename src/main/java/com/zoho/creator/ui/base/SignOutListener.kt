package com.zoho.creator.ui.base

import android.app.Activity
import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * Runs the sign-out (LogoutAsyncTask) once it is confirmed: the progress dialog is kept for the
 * callback unless cancelProgressDialog says to dispose of it.
 */
internal class SignOutListener(
    private val activity: Activity,
    private val progressBar: AlertDialog?,
    private val cancelProgressDialog: Boolean,
    private val callback: SignOutUtil.Callback
) : View.OnClickListener {

    override fun onClick(v: View?) {
        LogoutAsyncTask(activity, progressBar, !cancelProgressDialog, callback).execute()
    }
}
