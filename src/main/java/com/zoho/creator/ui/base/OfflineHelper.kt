package com.zoho.creator.ui.base

/**
 * Told how the storing of one component for offline use goes (OfflineSyncingUtil.storeComponentOffline).
 * Each call names the component's offline table; isCancelled is asked between the steps, and a
 * true answer stops the storing.
 */
interface OfflineHelper {
    fun setProgress(tableName: String, progress: Long, isSyncing: Boolean)

    fun setErrorOccurred(viewId: String?, e: Exception?)

    fun setFinished(tableName: String, status: Boolean)

    fun isCancelled(tableName: String): Boolean

    fun initialDownloadStarted(tableName: String, downloadStatus: Int, isJoined: Boolean)
}
