package com.zoho.creator.framework.network.ssl

/**
 * A trust manager that checks a server's certificate against one host name.
 */
interface TrustManagerHelper {
    fun setHostName(hostName: String)
}
