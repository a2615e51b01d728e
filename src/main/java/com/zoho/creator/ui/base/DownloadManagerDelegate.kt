/*
 * Queues file downloads into the public Downloads directory and returns an id for each. Every
 * public overload builds a Request with title, file name, description and headers, then passes it
 * to downloadFile(urlString, request), which chooses by host between the platform DownloadManager
 * and PRDownloader. The PRDownloader path also starts GenericFileDownloadService. A single
 * instance built on the application context is shared through getInstance.
 */
package com.zoho.creator.ui.base

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment

import com.downloader.PRDownloader
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreator

class DownloadManagerDelegate(private val context: Context) {

    private val downloadManager: DownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * The pair's own headers go in as the additional headers, so they are applied after, and can
     * replace, the authorization headers.
     */
    fun downloadFile(urlPair: URLPair, fileName: String, authorization: String?): Long {
        val urlString = urlPair.toURLString()
        return downloadFile(urlString, fileName, authorization, urlPair.headers)
    }

    class Request(val title: String, val fileName: String) {

        /**
         * Header names are map keys, so a later put with the same name replaces the earlier value.
         */
        val headers = java.util.HashMap<String, String>()
        var description: String? = null
    }

    /**
     * When an authorization is given, it is sent together with the device info and agent type headers;
     * the additional headers are applied after these.
     */
    fun downloadFile(urlString: String, fileName: String, authorization: String?, additionalHeaders: Map<String, String>?): Long {
        // The file name serves as both the title and the saved file name.
        val request = Request(fileName, fileName)
        request.description = context.resources.getString(R.string.ui_label_appname)
        // A null authorization adds none of these three headers.
        if (authorization != null) {
            request.headers["Authorization"] = authorization
            request.headers["zc_device_info"] = ZOHOCreator.getZcDeviceInfo()
            request.headers["AGENT-TYPE"] = ZOHOCreator.getBuildConfiguration().agentType
        }
        if (additionalHeaders != null) {
            for ((key, value) in additionalHeaders) {
                request.headers[key] = value
            }
        }
        return downloadFile(urlString, request)
    }

    fun downloadFile(urlString: String, fileName: String): Long {
        val request = Request(fileName, fileName)
        request.description = context.resources.getString(R.string.ui_label_appname)
        return downloadFile(urlString, request)
    }

    fun downloadFile(urlString: String, request: Request): Long {
        val url = Uri.parse(urlString)
        // The non-null assertion throws when the URL has no host, for example a relative path.
        val host = url.host!!
        // Hosts for which CustomSocketFactory reports true go through PRDownloader, and all others
        // go through the system DownloadManager.
        if (CustomSocketFactory.isDomainHaveUnTrustedSSLCertificate(host)) {
            return downloadUsingCustomDownloader(urlString, request)
        } else {
            return downloadUsingDefaultDownloadManager(url, request)
        }
    }

    private fun downloadUsingDefaultDownloadManager(url: Uri, request: Request): Long {
        val downloadRequest = DownloadManager.Request(url)
        for (entry in request.headers.entries) {
            downloadRequest.addRequestHeader(entry.key, entry.value)
        }
        downloadRequest.setTitle(request.title)
        downloadRequest.setDescription(request.description)
        downloadRequest.allowScanningByMediaScanner()
        // The system notification shows while the download runs and stays after it completes.
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, request.fileName)
        // The id returned here comes from the system DownloadManager, while the other path returns
        // PRDownloader's id converted with toLong.
        return downloadManager.enqueue(downloadRequest)
    }

    private fun downloadUsingCustomDownloader(urlString: String, request: DownloadManagerDelegate.Request): Long {
        val downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val prDownloader = PRDownloader.download(urlString, downloadDirectory.absolutePath, request.fileName)
        prDownloader.setUserAgent(ZOHOCreator.getUserAgentString())
        for (entry in request.headers.entries) {
            prDownloader.setHeader(entry.key, entry.value)
        }
        val downloadRequest = prDownloader.build()
        // Passing null gives start no completion listener.
        val downloadId = downloadRequest.start(null)
        startDownloadNotificationService()
        return downloadId.toLong()
    }

    private fun startDownloadNotificationService() {
        val intent = Intent(context, GenericFileDownloadService::class.java)
        context.startService(intent)
    }

    companion object {

        private lateinit var singleton: DownloadManagerDelegate

        fun getInstance(context: Context): DownloadManagerDelegate {
            // Locking on the companion makes the check and the creation one step, so concurrent
            // callers get the same instance. Storing applicationContext keeps an Activity context
            // out of the static field.
            synchronized(this) {
                if (!::singleton.isInitialized) {
                    singleton = DownloadManagerDelegate(context.applicationContext)
                }
                return singleton
            }
        }

    }
}
