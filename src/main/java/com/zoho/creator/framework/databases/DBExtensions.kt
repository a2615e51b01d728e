/*
 * Column-name and null-tolerant readers for Cursor, plus bulk write helpers for SQLiteDatabase.
 * insertValuesIntoTable builds one INSERT from the table's own column list, binds each
 * ContentValues row to it inside a transaction, and returns the rows that got no row id.
 * updateValuesIntoTable takes rows like those and updates them by key, removing from its list each
 * row that changed something. Chained together, as ZCAppTableImpl does, the two act as an
 * insert-then-update upsert.
 */
package com.zoho.creator.framework.databases

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteStatement

fun Cursor.getString(columnName: String): String? {
    return getString(getColumnIndex(columnName))
}

fun Cursor.getInt(columnName: String): Int {
    return getInt(getColumnIndex(columnName))
}

fun Cursor.getLong(columnName: String): Long {
    return getLong(getColumnIndex(columnName))
}

/**
 * The value is read as text and parsed, so SQL NULL gives defaultValue, while text that is not a
 * whole number throws NumberFormatException.
 */
fun Cursor.getLong(columnIndex: Int, defaultValue : Long): Long {
    val columnValue = getString(columnIndex)
    return columnValue?.toLong() ?: defaultValue
}

fun Cursor.getLong(columnName: String, defaultValue : Long): Long {
    val columnValue = getString(getColumnIndex(columnName))
    return columnValue?.toLong() ?: defaultValue
}

fun Cursor.getBoolean(columnName: String): Boolean {
    return getInt(getColumnIndex(columnName)) != 0
}

fun Cursor.getBoolean(index: Int): Boolean {
    return getInt(index) != 0
}


/**
 * Accepts a null receiver and swallows SQLiteException from close, so it can sit in finally blocks
 * after a query that may never have run.
 */
fun Cursor?.closeSmoothly() {
    try {
        this?.close()
    } catch (e: SQLiteException) {
    }
}

// Returns the rows whose insert did not produce a new row id.
fun SQLiteDatabase.insertValuesIntoTable(tableName: String, contentValuesList: MutableList<ContentValues>, conflictActionStrategy: Int): MutableList<ContentValues> {
    // Opens its own transaction; when called inside an outer one, as insertApplicationList does,
    // it nests and its rows commit only with the outer transaction.
    var quotedTableName = tableName
    val list = mutableListOf<ContentValues>()
    try {
        beginTransaction()
        val stringBuilder = StringBuilder()
        if (!quotedTableName.startsWith("[")) {
            quotedTableName = "[$quotedTableName] "
        }
        stringBuilder.append("INSERT")
        // Any other value, such as CONFLICT_NONE, adds no clause and gives a plain INSERT; under
        // CONFLICT_IGNORE a row clashing with a key is skipped.
        when (conflictActionStrategy) {
            SQLiteDatabase.CONFLICT_ROLLBACK -> stringBuilder.append(" OR ROLLBACK")
            SQLiteDatabase.CONFLICT_ABORT -> stringBuilder.append(" OR ABORT")
            SQLiteDatabase.CONFLICT_FAIL -> stringBuilder.append(" OR FAIL")
            SQLiteDatabase.CONFLICT_IGNORE -> stringBuilder.append(" OR IGNORE")
            SQLiteDatabase.CONFLICT_REPLACE -> stringBuilder.append(" OR REPLACE")
        }
        stringBuilder.append(" INTO ")
        stringBuilder.append(quotedTableName)
        stringBuilder.append("(")
        val dbCursor = rawQuery("PRAGMA table_info($quotedTableName)", null)
        var columnList: LinkedHashSet<String>? = null


        if (dbCursor.moveToFirst()) {
            columnList = LinkedHashSet()
            do {
                val dbTableXInfo = dbCursor.getString(1)
                columnList.add(dbTableXInfo)
            } while (dbCursor.moveToNext())
        }
        dbCursor.closeSmoothly()
        // Example: table apps with columns a and b under CONFLICT_IGNORE yields INSERT OR IGNORE
        // INTO [apps] ([a],[b]) VALUES (?,?).
        if (columnList != null) {
            val columnsIterator = columnList.iterator()
            var columnCounter = 0
            while (columnsIterator.hasNext()) {
                val columnName = columnsIterator.next()
                stringBuilder.append("[")
                stringBuilder.append(columnName)
                stringBuilder.append("]")
                columnCounter++
                if (columnsIterator.hasNext()) {
                    stringBuilder.append(",")
                }
            }
            stringBuilder.append(") VALUES (")
            var nowIndex = 0
            while (nowIndex < columnCounter) {
                stringBuilder.append("?")
                nowIndex++
                if (nowIndex < columnCounter) {
                    stringBuilder.append(",")
                }
            }
            stringBuilder.append(")")
            val sqLiteStatement = compileStatement(stringBuilder.toString())
            try {
            // Every table column is bound for every row, so a key absent from a ContentValues
            // binds NULL, which also replaces that column's DEFAULT.
            for (columnValuesMap in contentValuesList) {
                var index = 1
                for (columnName in columnList) {
                    val valueOnIndex = columnValuesMap[columnName]
                    sqLiteStatement.bindValueToStatement(index, valueOnIndex)
                    index++
                }
                // -1 means no row was written, for example a key clash under OR IGNORE; such rows
                // are handed back for the caller to update instead.
                val rowId = sqLiteStatement.executeInsert()
                if (rowId == -1L) {
                    list.add(columnValuesMap)
                }
            }
            } finally {
                sqLiteStatement.close()
            }
            // Reached only when every row ran without throwing; otherwise endTransaction rolls
            // back all rows written so far.
            setTransactionSuccessful()
        } else {
            throw RuntimeException("No columns found in table $quotedTableName")
        }
    } finally {
        endTransaction()
    }
    return list
}

/**
 * Dispatches on the runtime type: null binds NULL, Boolean becomes 1 or 0, Int and Short widen to
 * long, Float to double, and any other type throws.
 */
private fun SQLiteStatement.bindValueToStatement(index: Int, value: Any?) {
    value?.let { it ->
        when (it) {
            is Boolean -> bindLong(index, if (it) 1 else 0)
            is Int -> bindLong(index, it.toLong())
            is Short -> bindLong(index, it.toLong())
            is Long -> bindLong(index, it)
            is Double -> bindDouble(index, it)
            is Float -> bindDouble(index, it.toDouble())
            is String -> bindString(index, it)
            is ByteArray -> bindBlob(index, it)
            else -> throw RuntimeException("Data type is not supported for DB")
        }
    } ?: bindNull(index)
}

/**
 * The whereClause placeholders are filled from each row's own values for whereArgColumns, in
 * order; rows that updated at least one record are removed from contentValuesList, so afterwards
 * it holds only rows that matched nothing.
 */
fun SQLiteDatabase.updateValuesIntoTable(tableName: String, contentValuesList: MutableList<ContentValues>, whereClause: String, whereArgColumns: Array<String>) {
    if (contentValuesList.isEmpty()) {
        return
    }

    val listIterator = contentValuesList.iterator()
    // One array is refilled for every row; getAsString gives numbers in text form and null for a
    // missing column.
    val whereArgs: Array<String?> = arrayOfNulls(whereArgColumns.size)
    while(listIterator.hasNext()) {
        val contentValues = listIterator.next()
        for (index in 0 until whereArgColumns.size) {
            val columnName = whereArgColumns[index]
            whereArgs[index] = contentValues.getAsString(columnName)
        }
        val updatedRows = updateWithOnConflict(tableName, contentValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE)
        if (updatedRows > 0) {
            listIterator.remove()
        }
    }
}
