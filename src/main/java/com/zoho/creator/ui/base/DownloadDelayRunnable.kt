package com.zoho.creator.ui.base

/** Starts a file download once its delay has passed. */
class DownloadDelayRunnable(private val fileDownloader: FileDownloader) : Runnable {
    override fun run() {
        fileDownloader.startDownload()
    }
}
