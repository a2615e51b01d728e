package com.zoho.creator.ui.base.interfaces

/**
 * Told the answer to a permission request that AppPermissionsUtil.checkAppPermission made.
 */
interface AppPermissionRequestCallback {

    fun onPermissionGranted()

    fun onPermissionDenied()
}
