/*
 * Stand-in for the maker's file-preview support library (com.zoho.creator.filepreviewsupportlibrary,
 * which no registry serves): the members the app calls. A sheet is shown by handing the file to
 * the viewer app that the system picks (ACTION_VIEW through the app's FileProvider); the audio and
 * video players are the app's own built-in ones.
 */
package com.zoho.creator.filepreviewsupportlibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.zoho.creator.customviews.filepreview.media.AudioPlayerHelper
import com.zoho.creator.customviews.filepreview.media.VideoPlayerHelper
import com.zoho.creator.customviews.filepreview.media.impl.DefaultAudioPreviewImpl
import com.zoho.creator.customviews.filepreview.media.impl.DefaultVideoPreviewImpl
import java.io.File

object ExternalLibraryPreviewUtil {

    @JvmStatic
    fun getAudioPlayerImpl(context: Context, userAgent: String): AudioPlayerHelper = DefaultAudioPreviewImpl(context)

    @JvmStatic
    fun getVideoPlayerImpl(context: Context, userAgent: String): VideoPlayerHelper = DefaultVideoPreviewImpl(context)

    /** Opens the file at filePath in a viewer: ACTION_VIEW of its content URI with its MIME type. */
    @JvmStatic
    fun openSheetPreviewActivityFromFile(activity: Activity, filePath: String) {
        val file = File(filePath)
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "text/csv"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, file.name))
    }
}
