/*
 * Handles a tap on an image field. It hides any visible mandatory-field alert, then either
 * launches a camera screen at once or shows a dialog listing image sources. The direct launch
 * happens only when imageType is 2 and a non-null zcUserInput forbids gallery picks; every other
 * case gets the dialog. Dialog rows are handled by ImageSourceItemClickListener, which receives
 * this listener and reads its public fields to act on the chosen row.
 */
package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.zoho.creator.framework.model.components.form.ZCUserInput
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.form.camera.CameraUtil

class ImageFieldClickListener : View.OnClickListener {
    val fieldLayout: ZCFieldlLayoutAndroid
    val mandatoryAlertView: LinearLayout
    /**
     * May be null. Then the direct camera path is never taken and the dialog offers no Upload row.
     */
    val zcUserInput: ZCUserInput?
    val imageLinkLayout: RelativeLayout
    val fieldValueBeforeSelectLayout: RelativeLayout
    val alpha: AlphaAnimation
    val linkValueEditText: ZCCustomEditText

    constructor(
        fieldLayout: ZCFieldlLayoutAndroid,
        mandatoryAlertView: LinearLayout,
        zcUserInput: ZCUserInput?,
        imageLinkLayout: RelativeLayout,
        fieldValueBeforeSelectLayout: RelativeLayout,
        alpha: AlphaAnimation,
        linkValueEditText: ZCCustomEditText,
    ) {
        this.fieldLayout = fieldLayout
        this.mandatoryAlertView = mandatoryAlertView
        this.zcUserInput = zcUserInput
        this.imageLinkLayout = imageLinkLayout
        this.fieldValueBeforeSelectLayout = fieldValueBeforeSelectLayout
        this.alpha = alpha
        this.linkValueEditText = linkValueEditText
    }

    override fun onClick(view: View?) {
        if(fieldLayout.zcField.isSubformField) {
            // Subform image fields store their layout globally under this prefix plus the field
            // name, so a later field with the same name replaces the earlier entry.
            ZCBaseUtil.setUserObject("IMAGE_FIELD_UI_OBJECT" + fieldLayout.zcField.fieldName, fieldLayout)
        }
        // On any tap of an annotate field, an annotation type of 1 becomes 3; other types are left
        // as they are.
        if(fieldLayout.zcField.isAnnotate && fieldLayout.zcField.annotationType == 1) {
            fieldLayout.zcField.annotationType = 3
        }
        fieldLayout.requestFocus()
        // The tap clears the mandatory alert. For subform fields it also resets the record's error
        // flag and message, and recValue must then be non-null or the !! throws.
        if (mandatoryAlertView.visibility == View.VISIBLE) {
            mandatoryAlertView.visibility = View.GONE
            if (fieldLayout.zcField.isSubformField) {
                fieldLayout.recValue!!.errorOccured = false
                fieldLayout.recValue!!.errorMessage = ""
            }
        }

        // Example: imageType 2 with isImageFromGalleryAllowed false launches the camera at once.
        // imageType 2 with gallery allowed, or with a null zcUserInput, falls to the dialog, as
        // does any other imageType.
        if (fieldLayout.zcField.imageType == 2 && zcUserInput != null && !zcUserInput!!.isImageFromGalleryAllowed) {
            //If this field is Camera field and it should be Direct Camera field setuObject for this field and intent the camera directly
            fieldLayout.fragment.setUserObject(fieldLayout.zcField.fieldName, fieldLayout.recValue)
            fieldLayout.fragment.setUserObject("CAMERA_FIELD", fieldLayout.recValue)
            var intent = CameraUtil.getCameraIntent(fieldLayout.mActivity)
            intent.putExtra("FIELD_ID", fieldLayout.zcField.fieldName)
            if(zcUserInput != null) {
                intent.putExtra("DEFAULT_CAMERA", zcUserInput!!.defaultCamera)
                intent.putExtra("COMPONENT_DISP_NAME", fieldLayout.zcField.displayName)
                intent.putExtra("IS_CAMEAR_SWITCHING_ALLOWED", zcUserInput!!.isCameraSwitchAllowed)
                intent.putExtra("IS_IMG_FROM_GALLERY_ALLOWED", zcUserInput!!.isImageFromGalleryAllowed)
                intent.putExtra("IS_SELF_TIMER_ENABLED", zcUserInput!!.isTimerEnabled)
            }
            // The intent is stored on the fragment with code 24 before the launch call, which gets
            // the same 24 along with 44. The item listener's configured-camera path uses the same
            // pair.
            fieldLayout.fragment.storeCameraDetails(intent, 24)
            ZCFormUtil.startActivityForResultAfterCameraStorageCheck(fieldLayout.mActivity!!, fieldLayout.fragment, intent,
                24, 44)
        } else {
            val builder = AlertDialog.Builder(fieldLayout.mActivity!!)
            val inflater = fieldLayout.mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogViewRoot = inflater.inflate(R.layout.alert_dialog_listview, null)
            builder.setView(dialogViewRoot)
            val alertListView = dialogViewRoot.findViewById<ListView>(R.id.alertDialogListview)
            if (fieldLayout.zcField.descriptiontype == 1) {
                val toolTip = dialogViewRoot.findViewById<ZCCustomTextView>(R.id.ToolTipMessage)
                toolTip.visibility = View.VISIBLE
                toolTip.setText(fieldLayout.zcField.getDescriptionMessage())
            }
            // Rows are added as Take photo, then Upload when gallery picks are allowed, then Link
            // when imageType is 3. Example: imageType 3 with gallery allowed gives three rows, and
            // a null zcUserInput with imageType 1 gives only Take photo. The item listener matches
            // rows by label text, so positions may shift.
            val optionAndIconPairList = ArrayList<ValueAndIconPair>()
            var option = fieldLayout.resources.getString(R.string.form_label_takephoto)
            var iconCode = fieldLayout.resources.getString(R.string.icon_Camera)
            var optionAndIconzcPair = ValueAndIconPair(option, iconCode)
            optionAndIconPairList.add(optionAndIconzcPair)
            if (zcUserInput != null && zcUserInput!!.isImageFromGalleryAllowed) {
                option = fieldLayout.resources.getString(R.string.form_label_uploadphoto)
                iconCode = fieldLayout.resources.getString(R.string.icon_Upload)
                optionAndIconzcPair = ValueAndIconPair(option, iconCode)
                optionAndIconPairList.add(optionAndIconzcPair)
            }
            if(fieldLayout.zcField.imageType == 3) {
                option = fieldLayout.resources.getString(R.string.form_urlfield_label_link)
                iconCode = fieldLayout.resources.getString(R.string.icon_Link)
                optionAndIconzcPair = ValueAndIconPair(option, iconCode)
                optionAndIconPairList.add(optionAndIconzcPair)
            }
            val alertDialogListviewAdapter = AlertDialogListviewAdapter(fieldLayout.mActivity!!, optionAndIconPairList)
            alertListView.adapter = alertDialogListviewAdapter
            builder.setNegativeButton(fieldLayout.resources.getString(R.string.ui_label_cancel), null)
            builder.create()
            // show() returns the live dialog. It is needed to tint the Cancel button and is handed
            // to the item listener, which dismisses it.
            val alertDialog = builder.show()
            // The Cancel button gets the theme colour only when a current application is set. Both
            // this tint and the next call cast fieldLayout.context to Activity and throw if it is
            // not one.
            if (ZOHOCreator.currentApplication != null) {
                val cancelButton = alertDialog
                    .getButton(DialogInterface.BUTTON_NEGATIVE)
                cancelButton.setTextColor(
                    ZCBaseUtil.getThemeColor(
                        fieldLayout.context as Activity
                    )
                )
            }
            ZCBaseUtil.customizeTextInAlertDialog(alertDialog, fieldLayout.context as Activity)
            // The row listener is attached only after the dialog is shown, since it needs the
            // dialog to dismiss it.
            alertListView.onItemClickListener = ImageSourceItemClickListener(this, alertDialog)
        }
    }
}
