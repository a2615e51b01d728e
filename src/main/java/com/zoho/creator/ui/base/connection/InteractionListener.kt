package com.zoho.creator.ui.base.connection

import com.zoho.creator.framework.model.connection.ZCConnection

/**
 * What a connection item asks of the sheet that lists it: fetch the components that use the
 * connection, show them all, or start authorizing the connection.
 */
interface InteractionListener {
    fun fetchComponentsForConnection(connection: ZCConnection, connectionDataUpdateListener: ConnectionDataUpdateListener)
    fun showAllComponentsInConnection(connection: ZCConnection)
    fun onAuthorizeConnectionClicked(connection: ZCConnection, connectionDataUpdateListener: ConnectionDataUpdateListener)
}
