/*
 * Opens SharedPreferences by name, giving names in USER_PREF_LIST a per-user file when userZuid is
 * set. Any other name, or any name while userZuid is null, opens the file with exactly that name.
 */
package com.calvodex.appcreator

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtil {
    private var userZuid: String? = null
    private val USER_PREF_LIST =
        ArrayList(listOf("LoginPreferences", "FileDownloadService", "TranslationPrefs", "Translation"))
    /**
     * Captured once, when the object is first initialised, and reused by every call.
     */
    private val context = ZCreatorApplication.delegate
    private fun isUserBasedSharedPreference(prefName: String): Boolean {
        return userZuid != null && USER_PREF_LIST.contains(prefName)
    }

    fun getSharedPreferencesObj(sharedPrefName: String): SharedPreferences {
        var sharedPrefName = sharedPrefName
        // User-specific preferences are kept in a separate file per user
        if (isUserBasedSharedPreference(sharedPrefName)) {
            // For example, "LoginPreferences" with userZuid "123" opens "LoginPreferences__123".
            sharedPrefName = "$sharedPrefName" + "__" + userZuid
        }
        return context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
    }
}
