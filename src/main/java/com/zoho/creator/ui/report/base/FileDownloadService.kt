package com.zoho.creator.ui.report.base

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The service that downloads the files and images of reports kept offline. The dashboard only
 * asks whether it runs (to offer resuming paused downloads); the report screens that start it
 * are not in the build yet, so it has no work of its own here.
 */
class FileDownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null
}
