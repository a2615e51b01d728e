package com.calvodex.appcreator

import android.database.sqlite.SQLiteDatabase
import com.zoho.creator.framework.databases.user.UserDatabase

/**
 * The signed-in user's database as the app provides it: the same SQLite database ("zohocreator")
 * as the records helper, which owns its opening and its deletion at sign-out.
 */
class RecordsUserDatabase(private val recordsDBHelper: RecordsDBHelper) : UserDatabase() {

    val writableDatabase: SQLiteDatabase
        get() = recordsDBHelper.getWritableDatabase()
}
