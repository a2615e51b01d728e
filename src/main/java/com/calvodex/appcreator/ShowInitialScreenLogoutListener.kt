/*
 * Sends the login screen back to its initial state after an OAuth logout, whether it succeeded or
 * failed.
 */
package com.calvodex.appcreator

class ShowInitialScreenLogoutListener(private val loginScreen: ShowLoginScreenCallback) :
    CreatorOAuthProvider.OAuthLogoutListener {
    override fun onLogoutSuccess() {
        loginScreen.showInitialScreen(true)
    }

    override fun onLogoutFailed() {
        loginScreen.showInitialScreen(true)
    }
}
