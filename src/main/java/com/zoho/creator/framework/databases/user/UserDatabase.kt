package com.zoho.creator.framework.databases.user

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.zoho.creator.framework.databases.closeSmoothly
import com.zoho.creator.framework.databases.getString
import com.zoho.creator.framework.databases.user.constants.DBConstants
import com.zoho.creator.framework.databases.user.daos.impl.ZCAppTableImpl
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.user.ZOHOUser

/**
 * The signed-in user's own database: the user's workspace ids, the workspaces, the applications
 * (zc_applications, see ZCAppTableImpl) and the environments each application may be opened in.
 */
open class UserDatabase(context: Context, databaseName: String) : SQLiteOpenHelper(context, databaseName, null, 1) {

    val userTable = UserTable()

    val workSpaceTable = WorkSpaceTable()

    val accessibleEnvironmentTable = AccessibleEnvironmentTable()

    override fun onCreate(database: SQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS user_details(zuid text PRIMARY KEY, my_workspace_id text, default_workspace_id text, is_c6_account integer DEFAULT '0')")
        database.execSQL("CREATE TABLE IF NOT EXISTS workspaces(id text PRIMARY KEY, name text, is_c6_workspace integer DEFAULT '0')")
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

    /** The workspaces that the user's applications belong to. */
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
