/*
 * Appends each received string to the caller-owned response buffer.
 */
package com.zoho.creator.framework.network

internal class PostUrlHttpMethodResponseAppender(private val responseBuffer :StringBuilder) : Function1<String, Unit> {
    override fun invoke(it: String) {
        responseBuffer.append(it)
    }
}
