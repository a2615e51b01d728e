package com.zoho.creator.ui.base

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.util.SparseArray

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback

/**
 * Checks and requests the runtime permissions that a feature needs, by permission type
 * (102 location, 103 storage; for the media fields: 108 gallery and 109 camera from Android 10 on,
 * 100 camera with storage below it). The answer to a request reaches the callback through
 * onRequestPermissionsResult, which the activity or fragment that made the request forwards.
 */
object AppPermissionsUtil {

    const val PERMISSION_TYPE_LOCATION = 102
    const val PERMISSION_TYPE_STORAGE = 103
    const val PERMISSION_TYPE_CAMERA_STORAGE = 100
    const val PERMISSION_TYPE_GALLERY = 108
    const val PERMISSION_TYPE_CAMERA = 109

    private val pendingCallbacks = SparseArray<AppPermissionRequestCallback>()

    private fun getPermissions(permissionType: Int): Array<String> {
        return when (permissionType) {
            PERMISSION_TYPE_LOCATION -> arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            // From Android 10 the app writes to the shared Downloads and media folders without
            // the storage permission.
            PERMISSION_TYPE_STORAGE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) emptyArray() else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // From Android 10 picking from the gallery needs no permission; the camera does.
            PERMISSION_TYPE_GALLERY -> emptyArray()
            PERMISSION_TYPE_CAMERA -> arrayOf(Manifest.permission.CAMERA)
            PERMISSION_TYPE_CAMERA_STORAGE -> arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            else -> throw IllegalArgumentException("Unknown permission type $permissionType")
        }
    }

    /**
     * True when the permissions of the type are granted. Otherwise, with requestIfNotGranted,
     * asks for them (through the fragment when one is given, so that its
     * onRequestPermissionsResult is called) and keeps the callback for the answer; with
     * showRationale the rationale message is shown first when the user has refused before.
     */
    @JvmStatic
    fun checkAppPermission(
        activity: Activity,
        fragment: Fragment?,
        permissionType: Int,
        requestCode: Int,
        requestIfNotGranted: Boolean,
        showRationale: Boolean = false,
        rationaleMessage: String? = null,
        callback: AppPermissionRequestCallback? = null
    ): Boolean {
        val notGranted = getPermissions(permissionType).filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (notGranted.isEmpty()) {
            return true
        }
        if (!requestIfNotGranted) {
            return false
        }
        if (callback != null) {
            pendingCallbacks.put(requestCode, callback)
        }
        val permissions = notGranted.toTypedArray()
        val needsRationale = showRationale && rationaleMessage != null &&
                permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        if (needsRationale) {
            AlertDialog.Builder(activity)
                .setMessage(rationaleMessage)
                .setPositiveButton(android.R.string.ok) { _, _ -> requestPermissions(activity, fragment, permissions, requestCode) }
                .setNegativeButton(R.string.ui_label_cancel) { _, _ -> onRequestPermissionsResult(requestCode, IntArray(0)) }
                .setOnCancelListener { onRequestPermissionsResult(requestCode, IntArray(0)) }
                .show()
        } else {
            requestPermissions(activity, fragment, permissions, requestCode)
        }
        return false
    }

    private fun requestPermissions(activity: Activity, fragment: Fragment?, permissions: Array<String>, requestCode: Int) {
        if (fragment != null) {
            @Suppress("DEPRECATION")
            fragment.requestPermissions(permissions, requestCode)
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }

    /**
     * Hands the answer of a request to the callback kept for its request code. Returns false
     * when no callback waits for that code.
     */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean {
        val callback = pendingCallbacks.get(requestCode) ?: return false
        pendingCallbacks.remove(requestCode)
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.onPermissionGranted()
        } else {
            callback.onPermissionDenied()
        }
        return true
    }
}
