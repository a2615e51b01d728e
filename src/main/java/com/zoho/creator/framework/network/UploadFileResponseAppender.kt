/*
 * Appends each string it receives to the caller's upload response buffer.
 */
package com.zoho.creator.framework.network

internal class UploadFileResponseAppender(private val responseBuffer :StringBuilder) : Function1<String, Unit> {
    override fun invoke(it: String) {
        responseBuffer.append(it)
    }
}
