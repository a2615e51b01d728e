/*
 * Account-lifecycle helpers that work through shared preferences. When a migration to OAuth fails,
 * handleAuthToOAuthMigrationFailure reports it and queues LogoutTask on a serial executor. That
 * task logs the user out, clears the Login preferences, and leaves the IS_INVALID_TICKET_LOGOUT
 * flag and the previous user's first email in LoginPreferences. On the next login,
 * checkAndCleanInvalidTicketReLogin reads that pair, wipes local data only when the new user
 * differs, and then drops the pair. Other helpers read the app version code and throttle the
 * SSL-error consent screen with a seven-day window.
 */
package com.calvodex.appcreator

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import com.github.orangegangsters.lollipin.lib.managers.LockManager
import com.calvodex.appcreator.CreatorOAuthProvider.OAuthLogoutListener
import com.calvodex.appcreator.MobileUtil.IS_COMPLETE_OAUTH_FLOW
import com.calvodex.appcreator.MobileUtil.deleteAccessedComponents
import com.calvodex.appcreator.MobileUtil.deleteStoredFiles
import com.calvodex.appcreator.MobileUtil.isBookingsService
import com.calvodex.appcreator.MobileUtil.logOut
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreator.accountsServerDomain
import com.zoho.creator.framework.utils.ZOHOCreator.setOAuthImplementationEnabled
import com.zoho.creator.framework.utils.ZOHOCreator.storeInsIdInPref
import com.zoho.creator.ui.base.ZCAsyncTask.ZC_SERIAL_ASYNC_EXECUTOR
import com.zoho.creator.ui.base.ZCBaseUtil
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

object MobileUtilNew {
    
    fun getInAppRatingHelper(): InAppRatingHelper? {
        return when {
            // Only the bookings service supplies a rating helper; every other case gets null, so
            // callers must handle a missing helper.
            isBookingsService() -> BookingsInAppRatingHelper
            else -> null
        }
    }

    @SuppressLint("CommitPrefEdits")
    internal fun checkAndCleanInvalidTicketReLogin(applicationInstance: Application, user: ZOHOUser?) {
        // Unless the complete OAuth flow is in use, nothing is checked and the LoginPreferences
        // flags stay untouched.
        if (!IS_COMPLETE_OAUTH_FLOW) {
            return
        }
        val sharedPreferences = applicationInstance.getSharedPreferences("LoginPreferences",
                Context.MODE_PRIVATE)
        // LogoutTask writes this flag. With a null user the flag is kept for a later call.
        if (user != null && sharedPreferences.getBoolean("IS_INVALID_TICKET_LOGOUT", false)) {
            var emailId: String? = null
            if (user.emailAddresses.isNotEmpty()) {
                emailId = user.emailAddresses[0]
            }
            val previousUserName = sharedPreferences.getString("PREVIOUS_LOGIN_USER_NAME", null)
            // Data is wiped when no previous email was stored or when it differs from the new
            // user's first email. A new user with no email gives a null emailId, which always
            // triggers the wipe. The same user logging back in keeps their data.
            if (previousUserName == null || previousUserName.isEmpty() || previousUserName != emailId) {
                removeOldUserData(applicationInstance)
            }
            // Both keys are removed whether or not data was wiped, so this check runs once per
            // invalid-ticket logout.
            val editor = sharedPreferences.edit()
            editor.remove("IS_INVALID_TICKET_LOGOUT")
            editor.remove("PREVIOUS_LOGIN_USER_NAME")
            editor.apply()
        }
    }

    fun removeOldUserData(context: Context) {
        // Clears the earlier account's stored files, accessed-info records, shortcuts, accessed
        // components, form media cache and Translation preferences, so none of them carry over to
        // the next user.
        deleteStoredFiles(context)
        ZCAPI.deleteAllUserAccessedInfoFiles()
        AppShortcutsUtil.removeAllShortcuts(context)
        deleteAccessedComponents(context)
        ZCBaseUtil.deleteFormMediaInternalCache(context)
        context.getSharedPreferences("Translation", Context.MODE_PRIVATE).edit()
                .clear().apply()
    }

    @SuppressLint("ApplySharedPref")
    fun clearAutomationPreference(context: Context) {
        // Removes only the automation entries and login-state flags; other keys in the Login file
        // are kept.
        val preferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.remove("Automation_URL")
        editor.remove("Automation_UserName")
        editor.remove("Is_Automation")
        editor.remove("IS_USER_LOGGED_IN_AFTER_THE_5_4_4_UPDATE")
        editor.remove("IS_USER_LOGGED_IN_AFTER_THE_5_5_0_UPDATE")
        editor.remove("IS_LOGGED_IN_WITH_SCOPES_ADDED_IN_V2_UPDATE")
        editor.remove("IS_LOGGED_IN_WITH_V2_API_SCOPES")
        editor.remove("IS_LOGGED_IN_WITH_SCOPES_ADDED_IN_CONNECTIONS_FEATURE")
        editor.apply()
        CreatorOAuthUtil.setDefaultOAuthProvider(1)
    }

    fun getAppVersionCode(context: Context) : Long {
        try {
            val applicationContext : Context = context.applicationContext
            val pInfo = applicationContext.packageManager.getPackageInfo(applicationContext.packageName,0)
            // On API 28 and above longVersionCode is read, which also holds the major version in
            // its upper 32 bits. Older releases only have the int versionCode.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                return pInfo.longVersionCode
            }
            return pInfo.versionCode.toLong()
        } catch (e: Exception) {
            // Any lookup failure is returned as -1 rather than thrown.
            return -1
        }
    }

    // Returns -1 while the time since previousTime is within the limit, otherwise the current time
    fun isCurrentTimeExceedsTheLimit(previousTime: Long, startOfDay: Boolean, timeUnit: TimeUnit, logMsgCount: Long): Long {
        val calendar : Calendar = Calendar.getInstance()

        // With startOfDay the current time is cut to local midnight, so the value compared and
        // returned is a day start.
        if (startOfDay) {
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
        }

        val currTime : Long = calendar.timeInMillis

        // -1 means "never recorded", so the first call always returns the current time.
        if (previousTime == -1L) {
            return currTime
        }

        val timeDiff = currTime - previousTime
        // logMsgCount counts timeUnit units; for example, TimeUnit.DAYS with 7 gives 604,800,000
        // ms.
        val timeLimit = timeUnit.toMillis(logMsgCount)

        // The window is symmetric and exclusive. With a 7-day limit, a previousTime 3 days ago
        // (diff 259,200,000) returns -1. A previousTime exactly 7 days ago, or more than 7 days in
        // the future, returns currTime.
        return if ((timeDiff < timeLimit) && (timeDiff > -timeLimit)) {
            -1
        } else {
            currTime
        }
    }

    fun isConsentShouldShownToUserForSSLError(context: Context): Boolean {
        val prvTime = context.getSharedPreferences("Login", Context.MODE_PRIVATE).getLong(
            "USER_CONSENT_LAST_SHOWN_TIME_FOR_SSL_ERROR",
            -1L)
        // Compares the exact current time, not a day start, so consent shows again once a full 7
        // days have passed.
        val result = isCurrentTimeExceedsTheLimit(prvTime, false, TimeUnit.DAYS, 7)

        return result != -1L
    }

    fun notifyConsentScreenShownToUserForSSLError(context: Context) {
        // This must be called whenever the consent screen appears. Otherwise the stored value
        // stays -1 and the check above asks for consent on every call.
        context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
            .putLong("USER_CONSENT_LAST_SHOWN_TIME_FOR_SSL_ERROR",
                System.currentTimeMillis()).apply()
    }

    /**
     * Called when the migration from auth to OAuth has failed.
     *
     * The user is logged out while the user details are retained, and the failure
     * is reported to analytics when the auth token was invalidated.
     */
    internal fun handleAuthToOAuthMigrationFailure(
        applicationInstance: Application,
        errorCode: CreatorOAuthProvider.OAuthErrorCode,
        oAuthLogoutListener: CreatorOAuthProvider.OAuthLogoutListener
    ) {
        val zohoUser = ZOHOUser.zohoUserObjectForMigration

        val emailId: String? = if (zohoUser != null) {
            if (zohoUser.emailAddresses.isNotEmpty()) zohoUser.emailAddresses[0] else null
        } else {
            null
        }

        val exceptionMessage: String = StringBuilder().apply {
            append("Auth to OAuth Migration Failed: ")
            append(errorCode.iamErrorCode)

            append(", Accounts URL: ")
            append(accountsServerDomain)

            if (emailId != null)
                append(", Email id: $emailId")
        }.toString()

        CreatorJAnalyticsUtil.removeUserInstanceFromAnalytics(zohoUser)
        // The when takes only the first matching branch. If the analytics library exists, usage
        // stats are sent and an invalidated token is not also recorded as a non-fatal exception.
        when {
            CreatorJAnalyticsUtil.isJAnalyticsExists() -> {
                CreatorJAnalyticsUtil.sendUsageStats(applicationInstance, true)
            }
            CreatorOAuthProvider.OAuthErrorCode.AUTHTOKEN_INVALIDATED == errorCode -> {
                CreatorJAnalyticsUtil.setNonFatalException(Exception(exceptionMessage))
            }
        }

        // Whether logout succeeds or fails, the migration message is written to the OAuth log and
        // the caller's listener hears onLogoutSuccess.
        logoutAndRetainUser(applicationInstance, zohoUser, object : CreatorOAuthProvider.OAuthLogoutListener {
            override fun onLogoutSuccess() {
                handleLogoutSuccess()
            }

            override fun onLogoutFailed() {
                handleLogoutSuccess()
            }

            private fun handleLogoutSuccess() {
                ZCAPI.writeOAuthLogMessage("Migration", exceptionMessage)
                oAuthLogoutListener.onLogoutSuccess()
            }
        })
    }

    private fun logoutAndRetainUser(
        context: Context, user: ZOHOUser?,
        listener: OAuthLogoutListener,
    ) {
        // The serial executor keeps this logout from running at the same time as other tasks on
        // that executor.
        LogoutTask(user, context, listener).executeOnExecutor(ZC_SERIAL_ASYNC_EXECUTOR)
    }

    private class LogoutTask(
        private val zohoUser: ZOHOUser?,
        private val context: Context,
        private val logoutListener: OAuthLogoutListener,
    ) :
        AsyncTask<Any, Any, Any>() {
        override fun doInBackground(vararg objects: Any): Any? {
            try {
                // OAuth handling is switched off for the whole logout and switched back on in the
                // finally block, even when a step throws.
                setOAuthImplementationEnabled(false)
                if (zohoUser != null) {
                    ZOHOUser.setZOHOUser(zohoUser)
                }

                // Flag the invalid-ticket logout and remember the user, so the data is cleared only if another user logs in next
                with(context.getSharedPreferences("LoginPreferences",
                    Context.MODE_PRIVATE).edit()) {
                    putBoolean("IS_INVALID_TICKET_LOGOUT", true)
                    if (zohoUser != null &&
                        zohoUser.emailAddresses.isNotEmpty()
                    )
                        putString("PREVIOUS_LOGIN_USER_NAME", zohoUser.emailAddresses[0])
                    apply()
                }

                // Clears the app-lock passcode so the next login does not inherit it.
                val appLock = LockManager.getInstance()
                appLock.appLock.setPasscode(null)

                logOut()
                val preferences = context.getSharedPreferences("Login",
                    Context.MODE_PRIVATE)

                storeInsIdInPref(context, null)

                // A manually entered auth token is cleared locally through the user object;
                // otherwise the framework performs the logout.
                if (preferences.getBoolean("isAuthTokenEnteredManually", false)) {
                    ZOHOUser.setUserCredentialNull()
                    zohoUser?.logout()
                } else {
                    ZOHOCreator.logout(true)
                }

                // The whole Login file is cleared here, so the manual-token flag must be read
                // before this line.
                preferences.edit().clear().apply()

                val sharedPreferences = context.getSharedPreferences("CUSTOMERPORTAL",
                    Context.MODE_PRIVATE)
                sharedPreferences.edit().remove("AUTHGEN").apply()

                CreatorJAnalyticsUtil.removeUserInstanceFromAnalytics(zohoUser)
                try {
                    // Deletes only the files directly inside the profile-picture folder on
                    // external storage. Failures are logged and logout continues.
                    val downloadlocation =
                        File(Environment.getExternalStorageDirectory(),
                            ZCBaseUtil.getUserProfilePicFileLocation(context))
                    if (downloadlocation.isDirectory && downloadlocation.listFiles() !=
                        null) {
                        val files = downloadlocation.listFiles()
                        for (file in files) {
                            file.delete()
                        }
                    }
                } catch (ignored: java.lang.Exception) {
                    Log.e("Mobile_Util", ignored.message ?: "")
                }
            } finally {
                setOAuthImplementationEnabled(true)
            }
            return null
        }

        override fun onPostExecute(o: Any?) {
            super.onPostExecute(o)
            // Runs on the main thread after doInBackground returns; the result is always null.
            logoutListener.onLogoutSuccess()
        }
    }
}
