package com.zoho.creator.ui.base.storage

import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback

/**
 * Runs a save to shared storage again once the user allows the storage permission; refused, the
 * file is not saved.
 */
class StoragePermissionCallback(private val onPermissionAllowed: () -> Unit) : AppPermissionRequestCallback {

    override fun onPermissionGranted() {
        onPermissionAllowed()
    }

    override fun onPermissionDenied() {
    }
}
