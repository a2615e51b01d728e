package com.zoho.creator.ui.base

import android.view.View
import android.widget.ProgressBar
import com.zoho.creator.framework.exception.ZCException

/** SheetLoaderActivity's loader: shows or hides its progress bar and tells the user of an error. */
class SheetLoaderUiCallback(private val progressBar: ProgressBar) {

    fun showHideLoader(show: Boolean) {
        progressBar.post { progressBar.visibility = if (show) View.VISIBLE else View.GONE }
    }

    fun onError(exception: ZCException) {
        progressBar.post { android.widget.Toast.makeText(progressBar.context, exception.message, android.widget.Toast.LENGTH_LONG).show() }
    }
}
