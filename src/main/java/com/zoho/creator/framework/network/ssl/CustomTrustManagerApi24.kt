package com.zoho.creator.framework.network.ssl

import java.net.Socket
import java.security.cert.X509Certificate

import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509ExtendedTrustManager

/**
 * This trust manager will be used only for Api >= 24.
 * [baseTrustManager] -> This trust manager will be trust manager will be globally trusted cas.
 * [localTrustManager] -> This trust manager will be trust manager will be locally trusted cas(cert that trusted by user).
 *
 *
 * Used [baseTrustManager] and other method (which is required to do ssl pinning for specific cert)
 * is calling for trusted chain by using [localTrustManager].
 * - [checkServerTrusted]
 *
 *
 */
internal class CustomTrustManagerApi24(private val baseTrustManager: X509ExtendedTrustManager,
                                       private val localTrustManager: X509ExtendedTrustManager) :
    X509ExtendedTrustManager(), TrustManagerHelper {

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?, socket: Socket?) {
        baseTrustManager.checkClientTrusted(chain, authType, socket)
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?, engine: SSLEngine?) {
        baseTrustManager.checkClientTrusted(chain, authType, engine)
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        baseTrustManager.checkClientTrusted(chain, authType)
    }

    /**
     * The user key store is consulted only after the system check fails and a host is known. The
     * leaf must then equal the certificate stored for that host, so a chain trusted locally for
     * some other host is still rejected.
     */
    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?, socket: Socket?) {

        // Stays null for non-SSL sockets, so any system failure is rethrown unchanged.
        var hostName: String? = null
        if (socket is SSLSocket) {
            hostName = socket.handshakeSession.peerHost
        }
        try {
            baseTrustManager.checkServerTrusted(chain, authType, socket)
            return
        } catch (t : Throwable) {
            val baseTrustManagerException: Throwable = t
            if (hostName == null || hostName.isEmpty()) {
                throw t
            }
            // Failures here are swallowed so that the system exception, not the local one, is what
            // gets wrapped below.
            try {
                localTrustManager.checkServerTrusted(chain, authType, socket)
                val storedCertificate = TrustManagerUtil.getServerCertificateForDomain(hostName)
                if (storedCertificate != null && chain?.firstOrNull() == storedCertificate) {
                    return
                }
            } catch (e : Exception) {
                // Need to throw custom cert exception while it is not trusting both trust managers.
            }
            // Wraps into ZCCertificateException carrying the chain, unless the chain is null or
            // empty.
            TrustManagerUtil.wrapExceptionAndThrowIt(hostName, chain, baseTrustManagerException)
        }
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?, engine: SSLEngine?) {

        // Null when there is no engine or handshake session, which makes any system failure
        // rethrow unchanged.
        val hostName = engine?.handshakeSession?.peerHost
        try {
            baseTrustManager.checkServerTrusted(chain, authType, engine)
            return
        } catch (t : Throwable) {
            val baseTrustManagerException: Throwable = t
            if (hostName == null || hostName.isEmpty()) {
                throw t
            }
            try {
                localTrustManager.checkServerTrusted(chain, authType, engine)
                val storedCertificate = TrustManagerUtil.getServerCertificateForDomain(hostName)
                if (storedCertificate != null && chain?.firstOrNull() == storedCertificate) {
                    return
                }
            } catch (e : Exception) {
                // Need to throw custom cert exception while it is not trusting both trust managers.
            }
            TrustManagerUtil.wrapExceptionAndThrowIt(hostName, chain, baseTrustManagerException)
        }

    }

    /**
     * Without a socket or engine there is no host to look up, so only the system check applies.
     */
    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        baseTrustManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return baseTrustManager.acceptedIssuers
    }

    /**
     * The host is read from the handshake session, so nothing needs storing here.
     */
    override fun setHostName(hostName: String) {}
}
