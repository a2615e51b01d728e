/*
 * Handles a tap on one row of the list dialog shown for a picked video, telling the row apart by
 * its localized label text. "Play video" builds a VIEW intent on a FileProvider content URI for
 * the compressed file and starts it only when some activity can handle it; otherwise it shows an
 * alert. "Remove video" restores the field's before-select layout, deletes the file, clears the
 * field's record value and tells the fragment the user changed the field. The dialog is closed
 * after every tap.
 */
package com.zoho.creator.ui.form

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.zoho.creator.ui.base.ZCBaseUtil

internal class AfterSelectItemClickListener(private val outer: AfterSelectClickListener, private val alertDialog: AlertDialog) : AdapterView.OnItemClickListener {

   override fun onItemClick(adapterView: AdapterView<*>, v: View?, pos: Int, id: Long) {
      // Only AlertDialogListviewAdapter lists are handled; with any other adapter the tap only
      // closes the dialog.
      if (adapterView.adapter != null && adapterView.adapter is AlertDialogListviewAdapter) {
         val adapter = adapterView.adapter as AlertDialogListviewAdapter
         val pair = adapter.getItem(pos) as ValueAndIconPair
         val value = pair.value
         val compression = outer.compressionListener
         val activityResult = compression.activityResultListener
         // Rows are matched by their displayed, localized text, so a row matching neither label
         // only closes the dialog.
         if (value == activityResult.fragment.mActivity.resources.getString(R.string.form_label_playvideo)) {
            val playVideoIntent = Intent("android.intent.action.VIEW")
            playVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // completedFile must be non-null here, and the authority packageName + ".provider"
            // must match a FileProvider declared by the app, or getUriForFile throws.
            val fromFile = FileProvider.getUriForFile(activityResult.fragment.mActivity, activityResult.fragment.mActivity.packageName + ".provider", compression.completedFile!!)
            playVideoIntent.setDataAndType(fromFile, "video/*")
            // Checking for a matching activity first avoids the ActivityNotFoundException that
            // startActivity throws when nothing can handle the intent.
            val matches = activityResult.fragment.mActivity.packageManager.queryIntentActivities(playVideoIntent, 0)
            if (matches.size > 0) {
               activityResult.fragment.startActivity(playVideoIntent)
            } else {
               ZCBaseUtil.showAlertDialog(activityResult.fragment.mActivity, activityResult.fragment.mActivity.resources.getString(R.string.form_message_noactionstoperform), "")
            }
         } else if (value == activityResult.fragment.mActivity.resources.getString(R.string.form_label_removevideo)) {
            // The preview row is hidden and the before-select row shown again, so the field looks
            // as it did before any video was picked.
            val fileNameAndNewIcon = activityResult.fieldLayoutFinal.findViewById<RelativeLayout>(R.id.previewLayoutAfterSelect)
            val fieldValueBeforeSelect = activityResult.fieldLayoutFinal.findViewById<RelativeLayout>(R.id.fieldValueBeforeSelect)
            fileNameAndNewIcon.visibility = View.GONE
            fieldValueBeforeSelect.visibility = View.VISIBLE
            val fileRecordValue = compression.videoFieldRecordValue
            // The file is deleted while filePath still holds its location, because the next lines
            // clear that path.
            ZCFormUtil.deleteFileFromPath(fileRecordValue.filePath)
            fileRecordValue.fileName = null
            fileRecordValue.isFileSelected = true
            fileRecordValue.filePath = ""
            fileRecordValue.orgFilePath = ""
            fileRecordValue.fileValue = null
            fileRecordValue.value = ""
            fileRecordValue.fileValueId = ""
            // The fragment is notified only after every value is cleared, so it sees the field in
            // its emptied state.
            activityResult.fragment.checkAndCallOnUserInput(fileRecordValue.getField())
         }
      }
      // Runs for every tap, including unmatched rows and other adapters.
      alertDialog.dismiss()
   }
}
