/*
 * Handles a tap on a video field. It first clears any shown mandatory-field alert, then either
 * offers a dialog to upload or record a video or, when gallery picking is off, launches the camera
 * directly. For subform fields it also resets the record's error state and stores the field layout
 * and its subform record in ZCBaseUtil user objects before either path runs. The direct camera
 * path starts only when the record has no file path and no video compression is running, and it
 * needs the capture intent to resolve and the permission check to pass.
 */
package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.app.AlertDialog

import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * Implements VideoFieldClickListener so that the dialog item listener built from this object can
 * reach the same fieldLayout.
 */
internal class MandatoryAlertClickListener(
    override val fieldLayout: ZCFieldlLayoutAndroid,
    private val mandatoryAlertView: LinearLayout
) : View.OnClickListener, VideoFieldClickListener {

    override fun onClick(view: View) {
        fieldLayout.requestFocus()
        // Any tap hides a visible alert. For subform fields the record's error flag and message
        // are reset too, so the record stops reporting the error.
        if (mandatoryAlertView.visibility == View.VISIBLE) {
            mandatoryAlertView.visibility = View.GONE

            if (fieldLayout.zcField.isSubformField) {
                fieldLayout.recValue!!.errorOccured = false
                fieldLayout.recValue!!.errorMessage = ""
            }
        }
        if (fieldLayout.zcField.isSubformField) {
            // Both keys include the field name, so each video field in a subform stores its own
            // layout and record without overwriting another field's entries.
            ZCBaseUtil.setUserObject("VIDEO_FIELD_UI_OBJECT" + fieldLayout.zcField.fieldName, fieldLayout)
            ZCBaseUtil.setUserObject("VIDEO_FIELD_SUBFORM_RECORD_OBJECT" + fieldLayout.zcField.fieldName, fieldLayout.subFormRecord)
        }
        if (fieldLayout.zcField.isAllowFromGallery) {
            var builder = AlertDialog.Builder(fieldLayout.mActivity!!)
            var inflater = fieldLayout.mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            var dview = inflater.inflate(R.layout.alert_dialog_listview, null)
            builder.setView(dview)
            // With description type 1, the field's description appears as a tooltip line in the
            // dialog; other types leave that view as inflated.
            if (fieldLayout.zcField.getDescriptiontype() == 1) {
                val textView = dview.findViewById<ZCCustomTextView>(R.id.ToolTipMessage)!!
                textView.setVisibility(View.VISIBLE)
                textView.setText(fieldLayout.zcField.getDescriptionMessage())
            }
            var alertListview = dview.findViewById<ListView>(R.id.alertDialogListview)!!

            // There are two fixed entries, upload first and record second, and each pairs a label
            // with an icon string.
            var alertDialogListItems = ArrayList<ValueAndIconPair>()
            alertDialogListItems.add(ValueAndIconPair(fieldLayout.resources.getString(R.string.form_label_uploadvideo), fieldLayout.resources.getString(R.string.icon_Upload)))
            alertDialogListItems.add(ValueAndIconPair(fieldLayout.resources.getString(R.string.form_label_recordvideo), fieldLayout.resources.getString(R.string.icon_Video)))

            var alertListAdapter = AlertDialogListviewAdapter(fieldLayout.mActivity!!, alertDialogListItems)
            alertListview.adapter = alertListAdapter

            builder.setNegativeButton(fieldLayout.resources.getString(R.string.ui_label_cancel), null)
            builder.create()
            var alert = builder.show()
            // The Cancel button takes the theme colour only while a current application is set;
            // otherwise it keeps the default dialog styling.
            if (ZOHOCreator.getCurrentApplication() != null) {
                val positiveButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
                positiveButton.setTextColor(ZCBaseUtil.getThemeColor(fieldLayout.context as Activity))
            }

            ZCBaseUtil.customizeTextInAlertDialog(alert, fieldLayout.context as Activity)
            // The listener is attached after show, so it gets the dialog instance that is actually
            // on screen.
            alertListview.onItemClickListener = (AlertDialogItemClickListener(this, alert))
        } else {
            // An empty filePath means no video is attached yet. If a file is present or a
            // compression is running, the tap does nothing beyond the alert reset above.
            if (fieldLayout.recValue!!.filePath.length == 0 && !fieldLayout.fragment.isVideoCompressionRunning()) {
                val videoCaptureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                videoCaptureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, fieldLayout.zcField.duration)
                fieldLayout.fragment.storeCameraDetails(videoCaptureIntent, 30)
                if (videoCaptureIntent.resolveActivity(fieldLayout.mActivity!!.packageManager) != null) {
                    ZCBaseUtil.setUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ", fieldLayout.recValue)
                    fieldLayout.fragment.storeCameraDetails(videoCaptureIntent, 30)
                    val packageManager = fieldLayout.context!!.getPackageManager()
                    val activities = packageManager.queryIntentActivities(videoCaptureIntent, 0)
                    val isIntentSafeToLaunch = activities.size > 0
                    if (isIntentSafeToLaunch) {
                        // The permission type is the camera alone on SDK 29 and above, the camera
                        // with storage below. Capture results use request code 30.
                        val permissionType = if (ZCFormUtil.isSDK29andAbove()) AppPermissionsUtil.PERMISSION_TYPE_CAMERA else AppPermissionsUtil.PERMISSION_TYPE_CAMERA_STORAGE
                        // Request code 44 marks this permission request. If permission is not
                        // already granted, the call returns false and this tap launches no camera.
                        val permissionGranted = AppPermissionsUtil.checkAppPermission(fieldLayout.mActivity!!, fieldLayout.fragment, permissionType, 44, true)
                        if (permissionGranted) {
                            fieldLayout.fragment.startActivityForResult(videoCaptureIntent, 30)
                        }
                    } else {
                        ZCBaseUtil.showAlertDialog(fieldLayout.mActivity, fieldLayout.resources.getString(R.string.form_message_noactionstoperform), "")
                    }
                } else {
                    ZCBaseUtil.showAlertDialog(fieldLayout.mActivity, fieldLayout.resources.getString(R.string.form_message_noactionstoperform), "")
                }
            }
        }
    }

}
