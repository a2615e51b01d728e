package com.zoho.creator.framework.network.ssl

import java.security.cert.X509Certificate

/**
 * Holder class for storing info about host name and its certificate
 */
class SSLCertificateHolder(val hostName : String,
                           val certificates : Array<X509Certificate>) {

}
