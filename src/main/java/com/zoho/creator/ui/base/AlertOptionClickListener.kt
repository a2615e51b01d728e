package com.zoho.creator.ui.base

import android.view.View
import android.widget.AdapterView

import androidx.appcompat.app.AlertDialog

/**
 * A click on a row of the options dialog: the dialog closes and the listener gets the option.
 */
class AlertOptionClickListener(
    private val optionClickedListener: ZCBaseUtilKt.OnOptionClickedListener,
    private val items: List<ValueAndIconPair>,
    private val alertDialog: AlertDialog
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        alertDialog.dismiss()
        optionClickedListener.onOptionClick(items[position])
    }
}
