package com.zoho.creator.ui.base

import android.content.Context
import android.net.Uri

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * The files that the app keeps on the device: the media cache under the app's files folder
 * (zc_media_files_cache), the cache folder, and the images of record summaries, cached by the
 * file path that their download URL names.
 */
object StorageUtil {

    private const val MEDIA_CACHE_FOLDER = "zc_media_files_cache"
    private const val SUMMARY_IMAGES_FOLDER = "summary_images"

    /** Deletes a file, or a folder with all it holds. */
    @JvmStatic
    fun deleteFile(file: File): Boolean {
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteFile(it) }
        }
        return file.delete()
    }

    /** Deletes a file or folder of the media cache (or another cache kept in the files folder). */
    @JvmStatic
    fun deleteMediaCacheFilesFromInternalStorage(file: File) {
        deleteFile(file)
    }

    /**
     * Deletes the folders under the app's private files directories (internal and external),
     * which hold files of earlier offline records and downloads. Plain files (preferences-like
     * files such as urlRequirements.txt) stay.
     */
    @JvmStatic
    fun deleteOldFileDirectories(context: Context) {
        val roots = listOfNotNull(context.filesDir, context.getExternalFilesDir(null))
        for (root in roots) {
            root.listFiles()?.filter { it.isDirectory }?.forEach { deleteFile(it) }
        }
    }

    /** Empties the app's cache folder, keeping the folder itself. */
    @JvmStatic
    fun clearCacheDirectory(context: Context) {
        context.cacheDir.listFiles()?.forEach { deleteFile(it) }
    }

    /**
     * Where the summary image of the URL is kept: its file path (the filepath query parameter),
     * made one file name, under the folder named by folderName ("" for the top of the cache).
     * With isGeneratedFile the generated prefix of the name (up to the first '_') is dropped.
     * Null when the URL names no file.
     */
    private fun getSummaryImageFile(context: Context, url: URL, folderName: String, isGeneratedFile: Boolean): File? {
        var filePath = Uri.parse(url.toString()).getQueryParameter("filepath") ?: return null
        filePath = filePath.trimStart('/').replace('/', '_')
        if (isGeneratedFile) {
            val index = filePath.indexOf('_')
            if (index != -1) {
                filePath = filePath.substring(index + 1)
            }
        }
        if (filePath.isBlank() || filePath == "." || filePath == "..") {
            return null
        }
        var folder = File(File(context.filesDir, MEDIA_CACHE_FOLDER), SUMMARY_IMAGES_FOLDER)
        if (folderName.isNotEmpty()) {
            folder = File(folder, folderName.replace('/', '_'))
        }
        return File(folder, filePath)
    }

    /** A stream of the kept summary image of the URL, or null when it has not been kept. */
    @JvmStatic
    fun getSummaryImageFileInputStreamIfAvailable(context: Context, url: URL, folderName: String, isGeneratedFile: Boolean): InputStream? {
        val file = getSummaryImageFile(context, url, folderName, isGeneratedFile) ?: return null
        return if (file.isFile && file.length() > 0) FileInputStream(file) else null
    }

    /**
     * Keeps the image that the connection answers with and returns a stream of the kept file.
     * Null when the answer is not a success or the URL names no file; then nothing has been read
     * from the connection.
     */
    @JvmStatic
    fun storeSummaryImageFromInputStreamAndGetFileInputStream(context: Context, connection: HttpURLConnection, folderName: String, isGeneratedFile: Boolean): InputStream? {
        val file = getSummaryImageFile(context, connection.url, folderName, isGeneratedFile) ?: return null
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            return null
        }
        file.parentFile?.mkdirs()
        val partFile = File(file.parentFile, file.name + ".part")
        try {
            connection.inputStream.use { input ->
                FileOutputStream(partFile).use { output -> input.copyTo(output) }
            }
        } catch (e: IOException) {
            partFile.delete()
            throw e
        }
        if (!partFile.renameTo(file)) {
            partFile.delete()
            throw IOException("Unable to keep " + file.name)
        }
        return FileInputStream(file)
    }

    /** The picture in file, or null when there is none or it is no picture; scaleDown samples one over 1024 px down. */
    fun downloadBitmapFromFile(file: File, scaleDown: Boolean): android.graphics.Bitmap? {
        if (!file.exists()) {
            return null
        }
        val options = android.graphics.BitmapFactory.Options()
        if (scaleDown) {
            options.inJustDecodeBounds = true
            android.graphics.BitmapFactory.decodeFile(file.path, options)
            var sample = 1
            while (maxOf(options.outWidth, options.outHeight) / sample > 1024) {
                sample *= 2
            }
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
        }
        return android.graphics.BitmapFactory.decodeFile(file.path, options)
    }

    /** Where the offline copy of a media field's file (its last path segment) is kept: files/media/<field>/<name>. */
    fun getFilePathForMediaField(context: Context, field: com.zoho.creator.framework.model.components.form.ZCField, url: String): String {
        val name = url.substringBefore('?').substringAfterLast('/')
        return File(File(File(context.filesDir, "media"), field.fieldName), name).path
    }
}
