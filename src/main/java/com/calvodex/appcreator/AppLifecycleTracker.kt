/*
 * Counts started activities to tell when the app comes to the foreground and, if a passcode is
 * stored, opens CustomPinActivity. Splash screens are left out of the count, so the first
 * non-splash start after all activities were stopped brings the count to 1. isConfigChange, saved
 * on each stop, keeps the restart that follows a rotation from asking for the PIN again.
 */
package com.calvodex.appcreator

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity

class AppLifecycleTracker : Application.ActivityLifecycleCallbacks {

    private var count = 0
    private var isConfigChange = false

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {}

    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {}

    override fun onActivityStarted(activity: Activity) {
        if (activity !is SplashScreen &&
            activity !is SplashScreenForCustomerPortal &&
            activity !is SplashScreenForOnPremise
        ) {
            count++
        }
        // Example: leaving the app stops the last activity and the count goes from 1 to 0;
        // returning starts one, the count goes from 0 to 1, and this branch runs.
        if (count == 1) {
            // App enters foreground
            val mDefaultPreferences =
                PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
            // Only the presence of the PASSCODE key matters, not its value.
            val valueToCheck = mDefaultPreferences.contains("PASSCODE")

            // The PIN screen opens over any activity except an AppLockActivity of type 4. That
            // case reaches the else branch, where request codes 13 or 14 still open it when a
            // passcode exists.
            if (((!(activity is AppLockActivity) || activity.type != 4)) && valueToCheck && !isConfigChange) {
                val intent = Intent()
                intent.setClass(activity, CustomPinActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                activity.startActivity(intent)
            } else if (activity is AppLockActivity && !isConfigChange) {
                if (activity.requestCode == 14 || activity.requestCode == 13) {

                    if (valueToCheck) {
                        val intent = Intent()
                        intent.setClass(activity, CustomPinActivity::class.java)
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    }
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity !is SplashScreen && activity !is SplashScreenForCustomerPortal && activity !is SplashScreenForOnPremise) {
            count--
        }
        // A rotation reports isChangingConfigurations as true, so the restart that follows skips
        // the PIN prompt.
        isConfigChange = activity.isChangingConfigurations
    }

}
