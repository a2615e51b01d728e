package com.zoho.creator.framework.network.ssl

import java.security.cert.CertificateException

/**
 * Holder class used to hold the trust management exception till
 * it is converted to application layer.
 *
 */
class ZCCertificateException(internal val certificateDetails: SSLCertificateHolder,
                                      exception: Throwable): CertificateException(exception.message) {

    /**
     * Keeps the original exception as the cause while reusing its message.
     */
    init {
        initCause(exception)
    }

    /**
     * Skips stack capture; the cause holds the useful trace.
     */
    override fun fillInStackTrace(): Throwable {
        return this
    }
}
