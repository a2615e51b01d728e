package com.zoho.creator.framework.network.ssl

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

/**
 * CustomHostNameVerifier : To verify the hostname is trusted by the user.
 *
 * This will allows only [defaultHostnameVerifier] is truster or if the certificate
 * is trusted by user then returns true.
 *
 */
internal class CustomHostNameVerifier(private val defaultHostnameVerifier: HostnameVerifier):HostnameVerifier {

    /**
     * Accepts the host when the default verifier passes, or when the user trusted this host and
     * the peer's leaf certificate equals the one stored under its name.
     */
    override fun verify(hostname: String, session: SSLSession?): Boolean {

        if (defaultHostnameVerifier.verify(hostname, session)) {
            return true;
        } else if(TrustManagerUtil.isCertificateTrustedByUser(hostname) && isPeerCertificateStoredFor(hostname, session)) {
            return true
        }
        return false
    }

    /**
     * Returns false when nothing is stored, the session is null, the peer is unverified or sent no
     * certificates.
     */
    private fun isPeerCertificateStoredFor(hostname: String, session: SSLSession?): Boolean {
        val storedCertificate = TrustManagerUtil.getServerCertificateForDomain(hostname) ?: return false
        val peerCertificate = try {
            session?.peerCertificates?.firstOrNull()
        } catch (e: SSLPeerUnverifiedException) {
            null
        } ?: return false
        return peerCertificate == storedCertificate
    }
}
