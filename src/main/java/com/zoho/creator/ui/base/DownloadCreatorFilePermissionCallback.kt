package com.zoho.creator.ui.base

import android.app.Activity
import android.widget.Toast

import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback

/**
 * The storage permission asked for before a Creator file is downloaded
 * (ZCBaseUtilKt.downloadCreatorFile): once granted, the download goes on.
 */
class DownloadCreatorFilePermissionCallback(
    private val activity: Activity,
    private val urlPair: URLPair,
    private val isGeneratedFileUrl: Boolean
) : AppPermissionRequestCallback {

    override fun onPermissionGranted() {
        AccessTokenFetchTask.getAccessToken(DownloadCreatorFileTokenCallback(urlPair, activity, isGeneratedFileUrl))
    }

    override fun onPermissionDenied() {
        Toast.makeText(activity, R.string.commonerror_erroroccured, Toast.LENGTH_SHORT).show()
    }
}
