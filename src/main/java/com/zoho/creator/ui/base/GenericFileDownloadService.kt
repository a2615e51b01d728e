/*
 * Mirrors the downloads PRDownloader holds as system notifications, one per download, while any
 * remain. Each start command makes sure one background poller thread runs. Once a second that
 * thread copies the library's request list into downloadNotificationMap, gives each request that
 * has left the list a last notification and refreshes the rest. When none are left it stops the
 * service. All notifications use channel "1004" and id 1002 with the download id as tag, so each
 * download updates its own entry. Binding is refused, so the service works only by being started.
 */
package com.zoho.creator.ui.base

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.webkit.MimeTypeMap
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.downloader.PRDownloader
import com.downloader.Status
import com.downloader.request.DownloadRequest
import com.zoho.creator.ui.base.interfaces.UIProjectHelper
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class GenericFileDownloadService : Service() {

    /**
     * Keyed by download id as a string, which is also the notification tag. It holds the requests
     * seen on the last poll, so ones missing from the next poll can be found.
     */
    private val downloadNotificationMap = ConcurrentHashMap<String, DownloadRequest>()
    private var downloadThread: DownloadCheckThread? = null
    private var notificationManager: NotificationManager? = null

    companion object {
        fun createNotificationChannel(context: Context, notificationManager: NotificationManager) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Looking the channel up first makes repeated calls cheap; showNotification calls
                // this for every notification on every poll.
                var groupChannel = notificationManager.getNotificationChannel("1004")
                if (groupChannel == null) {
                    val name = context.resources.getString(R.string.ui_label_downloads)
                    val importance = NotificationManager.IMPORTANCE_DEFAULT
                    groupChannel = NotificationChannel("1004", name, importance)
                    // Register the channel with the system; you can't change the importance
                    // or other notification behaviors after this
                    notificationManager.createNotificationChannel(groupChannel)
                }
            }
        }


        /**
         * Sizes under 1 MiB show in whole KB, larger ones in whole MB, both cut down by integer
         * division. For example, 512000 of 3145728 bytes reads "500KB / 3MB".
         */
        private fun getSubTextForNotification(downloadRequest: DownloadRequest): String {
            val downloadedBytesStatus = if (downloadRequest.downloadedBytes < 1024 * 1024) "${downloadRequest.downloadedBytes / 1024}KB" else "${(downloadRequest.downloadedBytes / (1024 * 1024))}MB"
            val totalBytesStatus = if (downloadRequest.totalBytes < 1024 * 1024) "${downloadRequest.totalBytes / 1024}KB" else "${(downloadRequest.totalBytes / (1024 * 1024))}MB"
            return "$downloadedBytesStatus / $totalBytesStatus"
        }


        private fun getOpenFileIntent(context: Context, downloadRequest: DownloadRequest): PendingIntent {
            val fileName = downloadRequest.fileName
            val intent = Intent(Intent.ACTION_VIEW)
            val file = File(downloadRequest.dirPath, fileName)
            val extension = if (fileName.contains(".")) fileName.substring(fileName.lastIndexOf(".") + 1) else ""
            if (extension.isEmpty()) {
                intent.type = "*/*"
            } else {
                intent.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
                intent.data = uri
            } else {
                intent.data = Uri.fromFile(file)
            }
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        }
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    }

    /**
     * Every start, including a sticky restart with a null intent, only ensures the poller runs;
     * the intent's contents are ignored.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        downloadFileCheck()
        return Service.START_STICKY
    }


    override fun onBind(intent: Intent?): IBinder {
        throw RuntimeException("Bind is not allowed")
    }

    private fun downloadFileCheck(){
        synchronized(this) {
            // A thread that has ended cannot start again: a new one polls.
            if (downloadThread == null || !downloadThread!!.isAlive) {
                downloadThread = DownloadCheckThread()
                downloadThread!!.start()
            }
        }
    }

    private inner class DownloadCheckThread : Thread() {
        var stopThread = false
            private set
        override fun run() {
            stopThread = false
            //check for all download and show in notification
            while (!stopThread) {
                synchronized(downloadNotificationMap) {
                    val requestList = PRDownloader.getAllDownloadRequest()
                    val existingDownloadIds = HashSet(downloadNotificationMap.keys)
                    // Each request the library still reports is stored or refreshed and struck
                    // from existingDownloadIds. The ids left in that set are downloads seen on an
                    // earlier pass but gone now.
                    for (downloadRequest in requestList) {
                        downloadNotificationMap[downloadRequest.downloadId.toString()] = downloadRequest
                        existingDownloadIds.remove(downloadRequest.downloadId.toString())
                    }
                    for (removeDownloadId in existingDownloadIds) {
                        val downloadRequest = downloadNotificationMap.remove(removeDownloadId)
                        // A request that vanished without reaching COMPLETED or ERROR is marked
                        // CANCELLED, so showNotification takes its cancel branch rather than the
                        // progress one.
                        if (downloadRequest?.status != Status.COMPLETED && downloadRequest?.status != Status.ERROR) {
                            downloadRequest?.status = Status.CANCELLED
                        }
                        showNotification(removeDownloadId, downloadRequest)
                    }
                    // Once nothing is pending, the service stops itself and the thread returns.
                    // The next start command then creates a new thread, since this one is no
                    // longer alive.
                    if (downloadNotificationMap.isEmpty()) {
                        stopThread = true
                        this@GenericFileDownloadService.stopSelf()
                        return
                    }
                    for (downloadRequest in downloadNotificationMap) {
                        showNotification(downloadRequest.key, downloadRequest.value)
                    }
                    // One pass per second, and the sleep happens while the map's lock is still
                    // held.
                    sleep(1000)
                }
            }
            //this service stop only if there is not used
            this@GenericFileDownloadService.stopSelf()
        }
    }

    /**
     * The content depends on status. Null or CANCELLED reaches the cancel call, and a running
     * download shows a progress bar that cannot be swiped away. COMPLETED gets a tap-to-open
     * intent and ERROR a failure text, and both are dismissed on tap.
     */
    fun showNotification(downloadTag: String, downloadRequest: DownloadRequest?) {
        val applicationContext = this.applicationContext
        createNotificationChannel(applicationContext, notificationManager!!)
        val mBuilder = NotificationCompat.Builder(applicationContext, "1004")
        mBuilder.setContentTitle(downloadRequest?.fileName)
        mBuilder.setSmallIcon(R.drawable.downloading_icon_with_animation)
        mBuilder.setOnlyAlertOnce(true)
        if (downloadRequest == null || downloadRequest.status == Status.CANCELLED) {
            notificationManager?.cancel(downloadTag, 1002)
        } else if (downloadRequest.status != Status.ERROR) {
            if (downloadRequest.status != Status.COMPLETED) {
                mBuilder.setAutoCancel(false)
                mBuilder.setOngoing(true)
                // The percent is computed in Long before narrowing: 250 of 1000 bytes gives 25. An
                // unknown total of 0 or less shows an indeterminate bar instead and avoids
                // dividing by zero.
                if (downloadRequest.totalBytes > 0) {
                    mBuilder.setProgress(100, (downloadRequest.downloadedBytes * 100 / downloadRequest.totalBytes).toInt(), false)
                    mBuilder.setSubText(getSubTextForNotification(downloadRequest))
                } else {
                    mBuilder.setProgress(100, 0, true)
                }
            } else {
                mBuilder.setAutoCancel(true)
                mBuilder.setSmallIcon((ZCBaseDelegate.getHelper(UIProjectHelper::class.java) as UIProjectHelper).getIconResourceForFileDownloadNotification())
                val resObj = resources
                mBuilder.setContentText(resObj.getString(R.string.ui_label_download_completed))
                mBuilder.setContentIntent(getOpenFileIntent(applicationContext, downloadRequest))
            }
        } else {
            mBuilder.setAutoCancel(true)
            mBuilder.setSmallIcon((ZCBaseDelegate.getHelper(UIProjectHelper::class.java) as UIProjectHelper).getIconResourceForFileDownloadNotification())
            val resObj = resources
            mBuilder.setContentText(resObj.getString(R.string.ui_label_download_failed))
        }
        val builtNotification = mBuilder.build()
        notificationManager?.notify(downloadTag, 1002, builtNotification)
    }

}
