/*
 * Acts on the row picked in the image source dialog by matching its label against the same string
 * resources the dialog was built from. Upload starts a gallery picker once the permission check
 * passes. Take photo launches either the configured camera screen or the system capture intent
 * writing to a new file. Link switches the field to URL entry. Before any launch the record value
 * is stored under "CAMERA_FIELD", and for Take photo also under the field name.
 */
package com.zoho.creator.ui.form

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.form.camera.CameraUtil

class ImageSourceItemClickListener : AdapterView.OnItemClickListener {
    private val listener: ImageFieldClickListener
    private val alertDialog: AlertDialog

    constructor(listener: ImageFieldClickListener, alertDialog: AlertDialog) {
        this.listener = listener
        this.alertDialog = alertDialog
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, id: Long) {
        // If the adapter is missing or of another type, no option is handled, but the dialog is
        // still dismissed.
        if (adapterView.adapter != null && adapterView.adapter is AlertDialogListviewAdapter) {
            val item = (adapterView.adapter as AlertDialogListviewAdapter).getItem(i) as ValueAndIconPair
            val optionSelected = item.value
            // Rows are matched by localized label text, not by position. A label that matches none
            // of the three options falls through to dismissal.
            if (optionSelected == listener.fieldLayout.mActivity!!.getString(
                    R.string.form_label_uploadphoto)) {
                listener.fieldLayout.fragment.setUserObject("CAMERA_FIELD", listener.fieldLayout.recValue)
                val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                val pManager = listener.fieldLayout.context.packageManager
                // An empty result means no app can pick images, so an alert is shown and nothing
                // is launched.
                val galleryActivities = pManager.queryIntentActivities(galleryIntent, 0)
                if (galleryActivities.size > 0) {
                    // The intent is stored with code 6 before the permission check, so it is
                    // already on the fragment whatever the check returns. Request code 50 is
                    // passed to the check.
                    listener.fieldLayout.fragment.storeGalleryIntentDetails(galleryIntent, 6)
                    // The permission type depends on SDK 29 and above. The gallery starts
                    // here only when checkAppPermission returns true straight away.
                    val permissionType = if (ZCFormUtil.isSDK29andAbove()) {
                        AppPermissionsUtil.PERMISSION_TYPE_GALLERY
                    }
                    else {
                        AppPermissionsUtil.PERMISSION_TYPE_STORAGE
                    }
                    if(AppPermissionsUtil.checkAppPermission(listener.fieldLayout.mActivity!!, listener.fieldLayout.fragment, permissionType, 50, true)) {
                        listener.fieldLayout.fragment.startActivityForResult(galleryIntent, 6)
                    }
                } else {
                    ZCBaseUtil.showAlertDialog(listener.fieldLayout.mActivity, listener.fieldLayout.resources.getString(R.string.form_message_noactionstoperform), "")
                }
            } else if (optionSelected == listener.fieldLayout.mActivity!!.getString(
                    R.string.form_label_takephoto)) {
                listener.fieldLayout.fragment.setUserObject(listener.fieldLayout.zcField.fieldName, listener.fieldLayout.recValue)//store the value temporarily
                listener.fieldLayout.fragment.setUserObject("CAMERA_FIELD", listener.fieldLayout.recValue)
                // The configured camera screen is used whenever zcUserInput is non-null and
                // isImageFieldZCUserInputConfigured accepts it, whatever the gallery setting.
                // Otherwise the system capture intent is used.
                if(listener.zcUserInput != null && ZCFormUtil.isImageFieldZCUserInputConfigured(listener.zcUserInput)) {
                    var intent = CameraUtil.getCameraIntent(listener.fieldLayout.mActivity)
                    intent.putExtra("FIELD_ID", listener.fieldLayout.zcField.fieldName)
                    intent.putExtra("DEFAULT_CAMERA", listener.zcUserInput!!.defaultCamera)
                    intent.putExtra("COMPONENT_DISP_NAME", listener.fieldLayout.zcField.displayName)
                    intent.putExtra("IS_CAMEAR_SWITCHING_ALLOWED", listener.zcUserInput!!.isCameraSwitchAllowed)
                    intent.putExtra("IS_IMG_FROM_GALLERY_ALLOWED", listener.zcUserInput!!.isImageFromGalleryAllowed)
                    intent.putExtra("IS_SELF_TIMER_ENABLED", listener.zcUserInput!!.isTimerEnabled)
                    listener.fieldLayout.fragment.storeCameraDetails(intent, 24)
                    ZCFormUtil.startActivityForResultAfterCameraStorageCheck(listener.fieldLayout.mActivity!!, listener.fieldLayout.fragment, intent, 24,
                        44)
                }
                else {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // A null file means there is no output location: a failure toast is shown and
                    // nothing is launched.
                    val file = ZCFormUtil.getOutputImageFile(listener.fieldLayout.mActivity!!)
                    if (file != null) {
                        // The file path is stored globally under this prefix plus the field name
                        // before the launch.
                        ZCBaseUtil.setUserObject("DEFAULT_CAMERA_PICTURE_FILE_LOCATION" + listener.fieldLayout.zcField.fieldName, file.path)
                        val path = file.path
                        val isInternalStorage = ZCFormUtil.isInternalStorage(path)
                        // Internal storage always gets a FileProvider content URI. External
                        // storage gets one on Android N (API 24) and above, and a plain file URI
                        // below that. The authority is the package name plus ".provider", and
                        // getUriForFile throws IllegalArgumentException if no matching
                        // FileProvider covers the file.
                        if (isInternalStorage) {
                            val cameraUri = FileProvider.getUriForFile(listener.fieldLayout.mActivity!!,
                                listener.fieldLayout.mActivity!!.packageName + ".provider", file)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                val cameraUri = FileProvider.getUriForFile(listener.fieldLayout.mActivity!!,
                                    listener.fieldLayout.mActivity!!.packageName + ".provider", file)
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                            }
                            else {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
                            }
                        }
                        // System capture uses code 5, against 24 for the configured camera; both
                        // pass 44 to the launch call.
                        listener.fieldLayout.fragment.storeCameraDetails(intent, 5)
                        ZCFormUtil.startActivityForResultAfterCameraStorageCheck(listener.fieldLayout.mActivity!!, listener.fieldLayout.fragment, intent,
                            5, 44)
                    } else {
                        ZCToast.makeText(listener.fieldLayout.mActivity!!, listener.fieldLayout.resources.getString(R.string.form_error_failedtotakephoto), Toast.LENGTH_SHORT).show()
                    }
                }
            } else if(optionSelected == listener.fieldLayout.mActivity!!.getString(R.string.form_urlfield_label_link)) {
                // For the Link option, the link layout is shown, the pre-select layout gets the
                // alpha animation and is hidden, and the link edit text takes focus.
                listener.imageLinkLayout.visibility = View.VISIBLE
                listener.fieldValueBeforeSelectLayout.setAnimation(listener.alpha)
                listener.linkValueEditText.requestFocus()
                // The keyboard is requested 100 ms later so the focus change can settle first.
                listener.fieldLayout.postDelayed({
                    val imm = listener.fieldLayout.mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(listener.linkValueEditText, InputMethodManager.SHOW_IMPLICIT)
                }, 100)
                // This runs at once, before the delayed keyboard request fires.
                listener.fieldValueBeforeSelectLayout.visibility = View.GONE
            }
        }
        // Reached after every click, including unmatched rows and gallery launches still waiting
        // on permission.
        alertDialog.dismiss()
    }
}
