/*
 * Builds File paths inside the app-specific external files directory.
 */
package com.zoho.creator.ui.base.storage

import android.content.Context
import java.io.File

object ExternalPrivateStorageHelper
{
    fun getExternalPrivateDir(context: Context, path: String, fileName: String = ""): File
    {
        val externalFilesDir = context.getExternalFilesDir(null)
        // path and fileName are joined with no separator, so "docs/" plus "a.pdf" gives
        // docs/a.pdf.
        return File(externalFilesDir, path + fileName)
    }

    private object Folder
}
