package com.zoho.creator.ui.base.interfaces

import android.app.Activity

/**
 * What the app module does for the base module.
 */
interface UIProjectHelper {

    /**
     * Signs the user out from the given screen. withoutConfirmation: the session is no longer
     * valid (the server refused the user), so the user is not asked first.
     */
    fun signOut(activity: Activity, withoutConfirmation: Boolean)

    /** The small icon of a finished or failed download's notification. */
    fun getIconResourceForFileDownloadNotification(): Int
}
