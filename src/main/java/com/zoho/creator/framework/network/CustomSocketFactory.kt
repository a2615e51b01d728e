/*
 * Wraps an inner SSLSocketFactory built from a TLS SSLContext and passes every socket it creates
 * through enableTLSOnSocket, which limits the socket to the newest of TLSv1.2, TLSv1.1 or TLSv1 it
 * supports. When the build configuration's bypassSSLErrorWithConsent flag is set, the inner
 * factory is built instead from trust managers that TrustManagerUtil returns for a domain, and the
 * first of them is exposed through trustManager. The companion object holds the protocol choice
 * shared by all instances. It also has helpers that open SSLSecurityConsentActivity for a host's
 * certificate.
 */
package com.zoho.creator.framework.network

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.MobileInterface
import com.zoho.creator.framework.network.ssl.CustomHostNameVerifier
import com.zoho.creator.framework.network.ssl.SSLCertificateHolder
import com.zoho.creator.framework.network.ssl.SSLUtil
import com.zoho.creator.framework.network.ssl.TrustManagerUtil
import com.zoho.creator.framework.network.ssl.ZCCertificateException
import com.zoho.creator.framework.network.ssl.activities.SSLSecurityConsentActivity
import com.zoho.creator.framework.utils.ZOHOCreator
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

class CustomSocketFactory : SSLSocketFactory {

    /**
     * Assigned only by getSSLSocketFactory, so it stays null when the constructor takes the plain
     * default-context path.
     */
    var trustManager: TrustManager? = null
        private set

    /**
     * Assigned in the constructor and replaced by reInitalizeDefaultSSLSocketFactory; the
     * cipher-suite getters and every createSocket overload delegate to it.
     */
    private lateinit var internalSSLSocketFactory: SSLSocketFactory

    /**
     * Same as passing a null domain to the other constructor.
     */
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    constructor() : this(null)

    @Throws(NoSuchAlgorithmException::class, KeyManagementException::class)
    constructor(domain: String?) : super() {
        // Passing null to init makes the platform supply default key managers, trust managers and
        // randomness.
        internalSSLSocketFactory = if (!ZOHOCreator.getBuildConfiguration().bypassSSLErrorWithConsent) {
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, null, null)
            sslContext.socketFactory
        } else {
            val defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            // This swaps the process-wide default verifier used by every HttpsURLConnection, and
            // each construction wraps whatever default is current at that moment.
            HttpsURLConnection.setDefaultHostnameVerifier(CustomHostNameVerifier(defaultHostnameVerifier))
            getSSLSocketFactory(domain)
        }
    }

    // Enables only the highest supported TLS version; the choice is computed once and cached.
    private fun enableTLSOnSocket(socket: Socket?): Socket? {
        if (socket != null && socket is SSLSocket) {
            val supportedProtocols = socket.getSupportedProtocols()
            // The cache lives in the companion, so the first SSLSocket seen by any instance fixes
            // the list for all later sockets, for example supported [TLSv1, TLSv1.1, TLSv1.2]
            // gives ["TLSv1.2"] and [TLSv1, TLSv1.1] gives ["TLSv1.1"].
            if (enabledProtocols == null) {
                val protocols = ArrayList<String>(3)
                var containsTLSV1_2 = false
                var containsTLSV1_1 = false
                var containsTLSV1 = false
                for (protocol in supportedProtocols) {
                    if (protocol == null) {
                        continue
                    } else if (protocol == "TLSv1") {
                        containsTLSV1 = true
                    } else if (protocol == "TLSv1.1") {
                        containsTLSV1_1 = true
                    } else if (protocol == "TLSv1.2") {
                        containsTLSV1_2 = true
                    }
                }
                // If none of the three names is supported, the list stays empty.
                if (containsTLSV1_2) {
                    protocols.add("TLSv1.2")
                } else if (containsTLSV1_1) {
                    protocols.add("TLSv1.1")
                } else if (containsTLSV1) {
                    protocols.add("TLSv1")
                }
                // Both reports are skipped when getMobileInterface returns null.
                if (!containsTLSV1_2) {
                    ZOHOCreator.getMobileInterface()?.addNonFatelExceptionOnlyOnceForSSLVersion(supportedProtocols)
                } else {
                    ZOHOCreator.getMobileInterface()?.changePreferenceIfSSLVersionUpgraded(containsTLSV1_2)
                }
                enabledProtocols = protocols.toTypedArray()
            }
            // The array was assigned just above or on an earlier call, so this branch only needs
            // its size.
            val length = enabledProtocols?.size ?: throw NullPointerException()
            // An empty list leaves the socket's existing enabled protocols in place rather than
            // enabling none; null and non-SSL sockets are returned unchanged.
            if (length != 0) {
                socket.setEnabledProtocols(enabledProtocols)
            }
        }
        return socket
    }

    /**
     * Cipher suites come straight from the inner factory and are not filtered here.
     */
    override fun getDefaultCipherSuites(): Array<String> {
        return internalSSLSocketFactory.getDefaultCipherSuites()
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return internalSSLSocketFactory.getSupportedCipherSuites()
    }

    @Throws(IOException::class)
    override fun createSocket(): Socket? {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket())
    }

    @Throws(IOException::class)
    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket? {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(socket, host, port, autoClose))
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int): Socket? {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port))
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int, inetAddress: InetAddress, localPort: Int): Socket? {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, inetAddress, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(inetAddress: InetAddress, port: Int): Socket? {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(inetAddress, port))
    }

    @Throws(IOException::class)
    override fun createSocket(inetAddress: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket? {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(inetAddress, port, localAddress, localPort))
    }

    /**
     * Rebuilds the inner factory with trust managers for a null domain and also replaces
     * trustManager. Sockets created earlier keep the old context.
     */
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    internal fun reInitalizeDefaultSSLSocketFactory() {
        internalSSLSocketFactory = getSSLSocketFactory(null)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    private fun getSSLSocketFactory(domain: String?): SSLSocketFactory {
        val trustManagers = TrustManagerUtil.getTrustManagers(domain)
        var trustManager: TrustManager? = null
        // When getTrustManagers returns null, trustManager becomes null and init falls back to the
        // platform's default trust managers.
        if (trustManagers != null) {
            trustManager = trustManagers[0]
        }
        this.trustManager = trustManager
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, trustManagers, null)
        return sslContext.socketFactory
    }

    companion object {
        /**
         * Shared by every instance and null until the first SSLSocket passes through
         * enableTLSOnSocket.
         */
        private var enabledProtocols: Array<String>? = null

        /**
         * Returns true only when a server certificate is recorded for hostName and
         * SSLUtil.isConsentScreenShown has no true entry for it. The mobile interface must also be
         * absent or allow consent for this activity. The consent screen is then started for
         * result.
         */
        @Throws(KeyStoreException::class)
        fun showConsentForInvalidSSLCertificateForDomain(activity: AppCompatActivity, fragment: Fragment?, hostName: String, requestCode: Int): Boolean {
            val serverCertificateForDomain = TrustManagerUtil.getServerCertificateForDomain(hostName)
            if (serverCertificateForDomain != null && SSLUtil.isConsentScreenShown[hostName] != true) {
                val mobileInterface: MobileInterface? = ZOHOCreator.getMobileInterface()
                if (mobileInterface == null || mobileInterface.isConsentShouldShownToUserForSSLError(activity)) {
                    val sslCertificateHolder = SSLCertificateHolder(hostName, arrayOf(serverCertificateForDomain))
                    val intentForCertificateHolder =
                        SSLSecurityConsentActivity.getIntentForCertificateHolder(activity, sslCertificateHolder)
                    // Given a fragment, the result goes to the fragment's onActivityResult;
                    // otherwise it goes to the activity's.
                    fragment?.startActivityForResult(intentForCertificateHolder, requestCode) ?: activity.startActivityForResult(intentForCertificateHolder, requestCode)
                    return true
                }
            }
            return false
        }

        fun showConsentForInvalidSSLCertificateIfRequired(activity: AppCompatActivity, exception: ZCException, requestCode: Int) {
            // Looks for the certificate exception two causes deep first, then one level deep; if
            // neither level holds one, nothing is started.
            var cause = exception.cause?.cause as? ZCCertificateException
            if (cause == null) {
                cause = exception.cause as? ZCCertificateException
            }
            if (cause != null) {
                activity.startActivityForResult(SSLSecurityConsentActivity.getIntentForException(activity, cause), requestCode)
            }
        }

        /**
         * The result is whatever TrustManagerUtil.isCertificateTrustedByUser reports for this
         * host.
         */
        fun isDomainHaveUnTrustedSSLCertificate(hostName: String): Boolean {
            return TrustManagerUtil.isCertificateTrustedByUser(hostName)
        }
    }
}
