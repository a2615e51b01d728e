package com.zoho.creator.framework.databases.user

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.zoho.creator.framework.databases.closeSmoothly
import com.zoho.creator.framework.databases.getString
import com.zoho.creator.framework.databases.user.constants.DBConstants
import com.zoho.creator.framework.databases.user.daos.impl.ZCAppTableImpl
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.user.ZOHOUser

/**
 * The signed-in user's own database: the user's workspace ids, the workspaces, the applications
 * (zc_applications, see ZCAppTableImpl) and the environments each application may be opened in.
 * The application lists and the workspace list that the server last gave are read back from here
 * when the dashboard asks for its cached list.
 */
open class UserDatabase(context: Context, databaseName: String) : SQLiteOpenHelper(context, databaseName, null, 1) {

    val userTable = UserTable()

    /** Read as a property and as getWorkSpaceTable(). */
    @get:JvmName("workSpaceTableProperty")
    val workSpaceTable = WorkSpaceTable()

    fun getWorkSpaceTable(): WorkSpaceTable = workSpaceTable

    /** The cached application lists. */
    val appTable = ZCAppTableImpl(this)

    val accessibleEnvironmentTable = AccessibleEnvironmentTable()

    override fun onCreate(database: SQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS user_details(zuid text PRIMARY KEY, my_workspace_id text, default_workspace_id text, is_c6_account integer DEFAULT '0')")
        database.execSQL("CREATE TABLE IF NOT EXISTS workspaces(id text PRIMARY KEY, name text, is_c6_workspace integer DEFAULT '0', in_workspace_list integer DEFAULT '0')")
        ZCAppTableImpl.createTable(database)
        database.execSQL("CREATE TABLE IF NOT EXISTS accessible_environments(workspace_id text NOT NULL, application_id text NOT NULL, environment text NOT NULL, row_data_updated_time integer, PRIMARY KEY(workspace_id, application_id, environment))")
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(database)
    }

    /** The one row of the signed-in user. */
    inner class UserTable {

        fun insertOrUpdateUserDetails(zuid: String, myWorkSpaceId: String?, defaultWorkSpaceId: String?, isC6Account: Boolean) {
            val values = ContentValues()
            values.put("zuid", zuid)
            values.put("my_workspace_id", myWorkSpaceId)
            values.put("default_workspace_id", defaultWorkSpaceId)
            values.put("is_c6_account", isC6Account)
            writableDatabase.insertWithOnConflict("user_details", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }

        /** The id of the workspace that the user owns. */
        fun getMyWorkSpaceId(): String? = readColumn("my_workspace_id")

        /** The workspace whose applications the dashboard shows first. */
        val defaultWorkSpaceId: String?
            get() = readColumn("default_workspace_id")

        fun isC6Account(zohoUser: ZOHOUser): Boolean {
            val cursor = writableDatabase.rawQuery("SELECT is_c6_account FROM user_details WHERE zuid=?", arrayOf(zohoUser.zuId ?: ""))
            try {
                return cursor.moveToNext() && cursor.getInt(0) == 1
            } finally {
                cursor.closeSmoothly()
            }
        }

        private fun readColumn(column: String): String? {
            val cursor = writableDatabase.rawQuery("SELECT $column FROM user_details LIMIT 1", null)
            try {
                return if (cursor.moveToNext()) cursor.getString(column) else null
            } finally {
                cursor.closeSmoothly()
            }
        }
    }

    /**
     * The workspaces that the user's applications belong to; those of the user's workspace list
     * (in_workspace_list 1) make the cached workspace list, with the user's own and default ones
     * as user_details names them.
     */
    inner class WorkSpaceTable {

        /** Adds the workspace, or renames it when it is known. */
        fun insertOrUpdateWorkSpaceInfo(workSpaceId: String, workSpaceName: String) {
            val values = ContentValues()
            values.put("name", workSpaceName)
            val updated = writableDatabase.update("workspaces", values, "id=?", arrayOf(workSpaceId))
            if (updated == 0) {
                values.put("id", workSpaceId)
                writableDatabase.insert("workspaces", null, values)
            }
        }

        /**
         * Keeps the server's workspace list as the user's: its workspaces (in that order), the
         * user's own and the default one. Workspaces that left the list stay only as the
         * workspaces of cached applications.
         */
        fun insertWorkSpaceInfo(zohoUser: ZOHOUser, workSpaceInfo: WorkSpaceInfo) {
            val database = writableDatabase
            database.beginTransaction()
            try {
                val notListed = ContentValues()
                notListed.put("in_workspace_list", 0)
                database.update("workspaces", notListed, null, null)
                for (workSpace in workSpaceInfo.workSpaceList) {
                    val values = ContentValues()
                    values.put("id", workSpace.workSpaceId)
                    values.put("name", workSpace.name)
                    values.put("is_c6_workspace", workSpace.isC6WorkSpace)
                    values.put("in_workspace_list", 1)
                    database.insertWithOnConflict("workspaces", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                }
                userTable.insertOrUpdateUserDetails(zohoUser.zuId ?: "", workSpaceInfo.myWorkSpace?.workSpaceId,
                    workSpaceInfo.defaultWorkSpace?.workSpaceId, zohoUser.isC6Account)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }

        /** The cached workspace list; null when none is cached. */
        val workSpaceInfo: WorkSpaceInfo?
            get() {
                val myWorkSpaceId = userTable.getMyWorkSpaceId()
                val defaultWorkSpaceId = userTable.defaultWorkSpaceId
                val info = WorkSpaceInfo()
                val cursor = writableDatabase.rawQuery("SELECT id, name, is_c6_workspace FROM workspaces WHERE in_workspace_list=1 ORDER BY rowid", null)
                try {
                    while (cursor.moveToNext()) {
                        val workSpace = workSpaceOf(cursor, myWorkSpaceId)
                        info.workSpaceList.add(workSpace)
                        if (workSpace.workSpaceId == myWorkSpaceId) {
                            info.myWorkSpace = workSpaceOf(cursor, myWorkSpaceId)
                        }
                        if (workSpace.workSpaceId == defaultWorkSpaceId) {
                            info.defaultWorkSpace = workSpaceOf(cursor, myWorkSpaceId)
                        }
                    }
                } finally {
                    cursor.closeSmoothly()
                }
                return if (info.workSpaceList.isEmpty()) null else info
            }

        /** The default workspace as last stored; read as a property and as getDefaultWorkSpace(). */
        @get:JvmName("defaultWorkSpaceProperty")
        val defaultWorkSpace: ZCWorkSpace?
            get() = getDefaultWorkSpace()

        fun getDefaultWorkSpace(): ZCWorkSpace? {
            val defaultWorkSpaceId = userTable.defaultWorkSpaceId ?: return null
            val cursor = writableDatabase.rawQuery("SELECT id, name, is_c6_workspace FROM workspaces WHERE id=?", arrayOf(defaultWorkSpaceId))
            try {
                return if (cursor.moveToNext()) workSpaceOf(cursor, userTable.getMyWorkSpaceId()) else null
            } finally {
                cursor.closeSmoothly()
            }
        }

        /** Stores the user's choice of default workspace (the server took it). */
        fun setDefaultWorkSpace(workSpace: ZCWorkSpace) {
            val values = ContentValues()
            values.put("default_workspace_id", workSpace.workSpaceId)
            writableDatabase.update("user_details", values, null, null)
        }

        /** The id of the workspace of that name, as the workspace list gave it; null when unknown. */
        fun getWorkSpaceId(workSpaceName: String): String? {
            val cursor = writableDatabase.rawQuery("SELECT id FROM workspaces WHERE name=? ORDER BY in_workspace_list DESC LIMIT 1", arrayOf(workSpaceName))
            try {
                return if (cursor.moveToNext()) cursor.getString(0) else null
            } finally {
                cursor.closeSmoothly()
            }
        }

        /** Whether an application list is cached for the workspace; for null, for any workspace. */
        fun isAppListCacheExists(workSpaceId: String?): Boolean {
            val cursor = if (workSpaceId == null) {
                writableDatabase.rawQuery("SELECT 1 FROM zc_applications WHERE zc_mobile_app_type='1' LIMIT 1", null)
            } else {
                writableDatabase.rawQuery("SELECT 1 FROM zc_applications WHERE zc_mobile_app_type='1' AND workspace_id=? LIMIT 1", arrayOf(workSpaceId))
            }
            try {
                return cursor.moveToNext()
            } finally {
                cursor.closeSmoothly()
            }
        }

        /** As the workspace list parser makes them: the user's own workspace is the one they administer. */
        private fun workSpaceOf(cursor: Cursor, myWorkSpaceId: String?): ZCWorkSpace {
            val workSpaceId = cursor.getString(0)
            return ZCWorkSpace(workSpaceId, cursor.getString(1) ?: "", workSpaceId == myWorkSpaceId, false, cursor.getInt(2) == 1)
        }
    }

    /** The environments that each application may be opened in, as the last list gave them. */
    inner class AccessibleEnvironmentTable {

        /** Stores the application's environments and drops those that the list no longer gives. */
        fun insertAccessibleEnvironmentList(application: ZCApplication, updatedTime: Long) {
            val workspaceId = application.workspaceId ?: return
            val environments = application.listOfEnvironments ?: listOf(application.defaultEnvironment)
            for (environment in environments) {
                val values = ContentValues()
                values.put("workspace_id", workspaceId)
                values.put("application_id", application.applicationID)
                values.put("environment", DBConstants.getDbValueForEnvironment(environment))
                values.put("row_data_updated_time", updatedTime)
                writableDatabase.insertWithOnConflict("accessible_environments", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            writableDatabase.delete("accessible_environments", "workspace_id=? AND application_id=? AND row_data_updated_time < ?",
                arrayOf(workspaceId, application.applicationID, updatedTime.toString()))
        }

        /** Sets the application's list of environments from the table. */
        fun fillAccessibleEnvironmentListInZCApplication(application: ZCApplication) {
            val cursor = writableDatabase.rawQuery("SELECT environment FROM accessible_environments WHERE workspace_id=? AND application_id=?",
                arrayOf(application.workspaceId ?: "", application.applicationID))
            val environments = ArrayList<ZCEnvironment>()
            try {
                while (cursor.moveToNext()) {
                    environments.add(DBConstants.getEnvironmentFromDbValue(cursor.getString(0)))
                }
            } finally {
                cursor.closeSmoothly()
            }
            application.listOfEnvironments = environments
        }
    }
}
