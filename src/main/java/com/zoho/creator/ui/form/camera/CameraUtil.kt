package com.zoho.creator.ui.form.camera

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore

/**
 * Opens the camera of an image field. The in-app camera (default camera, switching, self timer)
 * is not rebuilt: the system camera app stands in for it, and the extras that the callers add
 * for the in-app camera are ignored by it. It answers with a small picture in the "data" extra.
 */
object CameraUtil {

    @JvmStatic
    fun getCameraIntent(activity: Activity?): Intent {
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    }
}
