/*
 * Implements the analytics interface with a companion whose functions do no analytics work. Event,
 * error, feedback, init and crash-dialog calls return without doing anything. The three status
 * queries and isJAnalyticsExists always return false. The setters for crash reporting, usage stats
 * and anonymous tracking always throw a RuntimeException. Both user-instance entry points route to
 * one private helper, which only dismisses a supplied consent dialog and returns false.
 */
package com.calvodex.appcreator

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri

import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.ui.base.CommonInterfaceForJAnalyticsUtil

import java.util.HashMap

import org.json.JSONObject

class CreatorJAnalyticsUtil : CommonInterfaceForJAnalyticsUtil {
    companion object {
        @JvmStatic
        fun addEvent(id: Int) {
        }

        @JvmStatic
        fun addEvent(id: Int, customValues: HashMap<String?, String?>) {
        }

        fun initZAnalytics(application: Application) {
        }

        @JvmStatic
        fun reportError(
            context: Context,
            feedbackMessage: String,
            isAttachApplicationLogs: Boolean,
            logsUriList: List<Uri?>,
            successCallback: TaskStatusCallback
        ) {
        }

        fun setNonFatalException(throwable: Throwable) {
        }

        fun setNonFatalException(throwable: Throwable, customProps: JSONObject) {
        }

        /**
         * The result is discarded, and the helper gets a null dialog, so this call has no effect.
         */
        fun setUserInstanceOnlyIfAlreadySet(activity: Activity, user: ZOHOUser?) {
            setUserInstance(activity, user, null, true)
        }

        fun setUserInstanceAndShowConsentDialog(
            activity: Activity, user: ZOHOUser?,
            dialog: CommonInterfaceForJAnalyticsUtil.AnalyticsUserConsentDialog?
        ): Boolean {
            // Always false; a non-null dialog is dismissed before returning.
            return setUserInstance(activity, user, dialog, false)
        }

        /**
         * The activity, user and isOnlyIfAlreadySet arguments are never read.
         */
        private fun setUserInstance(
            activity: Activity?, user: ZOHOUser?,
            dialog: CommonInterfaceForJAnalyticsUtil.AnalyticsUserConsentDialog?, isOnlyIfAlreadySet: Boolean
        ): Boolean {
            // The dialog's OnDismiss callback runs without any dialog being shown.
            if (dialog != null) {
                dialog.OnDismiss()
            }
            return false
        }
        
        fun removeUserInstanceFromAnalytics(user: ZOHOUser?) {
        }

        fun showLastSessionCrashedDialog(mActivity: Activity) {
        }

        @JvmStatic
        fun submitFeedback(
            context: Context,
            feedbackMessage: String,
            isAttachApplicationLogs: Boolean,
            isAttachAsAnonymous: Boolean,
            logsUriList: List<Uri?>,
            successCallback: TaskStatusCallback
        ) {
        }

        /**
         * Throws on every call, whatever isEnabled is, so callers must catch it or avoid calling
         * it.
         */
        fun enableCrashReporting(isEnabled: Boolean) {
            throw RuntimeException("Analytics is not supported")
        }

        fun sendUsageStats(application: Application, isEnabled: Boolean) {
            throw RuntimeException("Analytics is not supported")
        }

        /**
         * Ignores emailAddress and reports usage stats as off for every account.
         */
        fun isUsageStatsEnabled(emailAddress: String): Boolean {
            return false
        }

        fun isCrashReportingEnabled(emailAddress: String): Boolean {
            return false
        }

        fun trackAnonymously(isEnabled: Boolean) {
            throw RuntimeException("Analytics is not supported")
        }

        fun isTrackingAnonymously(emailAddress: String): Boolean {
            return false
        }

        /**
         * Always false, which matches the throwing setters above.
         */
        fun isJAnalyticsExists(): Boolean{
            return false
        }
    }
}
