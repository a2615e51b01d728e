/*
 * Drives the on-premise splash screen through an OAuth token fetch. Start shows a loader, and
 * success stores the user from the fetched data and resumes the splash's initial tasks. Failure
 * either goes to auth-token migration handling or returns the user to the server input screen.
 */
package com.calvodex.appcreator

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.zoho.creator.framework.user.ZOHOUser

class ShowLoginScreenCallback(val splash : SplashScreenForOnPremise) : CreatorOAuthProvider.OAuthTokenCallback {
    override fun onTokenFetchInitiated() {
        splash.changeViewToLoaderScreen()
    }

    override fun onTokenFetchComplete(result: Bundle?) {
        val creatorOAuthProvider = CreatorOAuthUtil.getOAuthProvider()
        creatorOAuthProvider.setZohoUserFromUserData(splash.applicationContext)
        splash.doInitialTasks(true)
    }

    /**
     * Only failures that are neither a cancellation nor a network error, and that come with a
     * stored auth token, take the migration path. Every other failure goes back to the input
     * screen.
     */
    override fun onTokenFetchFailed(errorCode: CreatorOAuthProvider.OAuthErrorCode) {
        // An existing auth token means the user is migrating from auth token to OAuth
        if(CreatorOAuthProvider.OAuthErrorCode.USER_CANCELLED != errorCode && ZOHOUser.getAuthTokenForOAuth() != null && CreatorOAuthProvider.OAuthErrorCode.NETWORK_ERROR != errorCode){
            MobileUtilNew.handleAuthToOAuthMigrationFailure(splash.application, errorCode, ShowInitialScreenLogoutListener(this))
        }else{
            showInitialScreen(false)
            if(CreatorOAuthProvider.OAuthErrorCode.USER_CANCELLED != errorCode){
                // Cancellation by the user returns silently, with no toast.
                Toast.makeText(splash,errorCode.iamErrorCode,Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * When proceed is true, the server field is reset to its initial value and the proceed button
     * is clicked in code, which restarts the login flow.
     */
    fun showInitialScreen(proceed : Boolean) {
        if(splash.inputContainerLayout.visibility != View.VISIBLE){
            splash.changeViewBackToInputScreen()
        }else{
            splash.showOrHideProceedBtnLoader(false)
        }
        if(proceed){
            splash.editText.setText(splash.getInitialServerValue())
            splash.proceedBtn.callOnClick()
        }
    }
}
