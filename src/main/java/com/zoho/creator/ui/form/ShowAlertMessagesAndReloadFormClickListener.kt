/*
 * Handles a tap in an alert dialog: the first button opens the URL through the form fragment when
 * asked to, and every tap dismisses the dialog.
 */
package com.zoho.creator.ui.form

import android.view.View

import androidx.appcompat.app.AlertDialog

class ShowAlertMessagesAndReloadFormClickListener(private val formFragment: FormFragment,
private val index:Int, val isExecuteOpenurl: Boolean,val dialog: AlertDialog) :
        View.OnClickListener {

    override fun onClick(view: View?) {
        if (index == 0 && isExecuteOpenurl) {
            formFragment.openUrl(true, false, isExecuteOpenurl, formFragment.mActivity)
        }
        dialog.dismiss()
    }

}
