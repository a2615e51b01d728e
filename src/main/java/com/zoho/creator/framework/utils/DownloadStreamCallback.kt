package com.zoho.creator.framework.utils

import java.io.ByteArrayOutputStream

/**
 * Told by NetworkUtil.downloadFile when the bytes of a download have all been written; keeps
 * how many bytes the buffer that the download fills ended with.
 */
class DownloadStreamCallback(private val outputStream: ByteArrayOutputStream) {

    var downloadedSize = 0
        private set

    fun onDownloadCompleted() {
        downloadedSize = outputStream.size()
    }
}
