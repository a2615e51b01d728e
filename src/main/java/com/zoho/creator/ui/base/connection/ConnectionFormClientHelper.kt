package com.zoho.creator.ui.base.connection

import com.zoho.creator.framework.model.connection.OAuthConnectionAuthorizationTask

/**
 * The host of a connection form (the auth-parameters sheet), which the form reports back to.
 */
interface ConnectionFormClientHelper {

    /** The server asks for the service's OAuth sign-in: the host opens it and hands the result back to the form. */
    fun handleOAuthAuthorizationTask(authorizationTask: OAuthConnectionAuthorizationTask)

    /** The connection is authorized. */
    fun onAuthorizationSuccess()
}
