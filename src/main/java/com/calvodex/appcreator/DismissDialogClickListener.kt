/*
 * Dismisses the given alert dialog when the attached view is clicked; the dialog must be non-null.
 */
package com.calvodex.appcreator

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class DismissDialogClickListener(val alertDialog: AlertDialog?) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog!!.dismiss()
    }
}
