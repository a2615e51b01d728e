package com.zoho.creator.ui.base.connection

import com.zoho.creator.framework.model.connection.ZCConnection

/**
 * A view that shows one connection and is told when its data changes: when a components request
 * has ended (with or without data) and when the connection has been authorized.
 */
interface ConnectionDataUpdateListener {
    fun getConnection(): ZCConnection
    fun onComponentsDataRequestCompleted()
    fun onConnectionAuthorized()
}
