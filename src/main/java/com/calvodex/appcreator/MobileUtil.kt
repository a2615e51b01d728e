package com.calvodex.appcreator

import android.util.Log

/**
 * App-wide helpers. Holds only what the files in the build call; the launcher work gives it the
 * rest.
 */
object MobileUtil {

    /**
     * Records an exception that the app recovered from. The analytics library is not part of
     * this build, so it goes to the log under the given label.
     */
    @JvmStatic
    fun addJAnalyticsNonFatalException(label: String, exception: Exception?) {
        Log.e("NonFatal", label, exception)
    }
}
