package com.zoho.creator.framework.network.ssl

import android.os.Build
import android.util.Log

import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.utils.ZCFileUtil

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.KeyStore
import java.security.cert.X509Certificate

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509ExtendedTrustManager
import javax.net.ssl.X509TrustManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Helper class to get custom TrustManagers for sending request.
 *
 */
internal object TrustManagerUtil {

    private var keyStore: KeyStore? = null

    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    fun getTrustManagers(hostName: String?): Array<TrustManager>? {

        /**
         * Content is read from file only if the KeyStore is not loaded yet.
         */
        val keyStore = keyStore ?: loadFromKeyStoreFile()
        // init(null) yields the platform CA trust manager. Re-initialising with the loaded store
        // gives one that trusts only the user's saved certificates. Each takes index 0.
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)

        val baseTrustManager = factory.trustManagers[0]

        factory.init(keyStore)
        val localTrustManager = factory.trustManagers[0]

        // Returns null when either manager is not an X509TrustManager.
        if (baseTrustManager is X509TrustManager && localTrustManager is X509TrustManager) {
            // The API 24 path is chosen only when the base manager is an X509ExtendedTrustManager;
            // localTrustManager is cast to the same type.
            val finalTrustManagerArray = arrayOf<TrustManager>(if (Build.VERSION.SDK_INT >= 24 && baseTrustManager is X509ExtendedTrustManager) {
                CustomTrustManagerApi24(baseTrustManager, localTrustManager as X509ExtendedTrustManager)
            } else {
                CustomTrustManagerBelowApi24(baseTrustManager, localTrustManager, hostName)
            })
            // Cached only once a usable manager is built, so later calls skip the file read.
            this.keyStore = keyStore
            return finalTrustManagerArray
        }
        return null
    }

    /**
     * [isCertificateTrustedByUser]:
     * This will return trust if user trusted the certificate for [hostName].
     * else returns false.
     *
     * @param hostName  : [String] Used to get the certificate for [hostName].
     *
     * @return true if user trusted the certificate for [hostName] else returns false.
     */
    fun isCertificateTrustedByUser(hostName: String) : Boolean {
        // False while no key store has been loaded.
        return keyStore?.containsAlias(hostName) == true

    }

    /**
     * [addServerCertificateToKeyStore]:
     * Will trust the certificate for [hostName]
     *
     * This method should be called only when user trusted the certificate for [hostName].
     * Once it is added to KeyStore, it should register new trust manager by creating new socket factory.
     *
     * @param hostName  : Used to trust the certificate for this [hostName]
     * @param certificateChain : [Array] of [X509Certificate]
     *
     */
    fun addServerCertificateToKeyStore(hostName: String, certificateChain: Array<X509Certificate>) {
        // certificateChain must not be empty. Only the leaf is kept, matching how the checks
        // compare the first certificate of a chain.
        val certificate = certificateChain[0]
        keyStore?.setCertificateEntry(hostName, certificate)
        // keyStore must already be loaded by getTrustManagers, or this throws a
        // NullPointerException. The file is written asynchronously, while the in-memory entry
        // applies at once.
        storeKeystoreInFile(keyStore!!)

        /**
         * After adding new certificate into KeyStore, it is required to get new SSLSocketFactory.
         * Because if not, previous socket factory will not trust the certificate.
         */
        (HttpsURLConnection.getDefaultSSLSocketFactory() as CustomSocketFactory).reInitalizeDefaultSSLSocketFactory()
    }

    /**
     * Consent flags are cleared only when a file existed. In-memory entries are removed either
     * way.
     */
    fun removeAllCertificateFromKeyStore() {
        val file: File = ZCFileUtil.keyStoreFile
        if (file.exists()) {
            SSLUtil.isConsentScreenShown.clear()
            file.delete()
        }

        val aliases = keyStore?.aliases()
        if (aliases != null) {
            while (aliases.hasMoreElements()) {
                val alias: String = aliases.nextElement()
                keyStore?.deleteEntry(alias)
            }
        }

    }

    fun getServerCertificateForDomain(hostName : String): X509Certificate? {
        return keyStore?.getCertificate(hostName) as? X509Certificate
    }

    /**
     * Always throws. A null or empty chain rethrows the original exception, since there is nothing
     * to show the user.
     */
    fun wrapExceptionAndThrowIt(hostName: String, certificates: Array<out X509Certificate>?, exception: Throwable): Nothing {
        if (certificates == null || certificates.isEmpty()) {
            throw exception
        } else {
            throw ZCCertificateException(SSLCertificateHolder(hostName, certificates as Array<X509Certificate>), exception)
        }
    }

    private fun loadFromKeyStoreFile(): KeyStore {
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())

        /**
         * Need to check if the user created keystore file exists or not.
         * If it is added before.
         */
        val keyStoreFile = ZCFileUtil.keyStoreFile
        // With no file, an empty store is initialised so lookups return null instead of failing.
        if (keyStoreFile.exists()) {
            val inputStream = FileInputStream(keyStoreFile)
            val passwordArray = "my_secret_key".toCharArray()
            inputStream.use { keyStore.load(it, passwordArray) }
        } else {
            keyStore.load(null, null)
        }
        return keyStore
    }

    private fun storeKeystoreInFile(store: KeyStore) {

        // Launched on Main, then switched to IO, so the caller returns before the file is written.
        // Failures are only logged.
        coroutineScope.launch {
            withContext(Dispatchers.IO) {

                try {
                    val keyStoreFile = ZCFileUtil.keyStoreFile
                    val fileOutputStream = FileOutputStream(keyStoreFile)
                    val passwordArray = "my_secret_key".toCharArray()
                    fileOutputStream.use { store.store(it, passwordArray) }
                    fileOutputStream.close()
                } catch (exception : Exception) {
                    Log.e("Trust Manager Util", exception.message ?: "")
                }
            }

        }
    }
}
