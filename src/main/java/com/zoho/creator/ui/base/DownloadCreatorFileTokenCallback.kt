package com.zoho.creator.ui.base

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.Toast

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Downloads a Creator file into the shared Downloads folder through the system download manager,
 * with the Authorization header that AccessTokenFetchTask fetched. The file keeps the name that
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
        val request = DownloadManager.Request(Uri.parse(urlString))
        request.setTitle(fileName)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        if (authorization != null) {
            request.addRequestHeader("Authorization", authorization)
        }
        request.addRequestHeader("User-Agent", ZOHOCreator.getUserAgentString())
        request.addRequestHeader("AGENT-TYPE", ZOHOCreator.getBuildConfiguration().agentType)
        urlPair.headers?.forEach { (key, value) -> request.addRequestHeader(key, value) }
        val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
    }

    override fun onTokenFetchFailed(zcException: ZCException) {
        Toast.makeText(activity, zcException.message ?: activity.getString(R.string.commonerror_erroroccured), Toast.LENGTH_SHORT).show()
    }
}
