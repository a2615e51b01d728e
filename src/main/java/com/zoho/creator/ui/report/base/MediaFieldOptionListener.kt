package com.zoho.creator.ui.report.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.zoho.creator.filepreviewsupportlibrary.ExternalLibraryPreviewUtil
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.FilePreviewUtil
import com.zoho.creator.ui.base.ImageDownloadUtil
import com.zoho.creator.ui.base.ValueAndIconPair
import com.zoho.creator.ui.base.ZCBaseUtilKt
import java.io.File

/**
 * The actions on a media row's file (ZCViewUtil.getMediaFieldView): option 1 opens the file on
 * the device (a sheet, PDF or text file in the preview screen, any other file or audio and video
 * in the viewer the system picks); option 2 previews the file fresh from the server
 * (FilePreviewUtil.downloadFileAndShowPreview).
 */
internal class MediaFieldOptionListener(private val context: Context, private val recId: String,
                                        private val datablock: ZCDatablock?, private val recordValue: ZCRecordValue,
                                        private val file: File, private val callback: FilePreviewUtil.UICallback?) : ZCBaseUtilKt.OnOptionClickedListener {

    private val isPreviewable: Boolean
        get() = recordValue.field.type == ZCFieldType.FILE_UPLOAD &&
                FilePreviewUtil.getTypeOfFile(file.extension.lowercase()) in listOf(FilePreviewUtil.FileType.PDF, FilePreviewUtil.FileType.XLS, FilePreviewUtil.FileType.TEXT)

    /** The options dialog of the more-options mark: open, and preview for a file that has one. */
    fun showOptions() {
        val options = arrayListOf(ValueAndIconPair(1, context.getString(R.string.icon_View), context.getString(R.string.ui_label_open_file)))
        if (isPreviewable) {
            options.add(ValueAndIconPair(2, context.getString(R.string.icon_View), context.getString(R.string.ui_label_preview_file)))
        }
        ZCBaseUtilKt.showAlertDialogForShowingOptions(context, options, this)
    }

    override fun onOptionClick(valueAndIcon: ValueAndIconPair) {
        val activity = context as Activity
        if (valueAndIcon.id == 2) {
            val urlPair = ImageDownloadUtil.getFileDownloadURLForDownloadingFile(recId, recordValue, datablock, null, null,
                recordValue.value, null, -1, false) ?: return
            FilePreviewUtil.downloadFileAndShowPreview(activity, urlPair, file.name, callback)
        } else if (isPreviewable) {
            ExternalLibraryPreviewUtil.openSheetPreviewActivityFromFile(activity, file.absolutePath)
        } else {
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
            val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(intent, file.name))
        }
    }
}
