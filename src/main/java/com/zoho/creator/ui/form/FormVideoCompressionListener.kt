/*
 * Connects video compression callbacks to the form screen for one chosen video. On start it raises
 * running flags on the record value and the form view model. On completion it removes the head of
 * the shared FormFragment.videoQueue, and on success posts UI work that finds the field's layout,
 * shows a play icon with a play/remove menu, stores the compressed file on the record value and
 * starts the upload. It then starts the next queued job, or clears the form-wide flag once the
 * queue is empty.
 */
package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

import java.io.File
import java.util.ArrayList

class FormVideoCompressionListener
    (val formFragment:FormFragment, val fileNameWithExtension: String, val fieldObject: ZCField,
     val videoCompressionManager: VideoCompressionManager, var fieldLayoutFinal: LinearLayout?,
     val resultFile: File?) : VideoCompressionManager.VideoCompressionListerLocal{

    // Subform record values keep their own running flag, but the view model flag is set for every
    // field so the form knows some compression is active.
    override fun onCompressionStart(field: ZCRecordValue?) {
        if (field!!.field.isSubformField) {
            field.videoCompressionRunning = true
        }
        formFragment.formVM.videoCompressionRunning = true
    }

    override fun onCompressionComplete(hasError:Boolean, destinationFile:File?, field: ZCRecordValue?) {
        if (field!!.field.isSubformField) {
            field.videoCompressionRunning = false
        }
        // Expects the finished job to still be at the head of the shared queue. It is removed
        // before any UI work, so the checks below already see the next job at index 0.
        FormFragment.videoQueue.removeAt(0)
        if (!hasError) {
            // With no activity, the UI runnable below never runs because of the safe call, so the
            // file details are written here directly from destinationFile.
            if (formFragment.mActivity == null) {
                field.fileSelected = true
                field.fileName = fileNameWithExtension
                field.filePath = destinationFile!!.getPath()
            }
            formFragment.mActivity?.runOnUiThread(object : Runnable {
                override fun run() {
                    // For an auto-save subform the layout is found through its row: if
                    // subformRecord sits at index 2 of subFormEntries, child 2 of
                    // containerSubformEntries is searched by the field name tag. Other fields are
                    // found by tag in the main fields layout.
                    val fieldLayoutFinal = if (fieldObject.isSubformField && formFragment.formVM.getBaseSubFormField()!!.isAutoSaveEnabled) {
                        val mSubFormEntriesTag =
                            videoCompressionManager.subformRecord!!
                        val subformEntriesList =
                            formFragment.formVM.getBaseSubFormField()!!.subFormEntries
                        if (mSubFormEntriesTag != null) {
                            val subFormPositionFromTag = subformEntriesList!!
                                .indexOf(mSubFormEntriesTag)
                            // indexOf gives -1 when the record is no longer among the entries, so
                            // no layout is updated.
                            if (subFormPositionFromTag >= 0) {
                                val subFormEntryView =
                                    formFragment.containerSubformEntries!!.getChildAt(
                                        subFormPositionFromTag
                                    ) as LinearLayout
                                val subFormFieldsLinearLayout =
                                    subFormEntryView.findViewById<View>(R.id.subFormFieldsLinearLayout) as LinearLayout
                                // A collapsed row hides its fields section, so the lookup is
                                // skipped and only the record value is updated below.
                                if (subFormFieldsLinearLayout.getVisibility() == View.VISIBLE) {
                                    subFormFieldsLinearLayout.findViewWithTag<View>(
                                        field.field.fieldName
                                    ) as LinearLayout
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        formFragment.fieldsLinearLayout!!
                            .findViewWithTag<View>(field.getField().fieldName) as LinearLayout
                    }
                    if (fieldLayoutFinal != null) {
                        val imageUploadProgressBar =
                            fieldLayoutFinal!!.findViewById<View>(R.id.progressBarImageViewAfterImageUpload) as ProgressBar
                        val playIconImageView =
                            fieldLayoutFinal!!.findViewById<View>(R.id.playIconImageView) as ZCCustomTextView
                        val imageView =
                            fieldLayoutFinal!!.findViewById<View>(R.id.previewImageView) as ImageView
                        // Ends the in-progress look: the spinner is hidden, the play icon is shown
                        // and the preview animation is stopped.
                        imageUploadProgressBar.setVisibility(View.GONE)
                        playIconImageView.setVisibility(View.VISIBLE)
                        imageView.clearAnimation()
                        // Replaces the preview's tap behaviour with a dialog offering play and
                        // remove for the compressed video.
                        imageView.setOnClickListener(object : AfterSelectClickListener(formFragment, fieldLayoutFinal, resultFile, field) {

                            override fun onClick(p0: View?) {
                                formFragment.exitFormWithAlert = true
                                val builder =
                                    AlertDialog.Builder(formFragment.mActivity)
                                val inflater =
                                    formFragment.mActivity.getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE
                                    ) as LayoutInflater
                                val dialogView =
                                    inflater.inflate(R.layout.alert_dialog_listview, null)
                                builder.setView(dialogView)
                                val alertDialogListView =
                                    dialogView.findViewById<View>(R.id.alertDialogListview) as ListView
                                val listViewItems =
                                    ArrayList<ValueAndIconPair>()

                                val playOption = ValueAndIconPair(
                                    formFragment.getResources().getString(R.string.form_label_playvideo),
                                    formFragment.getResources().getString(R.string.icon_Play)
                                )
                                // Items are added in order, so play is position 0 and remove is
                                // position 1 for the item listener.
                                listViewItems.add(playOption)

                                val removeOption = ValueAndIconPair(
                                    formFragment.getResources().getString(R.string.form_label_removevideo),
                                    formFragment.getResources().getString(R.string.icon_Remove)
                                )
                                listViewItems.add(removeOption)

                                val imagePreviewListViewLocal =
                                    AlertDialogListviewAdapter(
                                        formFragment.mActivity, listViewItems
                                    )
                                alertDialogListView.setAdapter(imagePreviewListViewLocal)

                                builder.setNegativeButton(formFragment.getResources().getString(R.string.ui_label_cancel), null)
                                builder.create()
                                // Dialog buttons can be fetched only after the dialog is shown,
                                // which is why tinting comes after show().
                                val alertDialog = builder.show()
                                if (ZOHOCreator.getCurrentApplication() != null) {
                                    val negativeButton =
                                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                    negativeButton.setTextColor(ZCBaseUtil.getThemeColor(formFragment.mActivity))
                                }
                                ZCBaseUtil.customizeTextInAlertDialog(alertDialog, formFragment.context as Activity?)
                                // The item listener receives this click listener and the shown
                                // dialog.
                                alertDialogListView.onItemClickListener =
                                    AlertDialogItemClickListener(
                                        this, alertDialog
                                    )
                            }

                        })
                    }
                    // Runs even when no layout was found, so the record value always carries the
                    // file name and the resultFile path before the upload and the user-input
                    // check.
                    field.fileSelected = true
                    field.fileName = fileNameWithExtension
                    field.filePath = resultFile!!.path
                    formFragment.checkAndDoUploadFile(field.getField(), field)
                    formFragment.checkAndCallOnUserInput(field.field)

                    // Start the next queued video unless it is already running. Once the queue
                    // is empty, clear the form-wide running flag.
                    if (FormFragment.videoQueue.size > 0 && !FormFragment.videoQueue[0].isCompressionRunning) {
                        FormFragment.videoQueue[0].initCompression()
                    } else if (FormFragment.videoQueue.isEmpty()) {
                        formFragment.formVM.videoCompressionRunning = false
                    }
                }
            })
        }
        // This check runs right away on the calling thread, while the copy inside the runnable
        // runs later. The isCompressionRunning test keeps the later one from starting the same job
        // twice. On error, or with no activity, only this check advances the queue.
        if (FormFragment.videoQueue.size > 0 && !FormFragment.videoQueue[0].isCompressionRunning) {
            FormFragment.videoQueue[0].initCompression()
        } else if (FormFragment.videoQueue.isEmpty()) {
            formFragment.formVM.videoCompressionRunning = false
        }
    }

}
