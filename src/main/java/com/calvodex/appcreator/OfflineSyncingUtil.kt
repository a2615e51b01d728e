package com.calvodex.appcreator

import android.content.Context

/**
 * The offline syncing of components (AutoSyncWorker). Only what the build calls.
 */
object OfflineSyncingUtil {

    /**
     * Removes the scheduled sync of offline components, as at sign-out. The sync is a WorkManager
     * task (AutoSyncWorker), and WorkManager is not part of this build, so no such task is ever
     * scheduled and there is none to remove.
     */
    fun removeSyncTaskInWorkManager(context: Context) {
    }
}
