/*
 * Runs once a form submission has finished. If the fragment is still attached, it closes the
 * submit dialog, resets the loader type and the retain flag. It then either continues with the
 * fragment's post-submit actions or shows a payment error. The error alert's button dismisses it,
 * refreshes the header messages, reloads the record in the background and shows a saving dialog,
 * which it stores back on the fragment.
 */
package com.zoho.creator.ui.form

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.ui.base.ZCBaseUtil

internal class SubmitCompletionRunnable(private val fragment: FormFragment, private val alertDialogForSubmit: AlertDialog, private val response: ZCActionResult?) : Runnable {

   override fun run() {
      // When the fragment is detached nothing runs, not even the dialog dismissal.
      if (fragment.isAdded) {
         alertDialogForSubmit.dismiss()
         ZCBaseUtil.setLoaderType(998)
         if (fragment.isRetainActionLoader) {
            fragment.isRetainActionLoader = false
         }
         // response must be non-null here, or this throws.
         if (response!!.paymentErrorMessage != null) {
            val alertDialogForActionlinkFailure = ZCBaseUtil.showAlertDialog(fragment.mActivity, response!!.paymentErrorMessage, "")
            // Not cancelable, so the neutral button below, which triggers the reload, is the only
            // way to close it.
            alertDialogForActionlinkFailure.setCancelable(false)
            ZCBaseUtil.getAlertDialogButton(alertDialogForActionlinkFailure, DialogInterface.BUTTON_NEUTRAL).setOnClickListener(PaymentErrorClickListener(alertDialogForActionlinkFailure))
         } else {
            fragment.actionsToPerFormAfterSubmit()
         }
      }
   }

   private inner class PaymentErrorClickListener internal constructor(private val alertDialogForActionlinkFailure: AlertDialog) : View.OnClickListener {

      override fun onClick(v: View) {
         alertDialogForActionlinkFailure.dismiss()
         fragment.refreshHeaderMessages()
         fragment.callLoadRecordINBackThread()
         val message = fragment.mActivity.getString(R.string.saving_data)
         ZCBaseUtil.showProgressDialog(fragment.mActivity, fragment.mActivity.getString(R.string.toast_formsubmitted), message, true)
         // The new dialog replaces the fragment's submit dialog, so later code dismisses this one.
         fragment.alertDialogForSubmit = ZCBaseUtil.getAsyncTaskAlertDialog()
      }
   }
}
