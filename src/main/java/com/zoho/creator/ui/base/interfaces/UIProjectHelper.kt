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
    /** The screen is the application's screen (sections in a drawer or a list, with its bottom bar). */
    fun isApplicationDashBoardActivity(activity: Activity?): Boolean

    /** Shows the application screen's bottom bar again (the keyboard of a form closed). */
    fun makeBottomBarVisibileForApplicationDashBoard(activity: Activity?)

    /** The application screen's bottom bar for a form's keyboard: 1 focus left the fields, 2 keyboard shown, 3 keyboard hidden. */
    fun showOrHideBottomBarForApplicationDashBoard(activity: Activity?, state: Int)
}
