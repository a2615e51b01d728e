package com.zoho.creator.ui.report.base

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The service that downloads the files and images of reports kept offline. The dashboard asks
 * whether it runs (to offer resuming paused downloads) and MobileUtil starts it when some download
 * is paused; it has no work of its own.
 */
class FileDownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null
}
