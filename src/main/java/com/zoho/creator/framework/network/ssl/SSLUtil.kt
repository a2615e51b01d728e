/*
 * Keeps certificate holders in memory under caller-chosen keys and passes user-approved
 * certificates to the keystore.
 */
package com.zoho.creator.framework.network.ssl

object SSLUtil {



    private val cacheHashMap : HashMap<String, SSLCertificateHolder> = HashMap()

    val isConsentScreenShown = HashMap<String, Boolean>()


    fun allowThisCertificate(certificateHolder: SSLCertificateHolder) {
        // Only the chain's first certificate is stored, with the host name as its alias.
        TrustManagerUtil.addServerCertificateToKeyStore(certificateHolder.hostName, certificateHolder.certificates)
    }



    fun addToIntentCache(uniqueKey :String,sslCertificateHolder: SSLCertificateHolder) {
        // A repeated key replaces the earlier holder.
        cacheHashMap[uniqueKey] =  sslCertificateHolder
    }

    fun getIntentDataFromCache(uniqueKey : String) : SSLCertificateHolder? {
        return cacheHashMap[uniqueKey]
    }
}
