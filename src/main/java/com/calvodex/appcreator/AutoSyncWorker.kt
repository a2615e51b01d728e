/*
 * Runs a background sync that stores every component queued for syncing in the offline setup
 * table, so it is available offline. On the first attempt, doWork prepares that table, choosing
 * how from an input flag. It then reads the sync jobs and shows an ongoing notification built by
 * getNotification while it works. Each component is either removed from the table once stored or
 * kept and marked failed, and the notification is cancelled afterwards. The worker asks to be
 * retried while any sync row is still pending, or when no record DB helper is available yet.
 */
package com.calvodex.appcreator

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.OfflineHelper

/**
 * Stores the components queued in the offline setup table for offline use,
 * showing an ongoing notification while syncing.
 */
class AutoSyncWorker(private val context: Context, private val workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * Handed to every storeComponentOffline call as its progress listener; all of its callbacks
     * ignore their input.
     */
    private val offlineHelper = DefaultOfflineHelper()

    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Its isCancelled always returns false, so it never asks for a sync to stop.
     */
    private class DefaultOfflineHelper : OfflineHelper {
        override fun setProgress(tableName: String, progress: Long, isSyncing: Boolean) {}

        override fun setErrorOccurred(viewId: String?, e: Exception?) {}

        override fun setFinished(tableName: String, status: Boolean) {}

        override fun isCancelled(tableName: String): Boolean {
            return false
        }

        override fun initialDownloadStarted(
            tableName: String,
            downloadStatus: Int,
            isJoined: Boolean
        ) {
        }
    }

    companion object {
        /**
         * The same ID is used by notify and by the cancel in doWork's finally block, so the cancel
         * removes exactly the notification that was posted.
         */
        private const val NOTIFICATION_ID = 500
        /**
         * On API 26 and later the channel "1003" is created before building, because notifications
         * posted there need an existing channel. This runs on every call, and Android accepts
         * re-creating a channel that has the same ID.
         */
        fun getNotification(context: Context): Notification {
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    "1003",
                    context.resources.getString(
                        R.string.generalinfo_notification_channel_formofflinerecordsync
                    ), NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager.createNotificationChannel(
                    notificationChannel
                )
            }

            val intent: Intent = DashboardOptionsActivity.getIntentForOffline(context)
            // FLAG_IMMUTABLE sets the intent's mutability explicitly, which Android requires for
            // apps targeting API 31 and later.
            val pendingIntent =
                PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_IMMUTABLE)
            val notificationBuilder: NotificationCompat.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(
                    context, "1003"
                )
            } else {
                NotificationCompat.Builder(
                    context, "1003"
                )
            }
            notificationBuilder.setAutoCancel(false)
            notificationBuilder.setTicker(context.resources.getString(R.string.offline_message_syncingstarted))
            notificationBuilder.setContentTitle(context.resources.getString(R.string.offlinesetup_sync_message))
            // With the indeterminate flag set, the max and progress values are ignored and an
            // animated bar is shown.
            notificationBuilder.setProgress(100, 0, true)
            notificationBuilder.setSmallIcon(R.drawable.ic_creator_notification)
            notificationBuilder.setContentIntent(pendingIntent)
            // Together with setAutoCancel(false), this keeps the notification from being swiped
            // away, so it lasts until doWork cancels it.
            notificationBuilder.setOngoing(true)
            notificationBuilder.build()
            return notificationBuilder.build()
        }
    }

    override suspend fun doWork(): Result {
        val recordDBHelper = ZOHOCreator.getRecordDBHelper()

        if (recordDBHelper != null) {
            // The table is initialised only on the first attempt, so retries keep working through
            // the rows left by earlier runs instead of setting the table up again.
            if (workerParams.runAttemptCount == 0) {
                // If the key is absent, the flag defaults to false, which leads to the
                // initialisation with false.
                val executeForOldEntries = workerParams.inputData.getBoolean("EXECUTE_FOR_OLD_ENTRIES", false)
                if (executeForOldEntries) {
                    if (recordDBHelper.isOfflineComponentsAvailable(true)) {
                        recordDBHelper.initializeOfflineSetupTableForSync(true)
                    }
                } else {
                    recordDBHelper.initializeOfflineSetupTableForSync(false)
                }
            }

            // The same constraints object is used for the pending check at the end, so fetching
            // and retrying both look at sync-type rows only.
            val constraints = ZCRecordsDBHelper.OfflineSetupQueryConstraints()
            constraints.setupTypeFilter = RecordsDBHelper.SETUP_TYPE_SYNC

            try {
                val offlineSetupDetailsList = recordDBHelper.getJobInfoListForOfflineSyncing(constraints)
                // The notification is posted only when there is work to do; an empty list posts
                // nothing.
                if (offlineSetupDetailsList.isNotEmpty()) {
                    notificationManager.notify(NOTIFICATION_ID, getNotification(context))
                    for (application in offlineSetupDetailsList) {
                        // Applications with a null component list are skipped.
                        val offlineComponentList = application.getOfflineComponentList() ?: continue
                        for(component in offlineComponentList) {
                            try {
                                // A setup type of 1 means initial setup; any other value means no
                                // initial setup.
                                val shouldSetupInitially = component.offlineSetupType == 1
                                OfflineSyncingUtil.storeComponentOffline(context, application, component, offlineHelper, shouldSetupInitially)
                                // A row is removed only after storing succeeds; if storing throws,
                                // the row is left for the catch below to handle.
                                recordDBHelper.removeFromOfflineSetupTable(application, component)
                            } catch (e: Exception) {
                                // This catch is per component, so one failure does not stop the
                                // remaining components.
                                Log.e("Auto Sync Worker", e.message ?: "")
                                // For forms, a ZCException of type 5003 keeps the row and marks it
                                // failed, and any other failure drops the row. For non-form
                                // components, any failure marks the row failed.
                                if (component.type == ZCComponentType.FORM) {
                                    if (e is ZCException) {
                                        if (e.type == 5003) {
                                            recordDBHelper.changeStatusOfOfflineSetupTable(application, component, RecordsDBHelper.SETUP_STATUS_FAILED)
                                        } else {
                                            // remove from job table
                                            recordDBHelper.removeFromOfflineSetupTable(application, component)
                                        }
                                    } else {
                                        // remove from job table
                                        recordDBHelper.removeFromOfflineSetupTable(
                                            application,
                                            component
                                        )
                                    }
                                } else {
                                    // change status of the job
                                    recordDBHelper.changeStatusOfOfflineSetupTable(application, component, RecordsDBHelper.SETUP_STATUS_FAILED)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // An error while fetching the list, or inside a per-component handler, ends the
                // loop here, but the pending check below still decides the result.
                Log.e("Auto Sync Worker", e.message ?: "")
            } finally {
                // This also runs when nothing was posted; cancelling an ID that was never shown
                // has no effect.
                notificationManager.cancel(NOTIFICATION_ID)
            }
            // Returns retry if the helper reports any component still pending under the sync
            // filter, otherwise success.
            return if (recordDBHelper.isOfflineSetupIsPendingForAnyComponent(constraints)) {
                Result.retry()
            } else {
                Result.success()
            }
        } else {
            // Retry later
            return Result.retry()
        }
    }
}
