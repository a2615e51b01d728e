package com.calvodex.appcreator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * The launcher shortcuts that the app adds for applications.
 */
object AppShortcutsUtil {

    /**
     * Removes the app's shortcuts, as when the user who added them signs out; the pinned ones
     * stay on the launcher, disabled, as the platform lets an app do no more.
     */
    fun removeAllShortcuts(context: Context) {
        ShortcutManagerCompat.removeAllDynamicShortcuts(context)
        ShortcutManagerCompat.disableShortcuts(context, pinnedShortcuts(context).map { it.id }, null)
    }

    /** The app's shortcuts pinned to the launcher, disabled ones included. */
    fun pinnedShortcuts(context: Context): List<ShortcutInfoCompat> =
        ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED)

    /**
     * Asks the launcher to pin a shortcut that opens the application: the app's start screen with
     * the application's address as its link.
     */
    fun pinApplicationToLauncher(activity: Activity?, application: ZCApplication, icon: Bitmap, view: View) {
        val context = activity ?: return
        val address = ZCBaseUtil.getCreatorServerDomainWithPrefix() + "/" + application.appOwner + "/" + application.appLinkName
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(address), context, SplashScreenForOnPremise::class.java)
        val shortcut = ShortcutInfoCompat.Builder(context, application.appOwner + "_" + application.appLinkName)
            .setShortLabel(application.appName ?: application.appLinkName ?: "")
            .setIcon(IconCompat.createWithBitmap(icon))
            .setIntent(intent)
            .build()
        // One disabled at a sign-out is enabled again, since the platform pins no disabled shortcut.
        ShortcutManagerCompat.enableShortcuts(context, listOf(shortcut))
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)
    }
}
