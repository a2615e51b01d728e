package com.calvodex.appcreator.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorNew

/**
 * The server-URL screen's work after sign-in: the signed-in user's details, and for a customer
 * portal whether its dashboard still has to fetch the section list.
 */
class SplashForAppWithServerUrlViewModel(application: Application) : AndroidViewModel(application) {

    /** The signed-in user; read as a property and as getZohoUser(). */
    @get:JvmName("zohoUserProperty")
    var zohoUser: ZOHOUser? = null
        private set

    /** True when the portal's dashboard must fetch the section list itself. */
    var isNetworkErrorOccurredInSectionListFetch = false
        private set

    private var errorMessageForIndividualApp: String? = null

    fun getZohoUser(): ZOHOUser? = zohoUser

    fun getErrorMessageForIndividualApp(): String? = errorMessageForIndividualApp

    /**
     * Runs on a background thread. Right after a sign-in the user's details come from the server;
     * on a later start from the cached copy, which the server refreshes when there is none.
     */
    @Throws(ZCException::class)
    fun doWorkAfterLogin(isUserLoggingIn: Boolean) {
        val user = ZOHOCreatorNew.getZOHOUserObject(isUserLoggingIn)
        if (user != null) {
            ZOHOUser.setZOHOUser(user)
        }
        zohoUser = user
        // The portal's sections are fetched by its dashboard, not here.
        isNetworkErrorOccurredInSectionListFetch = ZOHOCreator.getPortalID() != 0L
    }
}
