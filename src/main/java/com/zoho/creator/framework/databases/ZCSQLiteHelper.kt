package com.zoho.creator.framework.databases

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * An app's opener of the records database: it takes the framework's DBHelper for the schema
 * callbacks and hands out its SQLiteOpenHelper and its bulk insert.
 */
interface ZCSQLiteHelper {

    fun setDBHelper(dbHelper: DBHelper)

    fun getSQLiteHelper(): SQLiteOpenHelper

    /**
     * Inserts all rows in one transaction; insertionMethod 1..5 picks ROLLBACK, ABORT, FAIL,
     * IGNORE or REPLACE conflict handling. Returns how many rows were inserted.
     */
    fun insertValuesIntoTable(db: SQLiteDatabase, tableName: String, values: List<ContentValues>, insertionMethod: Int): Int
}
