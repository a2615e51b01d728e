/*
 * Loads one bitmap off the main thread for the given holder and reports progress to a UI callback.
 * onPreExecute signals that loading has started. doInBackground then takes the offline-entries
 * path or the report download path. Finally, onPostExecute or onCancelled delivers the outcome.
 * The holder's URL and whether background work actually began are exposed through the task
 * interface, so callers can inspect a running task.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Log

class ImageDownloaderAsyncTask (context: Context, private val fileDownloadDataHolder: ImageDownloadUtil.FileDownloadDataHolder, private val size: String, private val isOfflineEntriesFlow: Boolean, private val uiCallback : ImageDownloadUtil.UICallback) : AsyncTask<String, Any, Bitmap?>(), ImageDownloadUtil.AsyncTaskInterface {

    /**
     * Only the application context is stored, so the passed context (possibly an activity) is not
     * kept for the life of the download.
     */
    private val context : Context = context.applicationContext
    private var isDoInBackStarted : Boolean = false

    companion object {
    }

    override fun onPreExecute() {
        super.onPreExecute()
        uiCallback.onLoadingStarted()

    }

    override fun doInBackground(vararg params: String?): Bitmap? {

        // A task cancelled before it runs, or one with a null or empty URL, returns null without
        // touching the started flag.
        if(isCancelled) {
            return null
        }
        val urlString = fileDownloadDataHolder.urlString
        if (urlString == null || urlString.isEmpty()) {
            return null
        }
        // Becomes true only once both checks pass, which marks that a real load has begun.
        isDoInBackStarted = true
        try {
            if(isOfflineEntriesFlow) {
                return ImageDownloadUtil.getBitmapForOfflineEntriesSync(fileDownloadDataHolder.recordValue)
            } else {
                return ImageDownloadUtil.downloadFileForReportSync(context, fileDownloadDataHolder, urlString, size)
            }
        } catch (exp: Exception) {
            // Any failure is logged and turned into a null bitmap instead of propagating out of
            // the task.
            Log.e("Image Download Task", exp.message ?: "")
        }
        return null
    }

    override fun onPostExecute(bitmap: Bitmap?) {
        super.onPostExecute(bitmap)
        // A cancelled task reports cancellation instead of delivering the bitmap, even if one was
        // loaded.
        if (isCancelled) {
            uiCallback.onCancelled()
            return
        }
        uiCallback.onLoadingFinished(this, bitmap)
    }

    override fun onCancelled() {
        super.onCancelled()
        uiCallback.onCancelled()
    }

    override fun getData(): String? {
        return fileDownloadDataHolder.urlString
    }

    override fun isDoInBackStarted(): Boolean {
        return isDoInBackStarted
    }
}
