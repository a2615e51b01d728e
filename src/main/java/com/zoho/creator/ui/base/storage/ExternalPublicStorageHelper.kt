/*
 * Copies files into shared public storage: the Downloads collection, the image, audio or video
 * MediaStore collections, or a document Uri returned by another screen. On Android Q and later,
 * each MediaStore entry is inserted with IS_PENDING set to 1. The bytes are then written through a
 * file descriptor inside a StorageManager.runAsync block, started from runInMainCoroutine, and the
 * flag is cleared afterwards. Below Q, each save first passes the storage permission check, which
 * is given a lambda that repeats the same call. Display names are made unique by adding " (n)"
 * before the extension, checked against either a folder or a MediaStore collection.
 */
package com.zoho.creator.ui.base.storage

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.zoho.creator.framework.databases.closeSmoothly
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCFragment

import java.io.File
import java.io.InputStream

object ExternalPublicStorageHelper {
    /**
     * Carries the source file while the screen waits for a result. handleActionResult reads
     * inputFile with !! once a Uri comes back under request code 9342, so it must be set before
     * that result arrives.
     */
    class SaveToDeviceState : ZCBaseActivity.SavedInputStateForResult() {
        var inputFile: File? = null
    }

    /**
     * Returns true when the caller must stop and wait. On Q and later it returns false without
     * checking anything. Below Q it returns true when checkAppPermission reports the storage
     * permission as not held, and it hands the retry lambda to StoragePermissionCallback.
     */
    private fun isStoragePermissionRequired(activity: AppCompatActivity, onPermissionAllowed: () -> Unit): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return false
        return !AppPermissionsUtil.checkAppPermission(activity, null, AppPermissionsUtil.PERMISSION_TYPE_STORAGE, 9341, true, false, null, StoragePermissionCallback(onPermissionAllowed))
    }

    /**
     * On Q and later, this inserts a pending Downloads row under a unique name, copies inputFile
     * into it, clears the pending flag and shows a toast. Below Q, it writes straight into the
     * public Downloads directory and deletes the target file if the copy throws.
     */
    fun addToDownloadsMediaStore(activity: ZCBaseActivity, fragment: ZCFragment?, fileName: String, inputFile: File) {
        var contentResolver = activity.contentResolver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            val contentValues = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, getNewDisplayName(contentResolver, collection, fileName))
                // The row is inserted as pending. It stays so until the update after the write
                // sets IS_PENDING back to 0.
                put(MediaStore.Files.FileColumns.IS_PENDING, 1)
            }
            // insert can return null, and that case ends in the IllegalStateException below.
            val contentUri = contentResolver.insert(collection, contentValues)
            if (contentUri != null) {
                StorageManager.runInMainCoroutine {
                    StorageManager.runAsync {
                        // Opening in "w" mode targets the new row, and the !! turns a null
                        // descriptor into an exception. The finally closes the descriptor even
                        // when the copy throws.
                        val fileDescriptor = contentResolver.openFileDescriptor(contentUri, "w")!!
                        try {
                            StorageManager.writeInputStreamToFile(inputFile.inputStream(), fileDescriptor)
                        } finally {
                            fileDescriptor.close()
                        }
                    }
                    // Clearing the values first makes the update change only IS_PENDING and not
                    // write DISPLAY_NAME again.
                    contentValues.clear()
                    contentValues.put(MediaStore.Files.FileColumns.IS_PENDING, 0)
                    contentResolver.update(contentUri, contentValues, null, null)
                    Toast.makeText(activity, activity.getString(R.string.ui_message_file_saved_successfully_downloads_folder), Toast.LENGTH_SHORT).show()
                }
            } else {
                throw IllegalStateException("Uri object is null")
            }
        } else {
            // While the permission is missing, this returns at once. The lambda re-runs this
            // method with the same four arguments after the callback reports the grant.
            if (isStoragePermissionRequired(activity, { addToDownloadsMediaStore(activity, fragment, fileName, inputFile) })) {
                return
            }

            val downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // The name is made unique against files already in the folder. If "report.pdf" exists,
            // the file is written as "report (1).pdf".
            val fileDisplayName = getNewDisplayName(downloadsFolder, fileName)
            val file = File(downloadsFolder, fileDisplayName)
            StorageManager.runInMainCoroutine {
                try {
                    StorageManager.runAsync {
                        StorageManager.writeInputStreamToOutputStream(inputFile.inputStream(), file.outputStream())
                    }
                    Toast.makeText(activity, activity.getString(R.string.ui_message_file_saved_successfully_downloads_folder), Toast.LENGTH_SHORT).show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // This removes whatever the failed copy left under the chosen name.
                    file.delete()
                }
            }
        }
    }

    /**
     * Opens the file as a stream and delegates to the stream overload, which returns the same Uri
     * or null.
     */
    fun addToImageMediaStore(activity: AppCompatActivity, fileName: String, file: File): Uri? {
        return addToImageMediaStore(activity, fileName, file.inputStream())
    }

    /**
     * Returns the inserted Uri straight away, while the copy is still running in the coroutine. It
     * returns null when the permission check has to wait, and throws when insert yields null. The
     * stream is captured in the retry lambda, so a deferred call reads the same stream object.
     */
    fun addToImageMediaStore(activity: AppCompatActivity, fileName: String, inputStream: InputStream): Uri? {
        if (isStoragePermissionRequired(activity, { addToImageMediaStore(activity, fileName, inputStream) })) {
            return null
        }

        val contentResolver = activity.contentResolver
        // On Q and later this uses the primary external volume collection; below Q it uses the
        // legacy EXTERNAL_CONTENT_URI.
        var contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        // Uniqueness is checked against DISPLAY_NAME rows in the image collection, not against
        // files in the Pictures folder.
        var fileDisplayName = getNewDisplayName(contentResolver, contentUri, fileName)
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileDisplayName)
            // The MIME type comes from the original fileName. The " (n)" suffix goes before the
            // extension, so the display name has the same type.
            put(MediaStore.Images.Media.MIME_TYPE, ZCBaseUtilKt.getMimeType(fileName))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Files.FileColumns.IS_PENDING, 1)
        } else {
            val picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // Below Q, the DATA column sets where the row's file lives: Pictures plus the uniqued
            // display name, so the path and the name match.
            contentValues.put(MediaStore.Files.FileColumns.DATA, picturesFolder.absolutePath + File.separator + fileDisplayName)
        }
        val insertedUri = contentResolver.insert(contentUri, contentValues)
        if (insertedUri != null) {
            StorageManager.runInMainCoroutine {
                try {
                    StorageManager.runAsync {
                        val fileDescriptor = contentResolver.openFileDescriptor(insertedUri, "w")!!
                        try {
                            StorageManager.writeInputStreamToFile(inputStream, fileDescriptor)
                        } finally {
                            fileDescriptor.close()
                        }
                    }
                    // IS_PENDING was only set on Q and later, so it is only cleared there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        contentValues.clear()
                        contentValues.put(MediaStore.Files.FileColumns.IS_PENDING, 0)
                        contentResolver.update(insertedUri, contentValues, null, null)
                    }
                    Toast.makeText(activity, activity.getString(R.string.ui_message_file_saved_successfully), Toast.LENGTH_SHORT).show()
                } catch (ex: Exception) {
                    // A failed write is only logged. The inserted row remains, and its Uri has
                    // already been returned to the caller.
                    ex.printStackTrace()
                }
            }
            return insertedUri
        } else {
            throw IllegalStateException("Uri object is null")
        }
    }

    /**
     * Works the same way as the image stream overload, but with the Audio collection, its
     * IS_PENDING column and the Music folder.
     */
    fun addToAudioMediaStore(activity: AppCompatActivity, fileName: String, inputStream: InputStream): Uri? {
        if (isStoragePermissionRequired(activity, { addToAudioMediaStore(activity, fileName, inputStream) })) {
            return null
        }

        val contentResolver = activity.contentResolver
        var contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        }

        var fileDisplayName = getNewDisplayName(contentResolver, contentUri, fileName)
        val contentValues = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, fileDisplayName)
            put(MediaStore.Audio.Media.MIME_TYPE, ZCBaseUtilKt.getMimeType(fileName))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Audio.Media.IS_PENDING, 1)
        } else {
            val musicFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
            contentValues.put(MediaStore.Files.FileColumns.DATA, musicFolder.absolutePath + File.separator + fileDisplayName)
        }
        val insertedUri = contentResolver.insert(contentUri, contentValues)
        if (insertedUri != null) {
            StorageManager.runInMainCoroutine {
                try {
                    StorageManager.runAsync {
                        val fileDescriptor = contentResolver.openFileDescriptor(insertedUri, "w")!!
                        try {
                            StorageManager.writeInputStreamToFile(inputStream, fileDescriptor)
                        } finally {
                            fileDescriptor.close()
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        contentValues.clear()
                        contentValues.put(MediaStore.Audio.Media.IS_PENDING, 0)
                        contentResolver.update(insertedUri, contentValues, null, null)
                    }
                    Toast.makeText(activity, activity.getString(R.string.ui_message_file_saved_successfully), Toast.LENGTH_SHORT).show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            return insertedUri
        } else {
            throw IllegalStateException("Uri object is null")
        }
    }

    /**
     * Works the same way as the image stream overload, but with the Video collection, its
     * IS_PENDING column and the Movies folder.
     */
    fun addToVideoMediaStore(activity: AppCompatActivity, fileName: String, inputStream: InputStream): Uri? {
        if (isStoragePermissionRequired(activity, { addToVideoMediaStore(activity, fileName, inputStream) })) {
            return null
        }

        val contentResolver = activity.contentResolver
        var contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }

        var fileDisplayName = getNewDisplayName(contentResolver, contentUri, fileName)
        val contentValues = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, fileDisplayName)
            put(MediaStore.Video.Media.MIME_TYPE, ZCBaseUtilKt.getMimeType(fileName))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 1)
        } else {
            val moviesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            contentValues.put(MediaStore.Files.FileColumns.DATA, moviesFolder.absolutePath + File.separator + fileDisplayName)
        }
        val insertedUri = contentResolver.insert(contentUri, contentValues)
        if (insertedUri != null) {
            StorageManager.runInMainCoroutine {
                try {
                    StorageManager.runAsync {
                        val fileDescriptor = contentResolver.openFileDescriptor(insertedUri, "w")!!
                        try {
                            StorageManager.writeInputStreamToFile(inputStream, fileDescriptor)
                        } finally {
                            fileDescriptor.close()
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        contentValues.clear()
                        contentValues.put(MediaStore.Video.Media.IS_PENDING, 0)
                        contentResolver.update(insertedUri, contentValues, null, null)
                    }
                    Toast.makeText(activity, activity.getString(R.string.ui_message_file_saved_successfully), Toast.LENGTH_SHORT).show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            return insertedUri
        } else {
            throw IllegalStateException("Uri object is null")
        }
    }

    /**
     * Returns true for request code 9342 even when the result is not OK or no Uri came back, so
     * the caller treats that code as handled. Any other code returns false and changes nothing. On
     * success, the saved input file is copied into the returned Uri.
     */
    fun handleActionResult(activity: AppCompatActivity, requestCode: Int, resultCode: Int, data: Intent?, savedInputStateForResult: ZCBaseActivity.SavedInputStateForResult?): Boolean {
        if (requestCode == 9342) {
            if (resultCode == Activity.RESULT_OK) {
                // A state of any other type casts to null, so the copy is skipped but true is
                // still returned.
                val saveToDeviceState = savedInputStateForResult as? SaveToDeviceState
                val uri: Uri? = data?.data
                if (saveToDeviceState != null && data != null && uri != null) {
                    StorageManager.runInMainCoroutine {
                        StorageManager.runAsync {
                            // The descriptor on the returned Uri is opened for writing and is
                            // closed in the finally even if the copy fails.
                            val fileDescriptor = activity.contentResolver.openFileDescriptor(uri, "w")!!
                            try {
                                StorageManager.writeInputStreamToFile(saveToDeviceState.inputFile!!.inputStream(), fileDescriptor)
                            } finally {
                                fileDescriptor.close()
                            }
                        }
                        Toast.makeText(activity, "File Saved", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * The candidate is checked against the folder, with i counting up until no file of that name
     * exists. For "photo.jpg" with "photo.jpg" and "photo (1).jpg" present, the loop makes two
     * steps and returns "photo (2).jpg".
     */
    fun getNewDisplayName(folder: File, fileName: String): String {
        var dotIndex = fileName.lastIndexOf('.')
        // A fileName with no dot is treated as having no extension. Only the last dot splits
        // the name, so "a.tar.gz" becomes "a.tar (1).gz".
        if (dotIndex < 0) dotIndex = fileName.length
        var fileNameWithoutExtension = fileName.substring(0, dotIndex)
        var extension = fileName.substring(dotIndex)
        var fileDisplayName = fileName
        var i = 0
        while (File(folder, fileDisplayName).exists()) {
            i++
            fileDisplayName = "$fileNameWithoutExtension ($i)$extension"
        }
        return fileDisplayName
    }

    /**
     * Does the same splitting and numbering as the folder variant, but tests each candidate with
     * one MediaStore query on DISPLAY_NAME, passed as a selection argument.
     */
    private fun getNewDisplayName(resolver: ContentResolver, uri: Uri, fileName: String): String {
        var dotIndex = fileName.lastIndexOf('.')
        if (dotIndex < 0) dotIndex = fileName.length
        var fileNameWithoutExtension = fileName.substring(0, dotIndex)
        var extension = fileName.substring(dotIndex)
        var fileDisplayName = fileName
        val projection = arrayOf(MediaStore.MediaColumns._ID)
        var i = 0
        while (true) {
            var cursor: Cursor? = null
            try {
                // The query can return null. Then moveToFirst gives null, which is not true, so
                // the loop breaks and accepts the current name.
                cursor = resolver.query(uri, projection, MediaStore.MediaColumns.DISPLAY_NAME + "=?", arrayOf(fileDisplayName), null)
                if (cursor?.moveToFirst() == true) {
                    i++
                    fileDisplayName = "$fileNameWithoutExtension ($i)$extension"
                } else {
                    break
                }
            } finally {
                // Each candidate's cursor is closed before the next query runs, and also on the
                // break path.
                cursor?.closeSmoothly()
            }
        }
        return fileDisplayName
    }
}
