/*
 * Collects each string passed to invoke into the caller's error buffer.
 */
package com.zoho.creator.framework.network

internal class DownloadFileErrorAppender(private val errorBuffer: StringBuilder) : Function1<String, Unit> {
    override fun invoke(it: String) {
        errorBuffer.append(it)
    }
}
