/*
 * Acts on the row picked in the video source dialog by position: row 0 picks a video from the
 * gallery and any other row records one. Each launch stores the record value under
 * "VIDEO_FIELD_RECORD_VALUE_OBJ" and stores its intent on the fragment with code 31 or 30. It then
 * starts only if the permission check passes at once, using request code 50 or 44. The dialog is
 * dismissed after every click.
 */
package com.zoho.creator.ui.form

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.ZCBaseUtil

class VideoSourceItemClickListener : AdapterView.OnItemClickListener {
    private val listener: VideoFieldClickListener
    private val alertDialog: AlertDialog

    constructor(listener: VideoFieldClickListener, alertDialog: AlertDialog) {
        this.listener = listener
        this.alertDialog = alertDialog
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, id: Long) {
        if (i == 0) {
            //Take from gallery
            ZCBaseUtil.setUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ", listener.fieldLayout.recValue)
            val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            galleryIntent.setType("video/*")
            // Unlike the recording path, the intent is stored with code 31 before checking that
            // any app can handle it.
            listener.fieldLayout.fragment.storeGalleryIntentDetails(galleryIntent, 31)
            val pManager: PackageManager = listener.fieldLayout.context.packageManager
            val galleryActivities = pManager.queryIntentActivities(galleryIntent, 0)
            if (galleryActivities.size > 0) {
                // The permission type depends on SDK 29 and above. The picker starts only
                // when the permission check passes at once.
                val permissionType = if (ZCFormUtil.isSDK29andAbove()) {
                    AppPermissionsUtil.PERMISSION_TYPE_GALLERY
                }
                else {
                    AppPermissionsUtil.PERMISSION_TYPE_STORAGE
                }
                if(AppPermissionsUtil.checkAppPermission(listener.fieldLayout.mActivity!!, listener.fieldLayout.fragment, permissionType, 50, true)) {
                    listener.fieldLayout.fragment.startActivityForResult(galleryIntent, 31)
                }
            } else {
                ZCBaseUtil.showAlertDialog(
                    listener.fieldLayout.mActivity,
                    listener.fieldLayout.resources.getString(R.string.form_message_noactionstoperform),
                    ""
                )
            }
        } else {
            //Record video
            val videoPath = listener.fieldLayout.recValue!!.filePath
            // Recording starts only when recValue has an empty filePath and no compression is
            // running. With a video already attached or compressing, the tap only dismisses the
            // dialog. recValue must be non-null here or the !! throws.
            val isVideoAttached = videoPath.length != 0
            val isVideoCompressing = listener.fieldLayout.fragment.isVideoCompressionRunning
            if (!isVideoAttached && !isVideoCompressing) {
                val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                // If no app can handle video capture, nothing is launched and an alert is shown.
                if (intent.resolveActivity(listener.fieldLayout.mActivity!!.packageManager) != null) {
                    // Stored only after resolveActivity finds a handler, unlike the gallery path.
                    ZCBaseUtil.setUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ", listener.fieldLayout.recValue)
                    listener.fieldLayout.fragment.storeCameraDetails(intent, 30)
                    val pManager: PackageManager = listener.fieldLayout.context.packageManager
                    // A second lookup through queryIntentActivities; an empty list shows the same
                    // alert.
                    val takePhotoActivities = pManager.queryIntentActivities(intent, 0)
                    if (takePhotoActivities.size > 0) {
                        // Recording uses the camera permission types with request code 44, while
                        // the gallery uses the gallery or storage types with 50.
                        val permissionType = if (ZCFormUtil.isSDK29andAbove()) {
                            AppPermissionsUtil.PERMISSION_TYPE_CAMERA
                        }
                        else {
                            AppPermissionsUtil.PERMISSION_TYPE_CAMERA_STORAGE
                        }
                        // Request code 44 here matches the camera launches in the image listeners.
                        if(AppPermissionsUtil.checkAppPermission(listener.fieldLayout.mActivity!!, listener.fieldLayout.fragment, permissionType, 44, true)) {
                            listener.fieldLayout.fragment.startActivityForResult(intent, 30)
                        }
                    } else {
                        ZCBaseUtil.showAlertDialog(
                            listener.fieldLayout.mActivity,
                            listener.fieldLayout.resources.getString(R.string.form_message_noactionstoperform),
                            ""
                        )
                    }
                } else {
                    ZCBaseUtil.showAlertDialog(
                        listener.fieldLayout.mActivity,
                        listener.fieldLayout.resources.getString(R.string.form_message_noactionstoperform),
                        ""
                    )
                }
            }
        }
        // Runs after every click, including ignored taps and permission checks still pending.
        alertDialog.dismiss()
    }
}
