package com.zoho.creator.framework.network.ssl

import android.net.http.X509TrustManagerExtensions
import android.os.Build

import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

/**
 * This trust manager used for below 24 api apps.
 * [baseTrustManager] -> This trust manager will be trust manager will be globally trusted cas.
 * [localTrustManager] -> This trust manager will be trust manager will be locally trusted cas(cert that trusted by user).
 *
 * For above 17 api: [X509TrustManagerExtensions] is used to get the trusted chain.
 * For below 17 api : [baseTrustManager.checkServerTrusted] is used to get trusted chain.
 *
 */
internal class CustomTrustManagerBelowApi24(private val baseTrustManager : X509TrustManager,
                                            private val localTrustManager : X509TrustManager,
                                            private var hostName: String?): X509TrustManager, TrustManagerHelper {

    /**
     * X509TrustManagerExtensions needs API 17. Below that the host name cannot be passed to the
     * check.
     */
    private val x509Extension = if (Build.VERSION.SDK_INT >= 17) {
        X509TrustManagerExtensions(baseTrustManager)
    } else {
        null
    }

    private val localTrustManagerX509Extension = if (Build.VERSION.SDK_INT >= 17) {
        X509TrustManagerExtensions(localTrustManager)
    } else {
        null
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        baseTrustManager.checkClientTrusted(chain, authType)
    }

    /**
     * Same order as the API 24 manager: system check first, then the local store plus a leaf match
     * against the certificate stored for hostName.
     */
    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        try {
            if (x509Extension != null) {
                x509Extension.checkServerTrusted(chain, authType, hostName)
            } else {
                baseTrustManager.checkServerTrusted(chain, authType)
            }
            return
        } catch (t : Throwable) {
            val baseTrustManagerException: Throwable = t
            // Copied into a local val so the null check smart-casts and one value is used for
            // every step.
            val hostName = this.hostName
            if (hostName == null || hostName.isEmpty()) {
                throw t
            }
            try {
                if (localTrustManagerX509Extension != null) {
                    localTrustManagerX509Extension.checkServerTrusted(chain, authType, hostName)
                } else {
                    localTrustManager.checkServerTrusted(chain, authType)
                }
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

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return baseTrustManager.acceptedIssuers
    }

    /**
     * Needs to be set before the handshake. With no host name, every system failure is rethrown
     * unwrapped.
     */
    override fun setHostName(hostName: String) {
        this.hostName = hostName
    }
}
