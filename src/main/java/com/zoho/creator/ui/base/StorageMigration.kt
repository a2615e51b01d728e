/*
 * Moves downloaded audio, video and file items out of the app-named folder on shared external
 * storage into the matching download folders under the app's external files directory, then
 * removes the old folders. runScopedStorageMigrationAsync wraps the work in StorageManager's
 * coroutine helpers. Any Exception is reported as a non-fatal analytics event instead of escaping.
 * moveFiles carries over only plain files whose names start with digits and an underscore, and
 * leaves everything else in place.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.os.Environment
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.storage.StorageManager
import java.io.File

object StorageMigration {
    private val DIGIT_REGEX = "\\d+".toRegex()

    fun runScopedStorageMigrationAsync(context: Context) {
        StorageManager.runInMainCoroutine {
            StorageManager.runAsync {
                try {
                    runMigrationForScopedStorage(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ZOHOCreator.addJAnalyticsNonFatelException("Exception while migrating files from External Storage", e)
                }
            }
        }
    }

    internal fun runMigrationForScopedStorage(context: Context) {
        val appName = context.getString(context.applicationInfo.labelRes)

        val external = File(Environment.getExternalStorageDirectory().toString())
        val audioFile = File(external, "$appName/${context.getResources().getString(R.string.filelocation_folder_label_audio, appName)}")
        val videoFile = File(external, "$appName/${context.getResources().getString(R.string.filelocation_folder_label_video, appName)}")
        val fileFile = File(external, "$appName/${context.getResources().getString(R.string.filelocation_folder_label_file, appName)}")
        // Nothing is moved out of the photo folder's original subfolder; it is only deleted below.
        val originalImage = File(external, "$appName/${context.getResources().getString(R.string.filelocation_folder_label_photo, appName)}${File.separator}original")

        // The !! throws when external storage is unavailable, and through the async entry point
        // that exception is caught and reported.
        val appDir = context.getExternalFilesDir(null)!!.absolutePath
        val externalAudioFolderPath = File(appDir+ ZCBaseUtil.getAudioFileDownloadLocation(context))
        val externalVideoFolderPath = File(appDir+ ZCBaseUtil.getVideoFieldDownloadLocation(context))
        val externalFileFolderPath = File(appDir+ ZCBaseUtil.getFileDownloadLocation(context))

        moveFiles(audioFile, externalAudioFolderPath)
        moveFiles(videoFile, externalVideoFolderPath)
        moveFiles(fileFile, externalFileFolderPath)

        // File.delete removes a directory only when it is empty, so a folder that still holds
        // unmoved files survives this cleanup.
        if (audioFile.exists()) {
            audioFile.delete()
        }
        if (videoFile.exists()) {
            videoFile.delete()
        }
        if (fileFile.exists()) {
            fileFile.delete()
        }
        if (originalImage.exists()) {
            originalImage.delete()
        }
    }

    // Moves only plain files whose name starts with a numeric prefix followed by "_".
    private fun moveFiles(source: File, target: File) {
        if (!source.exists()) {
            return
        }
        // listFiles yields null for a non-directory or on an I/O error, which skips the loop, but
        // the target folder is still created.
        val files = source.listFiles()
        if (!target.exists()) {
            target.mkdirs()
        }
        files?.forEach { f ->
            if (!f.isDirectory) {
                val index = f.name.indexOf("_")
                if (index != -1) {
                    // matches needs the whole prefix to be digits, so 123_scan.pdf moves while
                    // a1_scan.pdf and _scan.pdf stay.
                    if (f.name.substring(0, index).matches(DIGIT_REGEX)) {
                        // A file that renameTo cannot move stays in the source folder, which then
                        // keeps the later delete of that folder from succeeding.
                        f.renameTo(File(target, f.name))
                    }
                }
            }
        }
    }
}
