/*
 * Runs the post-login work on the IO dispatcher, then opens the portal or normal-app activity. A
 * ZCException is only logged, and the progress bar is hidden on every exit.
 */
package com.calvodex.appcreator

import android.util.Log
import android.view.View
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SplashScreenForOnPremise.doInitialTasksAndStartNextActivity(
    isUserLoggingIn: Boolean
) {
    try {
        // The ID is read before doWorkAfterLogin runs, so routing uses the value present on entry;
        // an ID of 0 routes to the normal app.
        val isCustomerPortalUser = ZOHOCreator.getPortalID() != 0L
        withContext(Dispatchers.IO) {
            MobileUtil.setIsFromSplash(true)
            MobileUtilNew.checkAndCleanInvalidTicketReLogin(
                application,
                ZOHOCreator.getZohoUser(false)
            )
            viewModel.doWorkAfterLogin(isUserLoggingIn)
        }
        CreatorJAnalyticsUtil.setUserInstanceOnlyIfAlreadySet(this, viewModel.zohoUser)
        if (isCustomerPortalUser) {
            startNextActivityForPortal()
        } else {
            startNextActivityForNormalApp()
        }
    } catch (e: ZCException) {
        Log.e("Splash - On Premise", e.message ?: "")
    } finally {
        screenProgressBar.visibility = View.GONE
    }
}
