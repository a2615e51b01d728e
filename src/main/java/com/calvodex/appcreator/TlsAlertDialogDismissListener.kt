/*
 * Click listener that dismisses the AlertDialog it was given, whatever view was clicked.
 */
package com.calvodex.appcreator

import android.view.View

import androidx.appcompat.app.AlertDialog

class TlsAlertDialogDismissListener(private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }
}
