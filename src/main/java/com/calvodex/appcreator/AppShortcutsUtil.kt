package com.calvodex.appcreator

import android.content.Context

import androidx.core.content.pm.ShortcutManagerCompat

/**
 * The launcher shortcuts that the app adds for applications.
 */
object AppShortcutsUtil {

    /** Removes the app's shortcuts, as when the user who added them signs out. */
    fun removeAllShortcuts(context: Context) {
        ShortcutManagerCompat.removeAllDynamicShortcuts(context)
    }
}
