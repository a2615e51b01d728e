/*
 * A click listener that only dismisses the AlertDialog it was built with.
 */
package com.zoho.creator.ui.form

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissAlertClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {

   override fun onClick(v: View?) {
      alertDialog.dismiss()
   }
}
