/*
 * Removes the video attached to a field. It swaps the preview back to the empty-state layout,
 * deletes the file, blanks the record value, notifies the form of user input, stops any
 * compression running for that field and closes the confirmation dialog.
 */
package com.zoho.creator.ui.form

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class RemoveVideoFieldClickListener(
    private val option: ShowVideoFieldOptionsListener,
    private val removeAlertDialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        option.getPreviewLayoutAfterSelect().visibility = View.GONE
        option.getFieldValueBeforeSelectLayout().setVisibility(View.VISIBLE)
        // The deletion reads filePath, so it must run before filePath is cleared below.
        ZCFormUtil.deleteFileFromPath(option.getFieldLayout().recValue!!.filePath)
        option.getFieldLayout().recValue!!.fileName = null
        option.getFieldLayout().recValue!!.fileSelected = true
        option.getFieldLayout().recValue!!.filePath = ""
        option.getFieldLayout().recValue!!.orgFilePath = ""
        option.getFieldLayout().recValue!!.fileValue = null
        option.getFieldLayout().recValue!!.fileValueId = ""
        option.getFieldLayout().recValue!!.setValue("")
        option.getFieldLayout().fragment.checkAndCallOnUserInput(option.getFieldLayout().recValue!!.field)
        // Every queued compression whose fieldLinkName matches this field is stopped, not only the
        // first one found.
        for (i in FormFragment.videoQueue.indices) {
            if ((FormFragment.videoQueue[i] as VideoCompressionManager).fieldLinkName ==
                option.getFieldLayout().recValue!!.field.fieldName
            ) {
                (FormFragment.videoQueue[i] as VideoCompressionManager).stopCompression()
            }
        }
        removeAlertDialog.dismiss()
    }
}
