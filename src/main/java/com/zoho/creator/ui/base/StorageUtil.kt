package com.zoho.creator.ui.base

import android.content.Context
import java.io.File

/**
 * Helpers for the app's stored files. Holds only what the files in the build call.
 */
object StorageUtil {

    /**
     * Deletes the folders under the app's private files directories (internal and external),
     * which hold files of earlier offline records and downloads. Plain files (preferences-like
     * files such as urlRequirements.txt) stay.
     */
    @JvmStatic
    fun deleteOldFileDirectories(context: Context) {
        val roots = listOfNotNull(context.filesDir, context.getExternalFilesDir(null))
        for (root in roots) {
            root.listFiles()?.filter { it.isDirectory }?.forEach { deleteRecursively(it) }
        }
    }

    private fun deleteRecursively(file: File) {
        file.listFiles()?.forEach { deleteRecursively(it) }
        file.delete()
    }
}
