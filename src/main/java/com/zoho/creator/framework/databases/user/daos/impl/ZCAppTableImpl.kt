/*
 * Stores a user's application list in the zc_applications table and reads it back as ZCApplication
 * objects. insertApplicationList maps each application through getContentValuesForApplication and
 * records its workspace. Then, in one transaction, it inserts new rows, updates existing ones by
 * key, refreshes accessible environments and deletes rows of the same mobile app type whose
 * row_data_updated_time is older than the current sync. getAllApplicationList joins rows with
 * workspace names, maps them back through getZCApplicationFromCursor, fills environments and sorts
 * the result. The two mappers agree on stored fields such as category 3 and is_editable.
 */
package com.zoho.creator.framework.databases.user.daos.impl

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log

import com.zoho.creator.framework.databases.AbstractZCDatabase
import com.zoho.creator.framework.databases.closeSmoothly
import com.zoho.creator.framework.databases.getBoolean
import com.zoho.creator.framework.databases.getInt
import com.zoho.creator.framework.databases.getLong
import com.zoho.creator.framework.databases.getString
import com.zoho.creator.framework.databases.insertValuesIntoTable
import com.zoho.creator.framework.databases.updateValuesIntoTable
import com.zoho.creator.framework.databases.user.UserDatabase
import com.zoho.creator.framework.databases.user.constants.DBConstants
import com.zoho.creator.framework.databases.user.daos.ZCAppTable
import com.zoho.creator.framework.model.AppListInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator

import java.util.Collections
import java.util.Date

class ZCAppTableImpl(private val userDatabase: UserDatabase) : ZCAppTable {

    /**
     * The companion serves as the TableDBHelper, so the table name and creation SQL are available
     * without an instance.
     */
    companion object : AbstractZCDatabase.TableDBHelper {

        override val tableName = "zc_applications"

        override fun createTable(database: SQLiteDatabase) {
            // The key is (workspace_id, application_id), and link_name is also unique per
            // workspace, so an insert clashing on either is skipped. row_data_updated_time
            // defaults to -1, below any non-negative sync time, so such rows fall to the next
            // stale-row delete.
            val queryToCreateAppTable = "CREATE TABLE IF NOT EXISTS $tableName( \n" +
                    "                            workspace_id text NOT NULL,\n" +
                    "                            application_id text NOT NULL,\n" +
                    "                            \n" +
                    "                            link_name text NOT NULL,\n" +
                    "                            display_name text, \n" +
                    "                            app_type integer, \n" +
                    "                            category integer, \n" +
                    "                            is_editable integer, \n" +
                    "                            is_owner integer, \n" +
                    "                            created_by text, \n" +
                    "                            icon_theme integer, \n" +
                    "                            icon_type integer, \n" +
                    "                            icon_text text, \n" +
                    "                            creation_date text, \n" +
                    "                            shared_group_name text, \n" +
                    "                            date_format text, \n" +
                    "                            timezone text, \n" +
                    "                            current_environment text,\n" +
                    "                            sequence_number integer,\n" +
                    "                            row_data_updated_time integer DEFAULT '-1',\n" +
                    "                            zc_mobile_app_type integer DEFAULT '0',\n" +
                    "                            zc_mobile_app_status integer DEFAULT '1',\n" +
                    "                            \n" +
                    "                            PRIMARY KEY(workspace_id, application_id),\n" +
                    "                            FOREIGN KEY(workspace_id) REFERENCES workspaces(id),\n" +
                    "                            UNIQUE(workspace_id, link_name)\n" +
                    "                            )"

            database.execSQL(queryToCreateAppTable)
        }

        /**
         * workspace_id, link_name, application_id and current_environment must be non-null or !!
         * throws; a missing display_name becomes an empty string.
         */
        private fun getZCApplicationFromCursor(dbCursor: Cursor, workSpaceName: String): ZCApplication {
            val workspaceId = dbCursor.getString("workspace_id")!!
            val linkName = dbCursor.getString("link_name")!!
            val applicationName = (dbCursor.getString("display_name")) ?: ""
            val createdTimeInMillis = dbCursor.getLong("creation_date")
            val createdTime : Date?
            if (createdTimeInMillis == -1L) {
                createdTime = null
            } else {
                createdTime = Date(createdTimeInMillis)
            }
            val isAppEditable = dbCursor.getBoolean("is_editable")
            val isAppOwner = dbCursor.getBoolean("is_owner")
            val zcApplication = ZCApplication(workSpaceName, applicationName, linkName, false, createdTime)
            zcApplication.workspaceId = workspaceId
            zcApplication.applicationID = dbCursor.getString("application_id")!!
            zcApplication.appCategory = dbCursor.getInt("category")
            zcApplication.appIconType = dbCursor.getInt("icon_type")
            zcApplication.appIconText = dbCursor.getString("icon_text")
            zcApplication.themeColorFromResponse = dbCursor.getInt("icon_theme")
            zcApplication.dateFormat = (dbCursor.getString("date_format"))
            zcApplication.timeZone = (dbCursor.getString("timezone"))
            zcApplication.appSharedGroupName = (dbCursor.getString("shared_group_name"))
            zcApplication.createdBy = (dbCursor.getString("created_by"))
            // is_editable overrides the stored category with 3, mirroring
            // getContentValuesForApplication, which writes is_editable as category == 3.
            if (isAppEditable) {
                zcApplication.appCategory = 3
            }
            zcApplication.isAppOwner = isAppOwner
            zcApplication.actualThemeColor = zcApplication.themeColorFromResponse
            zcApplication.themeColor = zcApplication.themeColorFromResponse
            val currentEnvironmentDBValue = dbCursor.getString("current_environment")!!
            zcApplication.defaultEnvironment = DBConstants.getEnvironmentFromDbValue(currentEnvironmentDBValue)
            return zcApplication
        }

        /**
         * Columns left out here, such as zc_mobile_app_status, are bound NULL by
         * insertValuesIntoTable on insert but left untouched by the later update.
         */
        fun getContentValuesForApplication(zcApplication : ZCApplication, mobileAppType : Int, updatedTime : Long, sequenceNo : Int) : ContentValues {
            val contentValues = ContentValues()
            contentValues.put("workspace_id", zcApplication.workspaceId)
            contentValues.put("application_id", zcApplication.applicationID)
            contentValues.put("link_name", zcApplication.appLinkName)
            contentValues.put("display_name", zcApplication.appName)
            contentValues.put("category", zcApplication.appCategory)
            contentValues.put("is_editable", (zcApplication.appCategory == 3))
            contentValues.put("is_owner", zcApplication.isAppOwner)
            contentValues.put("icon_theme", zcApplication.themeColorFromResponse)
            contentValues.put("icon_type", zcApplication.appIconType)
            contentValues.put("icon_text", zcApplication.appIconText)
            contentValues.put("creation_date", zcApplication.getCreatedTime()?.time)
            contentValues.put("shared_group_name", zcApplication.appSharedGroupName)
            contentValues.put("date_format", zcApplication.dateFormat)
            contentValues.put("timezone", zcApplication.timeZone)
            contentValues.put("created_by", zcApplication.createdBy)
            val currentEnvironmentDBValue : String = DBConstants.getDbValueForEnvironment(zcApplication.currentEnvironment)
            contentValues.put("current_environment", currentEnvironmentDBValue)
            contentValues.put("row_data_updated_time", updatedTime)
            // A sandbox app fetched as type 1 is stored as type 2, so getAllApplicationList, which
            // reads only type 1, skips it, and a type-1 sync's stale delete leaves it alone.
            if (zcApplication.isSandboxApp && mobileAppType == 1) {
                contentValues.put("zc_mobile_app_type", 2)
            } else {
                contentValues.put("zc_mobile_app_type", mobileAppType)
            }
            // Callers pass 1-based positions; with 0 or less the key is absent, which binds NULL
            // on insert and keeps the old value on update.
            if (sequenceNo > 0) {
                contentValues.put("sequence_number", sequenceNo)
            }
            return contentValues
        }
    }

    override fun insertApplicationList(workspaceId: String?,
        appListInfo: AppListInfo, mobileAppType: Int,
        updatedTime: Long) {
        val applicationContentValuesList = mutableListOf<ContentValues>()
        // Incremented before use, so the first application gets sequence_number 1, which
        // getAllApplicationList orders by.
        var applicationCounter = 0
        val applicationList = mutableListOf<ZCApplication>()

        // One entry per workspace id; when several applications share a workspace, the last one's
        // appOwner wins, and a null owner makes the !! below throw.
        val sharedWorkspaceMap = hashMapOf<String, String?>()

        val myWorkspaceIdFromDB = userDatabase.userTable.getMyWorkSpaceId()
        // True only when a stored my-workspace id exists and equals workspaceId; a null
        // workspaceId gives false here.
        val isRequestOnMyWorkSpace = if (myWorkspaceIdFromDB == null || myWorkspaceIdFromDB != workspaceId) {
            false
        } else {
            true
        }

        appListInfo.appList!!.forEach {  application ->
            val applicationWorkspaceId = application.workspaceId!!
            sharedWorkspaceMap.put(applicationWorkspaceId, application.appOwner)
            applicationCounter++
            applicationList.add(application)
            applicationContentValuesList.add(getContentValuesForApplication(application, mobileAppType, updatedTime, applicationCounter))
        }

        // Workspace rows are written before the transaction opens, so they remain even if the
        // application writes below roll back.
        sharedWorkspaceMap.forEach {
            userDatabase.workSpaceTable.insertOrUpdateWorkSpaceInfo(it.key, it.value!!)
        }

        val writableDatabase = userDatabase.writableDatabase
        try {
            writableDatabase.beginTransaction()
            if (applicationContentValuesList.size > 0) {
                // Rows clashing with an existing key come back with id -1 and are then updated by
                // workspace_id and application_id; whatever matches neither stays in failedRows
                // and is not used further.
                val failedRows = writableDatabase.insertValuesIntoTable(tableName, applicationContentValuesList, SQLiteDatabase.CONFLICT_IGNORE)
                writableDatabase.updateValuesIntoTable(
                    tableName,
                    failedRows,
                    "workspace_id=? AND application_id=?",
                    arrayOf("workspace_id", "application_id")
                )
            }

            applicationList.forEach { application ->
                userDatabase.accessibleEnvironmentTable.insertAccessibleEnvironmentList(application, updatedTime)
            }

            // Every row written above carries updatedTime T, so a row of this app type still
            // holding an earlier time was not in this response and is deleted. Outside C6, for the
            // user's own workspace or no workspace, the delete spans all non-C6 workspaces;
            // otherwise it is limited to workspaceId.
            if (!appListInfo.isC6WorkSpace && (isRequestOnMyWorkSpace || workspaceId == null)) {
                writableDatabase.execSQL("DELETE FROM zc_applications WHERE zc_mobile_app_type=? AND row_data_updated_time < ? AND workspace_id in (SELECT id FROM workspaces WHERE is_c6_workspace='0')", arrayOf<Any?>(mobileAppType.toString(), updatedTime.toString()))
            } else {
                writableDatabase.delete(tableName, "zc_mobile_app_type=? AND row_data_updated_time < ? AND workspace_id=?", arrayOf(mobileAppType.toString(), updatedTime.toString(), workspaceId))
            }
            writableDatabase.setTransactionSuccessful()
        } catch (sqliteException: SQLiteException) {
            Log.e("App Table", sqliteException.message)
        } finally {
            writableDatabase.endTransaction()
        }
    }

    override fun getAllApplicationList(workspaceId: String?): List<ZCApplication> {
        val allApplications = mutableListOf<ZCApplication>()
        val applicationCursor: Cursor
        // A null workspaceId falls back to the user's default workspace id.
        val workSpaceId = workspaceId ?: userDatabase.userTable.defaultWorkSpaceId
        val zuid = ZOHOCreator.getCurrentUser()
        // The non-C6 filter applies only when an id is known; with a null or empty id, type-1
        // applications from every workspace are read.
        val c6WorkspaceQueryString = if (workSpaceId == null || workSpaceId.isEmpty()) {
            ""
        } else {
            " AND is_c6_workspace='0'"
        }
        try {
            // && binds tighter than ||, so the all-workspaces query runs when the id is null or
            // empty, or when it is the user's own workspace on a non-C6 account; zuid!! is
            // evaluated only in that last check. Any other id reads just that workspace.
            applicationCursor = if (workSpaceId == null || workSpaceId.isEmpty() || workSpaceId == userDatabase.userTable.getMyWorkSpaceId() && !userDatabase.userTable.isC6Account(zuid!!)) {
                userDatabase.writableDatabase.rawQuery("SELECT app.*, workspace.name as workspace_name FROM zc_applications as app LEFT JOIN workspaces as workspace ON workspace.id=workspace_id WHERE zc_mobile_app_type='1' $c6WorkspaceQueryString ORDER BY sequence_number", null)
            } else {
                userDatabase.writableDatabase.rawQuery("SELECT app.*, workspace.name as workspace_name FROM zc_applications as app LEFT JOIN workspaces as workspace ON workspace.id=workspace_id WHERE zc_mobile_app_type='1' AND workspace_id=? ORDER BY sequence_number", arrayOf(workSpaceId))
            }
        } catch (sqliteException: SQLiteException) {
            Log.e("App Table", sqliteException.message)
            return allApplications
        } catch (illegalStateException: IllegalStateException) {
            Log.e("App Table", illegalStateException.message)
            return allApplications
        }
        try {
            // Rows arrive in sequence_number order; accessible environments are filled only after
            // the whole cursor has been mapped.
            while (applicationCursor.moveToNext()) {
                val occuredWorkspaceName = applicationCursor.getString("workspace_name")!!
                val application = getZCApplicationFromCursor(applicationCursor, occuredWorkspaceName)
                allApplications.add(application)
            }
            allApplications.forEach { application ->
                userDatabase.accessibleEnvironmentTable.fillAccessibleEnvironmentListInZCApplication(application)
            }
        } catch (sqliteException: SQLiteException) {
            // On a read failure, the applications mapped so far are returned.
            Log.e("App Table", sqliteException.message)
            return allApplications
        } catch (illegalStateException: IllegalStateException) {
            Log.e("App Table", illegalStateException.message)
            return allApplications
        } finally {
            applicationCursor.closeSmoothly()
        }

        try {
            // Sorted in reverse order of AllApplicationListComparator; if sorting throws, the
            // exception is ignored and the list is returned as it stands.
            Collections.sort(allApplications, Collections.reverseOrder(AllApplicationListComparator))
        } catch (exception: Exception) {

        } finally {
            applicationCursor.closeSmoothly()
        }
        return allApplications
    }

    /**
     * Returns true when any row of the given mobile app type exists; LIMIT 1 stops at the first
     * match, and a query error gives false.
     */
    override fun isApplicationExistsForMobileAppType(mobileAppType: Int): Boolean {
        var applicationsListCursor: Cursor? = null
        try {
            applicationsListCursor = userDatabase.writableDatabase.rawQuery("SELECT workspace_id FROM $tableName WHERE zc_mobile_app_type=? limit 1", arrayOf(mobileAppType.toString()))
            return applicationsListCursor.moveToNext()
        } catch (sqlException: SQLiteException) {
            Log.e("App Table", sqlException.message)
            return false
        } finally {
            applicationsListCursor?.closeSmoothly()
        }
    }
}
