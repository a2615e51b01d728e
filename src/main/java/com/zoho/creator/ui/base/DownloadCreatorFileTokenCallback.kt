package com.zoho.creator.ui.base

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.Toast

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Downloads a Creator file into the shared Downloads folder through DownloadManagerDelegate (the
 * system download manager, or the in-app downloader for a host whose certificate the user
 * trusted), with the Authorization header that AccessTokenFetchTask fetched. The file keeps the name that
 * its URL's file path gives (without the generated prefix for a generated file).
 */
class DownloadCreatorFileTokenCallback(
    private val urlPair: URLPair,
    private val activity: Activity,
    private val isGeneratedFileUrl: Boolean
) : AccessTokenFetchTask.TokenCallback {

    override fun onTokenFetched(authorization: String?) {
        val urlString = urlPair.toURLString()
        val fileName = ZCBaseUtilKt.getFileNameFromCreatorUrl(urlString, isGeneratedFileUrl)
            ?.substringAfterLast('/')
            ?.takeIf { it.isNotBlank() }
            ?: Uri.parse(urlString).lastPathSegment
            ?: System.currentTimeMillis().toString()
        DownloadManagerDelegate.getInstance(activity).downloadFile(urlPair, fileName, authorization)
    }

    override fun onTokenFetchFailed(zcException: ZCException) {
        Toast.makeText(activity, zcException.message ?: activity.getString(R.string.commonerror_erroroccured), Toast.LENGTH_SHORT).show()
    }
}
