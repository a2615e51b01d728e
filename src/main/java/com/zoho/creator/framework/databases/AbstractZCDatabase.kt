package com.zoho.creator.framework.databases

import android.database.sqlite.SQLiteDatabase

/**
 * What the framework's databases share: each table says its name and creates itself.
 */
abstract class AbstractZCDatabase {

    interface TableDBHelper {
        val tableName: String

        fun createTable(database: SQLiteDatabase)
    }
}
