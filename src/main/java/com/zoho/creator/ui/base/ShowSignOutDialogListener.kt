package com.zoho.creator.ui.base

import android.view.View

/**
 * Hands a confirmed sign-out to the caller's own positive-button listener.
 */
internal class ShowSignOutDialogListener(private val positiveBtnClickListener: View.OnClickListener) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        positiveBtnClickListener.onClick(v)
    }
}
