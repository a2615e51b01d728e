/*
 * Wraps a response body in an 8192-byte buffered stream for a WebView, passing reads straight to
 * BufferedInputStream while available() reports the length supplied by the caller.
 */
package com.zoho.creator.ui.base

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream

class WebViewResponseStream(
    inputStream: InputStream,
    private val contentLength: Int
) :
    BufferedInputStream(inputStream, 8192) {
    @Throws(IOException::class)
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        return super.read(buffer, offset, length)
    }

    // Always reports the declared content length rather than the buffered byte count.
    override fun available(): Int {
        return sizeInBytes
    }

    private val sizeInBytes: Int
        private get() = contentLength

    override fun skip(byteCount: Long): Long {
        return byteCount
    }
}
