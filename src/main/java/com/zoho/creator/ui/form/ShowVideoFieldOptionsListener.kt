/*
 * On a tap, builds and shows a dialog with two options, play and remove, and a cancel button
 * tinted in the theme color. Remove passes the tap to a RemoveVideoFieldClickListener, which is
 * built with this listener and the dialog. Play closes the dialog and asks Android for an app that
 * can view the field's file through the app's FileProvider. If there is no file or no such app, it
 * shows an alert instead.
 */
package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import java.io.File

/**
 * The tap on a video field's preview: a dialog offers to play the video (once it is a file) or
 * to remove it (RemoveVideoFieldClickListener).
 */
class ShowVideoFieldOptionsListener(
    private val fieldLayout: ZCFieldlLayoutAndroid,
    private val previewLayoutAfterSelect: RelativeLayout,
    private val fieldValueBeforeSelectLayout: RelativeLayout
) : View.OnClickListener {

    /**
     * Getters over the three constructor values; this listener itself is passed on to
     * RemoveVideoFieldClickListener below.
     */
    fun getFieldLayout() = fieldLayout

    fun getPreviewLayoutAfterSelect() = previewLayoutAfterSelect

    fun getFieldValueBeforeSelectLayout() = fieldValueBeforeSelectLayout

    override fun onClick(view: View?) {
        val activity = fieldLayout.mActivity!!
        val builder = AlertDialog.Builder(activity)
        val dialogView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.alert_dialog_listview, null)
        builder.setView(dialogView)
        val listView = dialogView.findViewById<ListView>(R.id.alertDialogListview)
        val options = ArrayList<ValueAndIconPair>()
        // The order of these options sets the positions the item listener tests: play is 0 and
        // remove is 1.
        options.add(ValueAndIconPair(activity.getString(R.string.form_label_playvideo), activity.getString(R.string.icon_Play)))
        options.add(ValueAndIconPair(activity.getString(R.string.form_label_removevideo), activity.getString(R.string.icon_Remove)))
        listView.adapter = AlertDialogListviewAdapter(activity, options)
        builder.setNegativeButton(activity.getString(R.string.ui_label_cancel), null)
        val dialog = builder.show()
        // The theme color is applied only while a current application is set.
        if (ZOHOCreator.getCurrentApplication() != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ZCBaseUtil.getThemeColor(activity))
        }
        ZCBaseUtil.customizeTextInAlertDialog(dialog, activity as Activity)
        val removeListener = RemoveVideoFieldClickListener(this, dialog)
        // Remove does not dismiss the dialog here; its listener receives the dialog itself.
        listView.setOnItemClickListener { _, itemView, position, _ ->
            if (position == 1) {
                removeListener.onClick(itemView)
                return@setOnItemClickListener
            }
            dialog.dismiss()
            // A video still being compressed has no file to play yet.
            val path = fieldLayout.recValue!!.filePath
            val intent = Intent(Intent.ACTION_VIEW)
            // This flag lets the chosen viewer read the content URI that FileProvider builds.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (path.isNotEmpty()) {
                intent.setDataAndType(FileProvider.getUriForFile(activity, activity.packageName + ".provider", File(path)), "video/*")
            }
            // An empty path leaves the intent with no data, and the query is not even made, so the
            // alert shows.
            if (path.isNotEmpty() && activity.packageManager.queryIntentActivities(intent, 0).size > 0) {
                fieldLayout.fragment.startActivity(intent)
            } else {
                ZCBaseUtil.showAlertDialog(activity, activity.getString(R.string.form_message_noactionstoperform), "")
            }
        }
    }
}
