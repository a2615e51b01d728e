package com.zoho.creator.ui.form

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog

/**
 * An option picked in a video field's dialog, handed on by the listener that opened the dialog:
 * the source of a new video (VideoSourceItemClickListener) or what to do with a compressed one
 * (AfterSelectItemClickListener). Other dialogs only close.
 */
class AlertDialogItemClickListener(private val listener: View.OnClickListener, private val alertDialog: AlertDialog) :
    AdapterView.OnItemClickListener {

    override fun onItemClick(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        when (listener) {
            is VideoFieldClickListener -> VideoSourceItemClickListener(listener, alertDialog).onItemClick(adapterView, view, position, id)
            is AfterSelectClickListener -> AfterSelectItemClickListener(listener, alertDialog).onItemClick(adapterView, view, position, id)
            else -> alertDialog.dismiss()
        }
    }
}
