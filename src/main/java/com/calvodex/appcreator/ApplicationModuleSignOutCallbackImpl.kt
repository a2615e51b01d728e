/*
 * Clears per-user app state on sign-out and resets shared settings afterwards. handleAppSignOut
 * runs the cleanup steps in order: usage counters, shortcuts, accessed components, sync work, the
 * lock passcode, logout, stored preferences, profile-picture files and the analytics user.
 * afterAllModulesCleared then restores the device language, clears the OAuth cache and sends usage
 * stats. clearPortalSharedPref is separate and resets only customer-portal settings.
 */
package com.calvodex.appcreator

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.github.orangegangsters.lollipin.lib.managers.LockManager
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.interfaces.SignOutCallbackForModule
import java.io.File

object ApplicationModuleSignOutCallbackImpl: SignOutCallbackForModule {
    override fun handleAppSignOut(context: Context, user: ZOHOUser?) {
        MobileUtil.checkAndIncrementCountForAccessingAppInNight(context, true)
        MobileUtil.checkAndNotifyMultiWindowModePref(context, true)
        AppShortcutsUtil.removeAllShortcuts(context)
        MobileUtil.deleteAccessedComponents(context)
        OfflineSyncingUtil.removeSyncTaskInWorkManager(context)
        val lockManager = LockManager.getInstance()
        // Setting the passcode to null removes the app lock that was set up for this user.
        lockManager.appLock.passcode = null
        MobileUtil.logOut()
        context.getSharedPreferences("Translation", Context.MODE_PRIVATE).edit().clear().apply()
        SharedPreferencesUtil.getSharedPreferencesObj("FileDownloadService").edit().clear().apply()

        try {
            // Only files directly inside the profile-picture folder are deleted. The loop never
            // recurses, so a subfolder that still has files in it stays in place.
            val profilePicFolder  = File(context.getExternalFilesDir(null), ZCBaseUtil.getUserProfilePicFileLocation(context))
            if (profilePicFolder.isDirectory && profilePicFolder.listFiles() != null) {
                val children = profilePicFolder.listFiles()
                for (i in children.indices) {
                    children[i].delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        CreatorJAnalyticsUtil.removeUserInstanceFromAnalytics(user)
    }

    override fun afterAllModulesCleared(context: Context) {
        // The language reset needs an Activity, so it is skipped for any other kind of Context.
        if (context is Activity) {
            MobileUtil.changeLang(ZOHOCreator.getDeviceLocale().language, context)
        }

        if (ZOHOCreator.getZCOAuthHelper() is OAuthHelperImplementation) {
            (ZOHOCreator.getZCOAuthHelper() as OAuthHelperImplementation).clearCache()
        }
        // Usage stats are sent only when the analytics library is present.
        if (!CreatorJAnalyticsUtil.isJAnalyticsExists()) {
            return
        }
        CreatorJAnalyticsUtil.sendUsageStats(ZCreatorApplication.delegate, true)
    }

    fun clearPortalSharedPref(context: Context) {
        if (ZCBaseUtil.isCustomerPortalApp(context)) {
            val customerPortalPref: SharedPreferences = context.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE)
            val isEUDomain = customerPortalPref.getBoolean("ISEUDOMAIN", false)
            val isCNDomain = customerPortalPref.getBoolean("ISCNDOMAIN", false)
            // The EU flag is checked before the CN flag. If neither flag is set, the default
            // accounts domain is left as it is.
            if (isEUDomain) ZOHOCreator.setDefaultAccountsDomain("accounts.zoho.eu") else if (isCNDomain) ZOHOCreator.setDefaultAccountsDomain(
                    "accounts.zoho.com.cn"
                )
            // Most portal keys are overwritten with empty, false or 0. The login-success key and
            // both domain flags are removed instead, so later getBoolean calls fall back to their
            // defaults.
            val prefEditor = customerPortalPref.edit()
            prefEditor.putBoolean("ISCUSTOMERPORTAL", false)
            prefEditor.putString("PORTALSHAREDBY", "")
            prefEditor.putString("PORTALURL", "")
            prefEditor.putString("PORTALAPPLINKNAME", "")
            prefEditor.putLong("PORTALID", 0L)
            prefEditor.putBoolean("PORTALSELFSIGNUP", false)
            prefEditor.putBoolean("AUTHGEN", false)
            prefEditor.putString("PORTALAPPLICATIONID", "")
            prefEditor.putString("PORTALSUBDOMAIN", "")
            prefEditor.remove("IS_LOGIN_SUCCESS_IN_PORTAL")
            prefEditor.remove("ISEUDOMAIN")
            prefEditor.remove("ISCNDOMAIN")
            prefEditor.apply()
        }
    }
}
