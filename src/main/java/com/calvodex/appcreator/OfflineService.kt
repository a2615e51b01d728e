package com.calvodex.appcreator

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.databases.DBHelper.Companion.OFFLINE_ACTION_TABLE
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.utils.JSONParserNew
import com.zoho.creator.framework.utils.ZOHOCreator
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the records that forms kept offline (entries in offline_action, their values in the
 * form's zc_ submissions table) to the server once NetworkChangeReceiver sees the network back.
 * A sent record is cleared from both tables; one the server refuses keeps its entry with the
 * server's message (a failed entry); a lost connection ends the run and keeps what is left.
 */
class OfflineService : Service() {

    companion object {
        private const val NOTIFICATION_ID = 501
        private const val CHANNEL_ID = "1004"

        /** The columns of a submissions row that are not field values. */
        private val METADATA_COLUMNS = setOf("REC_ID", "APP_OWNER", "APP_LINK_NAME", "ERROR_MES", "SYNC_STATUS", "FORM_TYPE",
            "ZC_FORM_HIDDEN_FIELDS", "ZC_FORM_DISABLED_FIELDS", "ZC_GEO_LOCATION")

        /** The running service, null when none runs (MobileUtil.getOfflineService). */
        @JvmField
        @Volatile
        var runningService: OfflineService? = null
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started with startForegroundService from API 26, so it must show its notification.
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.offline_sync_channel_name), NotificationManager.IMPORTANCE_LOW))
        }
        startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_creator_notification)
            .setContentTitle(getString(R.string.offline_sync_notification_title))
            .setOngoing(true).build())
        if (runningService == null) {
            runningService = this
            Thread({
                try {
                    ZOHOCreator.getRecordDBHelper()?.let { syncEntries(it) }
                } finally {
                    runningService = null
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("NETWORK_AVAILABLE_CALLBACK_ACTION"))
                    stopForeground(true)
                    stopSelf()
                }
            }, "OfflineSync").start()
        }
        return START_NOT_STICKY
    }

    /** Sends each added entry waiting in offline_action, oldest first. */
    private fun syncEntries(dbHelper: ZCRecordsDBHelper) {
        val entries = dbHelper.getActionCompLinkNameFromOfflineTable(false)?.toSortedMap()?.values ?: return
        for (entry in entries) {
            if (!entry["AST_MSG"].isNullOrEmpty()) {
                continue
            }
            val tableName = entry["TABLE_NAME"] ?: continue
            val recId = entry["REC_ID"] ?: continue
            val row = dbHelper.readValueFromTableWithRecId(tableName, recId)
            if (row == null) {
                dbHelper.deleteValueFromOfflineSubmissionsTableWithoutCheckingStatus(tableName, recId)
                continue
            }
            val result = try {
                val urlPair = FormAPI.V2.submitRecordURL(entry["APP_OWNER"], entry["APP_LINK_NAME"], entry["FORM_LINK_NAME"], false, null, null)
                JSONParserNew.parseForZCActionResultV2(NetworkUtil.postURLUsingPostMethod(urlPair, "Submit offline record", recordJson(row).toString()))
            } catch (e: ZCException) {
                if (e.isNetworkUnAvailableException) {
                    return
                }
                dbHelper.updateValuesInOfflineTable(OFFLINE_ACTION_TABLE, "AST_MSG", e.message ?: "", recId)
                continue
            }
            if (result == null || result.isError) {
                val message = result?.mainErrorMessage.takeUnless { it.isNullOrEmpty() } ?: result?.status ?: ""
                dbHelper.updateValuesInOfflineTable(OFFLINE_ACTION_TABLE, "AST_MSG", message.ifEmpty { "Failure" }, recId)
            } else {
                dbHelper.deleteValueFromOfflineSubmissionsTableWithoutCheckingStatus(tableName, recId)
            }
        }
    }

    /**
     * The record as the submit API takes it ({"data": {field: value}}): the field columns of the
     * row, a multi choice (keys joined by #@zc_comma@#) as a list.
     */
    private fun recordJson(row: Map<String, String>): JSONObject {
        val data = JSONObject()
        for ((column, value) in row) {
            if (column in METADATA_COLUMNS || value.isEmpty()) {
                continue
            }
            data.put(column, if (value.contains("#@zc_comma@#")) JSONArray(value.split("#@zc_comma@#")) else value)
        }
        return JSONObject().put("data", data)
    }
}
