/*
 * Brings the records database to the schema held in TABLES, whichever of the four callbacks the
 * app's SQLiteOpenHelper passes on. Each callback funnels into createOrUpdateTables, which runs
 * every CREATE TABLE IF NOT EXISTS and then adds any listed column the table lacks, so running it
 * again changes nothing. onDowngrade first drops every user table found through getAllTableNames,
 * then rebuilds. TABLES and its column lists are fixed companion values that the instance methods
 * only read.
 */
package com.zoho.creator.framework.databases

import android.database.sqlite.SQLiteDatabase

/**
 * The framework's schema of the records database: the tables that ZCRecordsDBHelper reads and
 * writes. The app's SQLiteOpenHelper runs its own migrations and passes each lifecycle callback
 * on here. Every callback brings the schema up to date: missing tables are created and missing
 * columns added, so a database whose tables were dropped (sign-out) or that comes from an older
 * version ends with the full schema.
 */
open class DBHelper {

    /**
     * One table: its CREATE statement and the columns that later versions add to it, each as
     * name and definition for ALTER TABLE ... ADD COLUMN.
     */
    class TableSchema(val tableName: String, val createStatement: String, val addedColumns: List<Pair<String, String>> = emptyList())

    /**
     * On a new database every CREATE statement already holds the full column list, so the
     * added-columns pass finds nothing missing and runs no ALTER.
     */
    open fun onCreate(db: SQLiteDatabase) {
        createOrUpdateTables(db)
    }

    open fun onOpen(db: SQLiteDatabase) {
        // Schema statements cannot be written through a read-only connection, so the repair waits
        // for a writable open.
        if (!db.isReadOnly) {
            createOrUpdateTables(db)
        }
    }

    /**
     * The version numbers are not used: the repair compares the actual tables against TABLES, so
     * one pass covers any gap between oldVersion and newVersion.
     */
    open fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        createOrUpdateTables(db)
    }

    /**
     * Data written by a newer version cannot be read reliably, so every table is dropped and the
     * schema of this version created afresh.
     */
    open fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // getAllTableNames returns a finished list with its cursor already closed, so no query
        // over sqlite_master is still open while tables are dropped. This drops every user table,
        // including ones not listed in TABLES.
        for (tableName in getAllTableNames(db)) {
            db.execSQL("DROP TABLE IF EXISTS [$tableName]")
        }
        createOrUpdateTables(db)
    }

    fun createOrUpdateTables(db: SQLiteDatabase) {
        for (table in TABLES) {
            db.execSQL(table.createStatement)
            if (table.addedColumns.isEmpty()) {
                continue
            }
            val existingColumns = getColumnNames(db, table.tableName)
            for ((columnName, definition) in table.addedColumns) {
                if (!existingColumns.contains(columnName)) {
                    // ADD COLUMN appends the column at the end. Existing rows take the DEFAULT
                    // from the definition, or NULL when there is none.
                    db.execSQL("ALTER TABLE [${table.tableName}] ADD COLUMN [$columnName] $definition")
                }
            }
        }
    }

    /**
     * Table-name constants used to build TABLES; every TABLES entry names its table through one of
     * them.
     */
    companion object {

        const val ACCESSED_SERVER_URLS_TABLE = "accessed_server_urls"
        const val TABLE_NAMES_TABLE = "table_names"
        const val VIEW_DETAILS_TABLE = "view_details"
        const val SEARCH_FILTER_HISTORY_TABLE = "search_filter_history"
        const val COMPONENTS_TABLE = "components_table"
        const val APP_TABLES_LIST_TABLE = "app_tables_list"
        const val OFFLINE_ACTION_TABLE = "offline_action"
        const val OFFLINE_SETUP_TABLE = "offline_setup_table"
        const val FAVORITE_COMPONENTS_TABLE = "favorite_components"
        const val PENDING_GALLERY_APPS_TABLE = "pending_gallery_apps"

        /**
         * The complete view_details column list, used only when the table is created new.
         */
        private val VIEW_DETAILS_COLUMNS = "(TABLE_NAME text PRIMARY KEY, APP_OWNER text, APP_LINK_NAME text, " +
                "COMP_LINK_NAME text, VIEW_DISP_NAME text, ENVIRONMENT text DEFAULT 'production', TIME_ZONE text, " +
                "SEARCH_CRITERIA text, FILTER_CRITERIA text, TIME_STAMP text, DOWNLOADED_COUNT text DEFAULT '0', " +
                "TOTAL_RECORDS_COUNT text DEFAULT '-1', IS_COMPLETION_VIEWED_BY_USER text DEFAULT 'false', " +
                "IS_USER_VIEWING_OFFLINE_VIEW text DEFAULT 'false', ONE_DOWNLOAD_REQUEST_TIME text DEFAULT '-1', " +
                "FILES_DOWNLOAD_STATUS text DEFAULT '-1', NO_OF_FILES_DOWNLOADED text DEFAULT '-1')"

        /**
         * Each definition here must match its definition in VIEW_DETAILS_COLUMNS, so a table that
         * was migrated and one created new end up with the same defaults.
         */
        private val VIEW_DETAILS_ADDED_COLUMNS = listOf(
            "VIEW_DISP_NAME" to "text",
            "ENVIRONMENT" to "text DEFAULT 'production'",
            "TOTAL_RECORDS_COUNT" to "text DEFAULT '-1'",
            "IS_COMPLETION_VIEWED_BY_USER" to "text DEFAULT 'false'",
            "IS_USER_VIEWING_OFFLINE_VIEW" to "text DEFAULT 'false'",
            "ONE_DOWNLOAD_REQUEST_TIME" to "text DEFAULT '-1'",
            "FILES_DOWNLOAD_STATUS" to "text DEFAULT '-1'",
            "NO_OF_FILES_DOWNLOADED" to "text DEFAULT '-1'"
        )

        /**
         * components_table and app_tables_list use the statements of the app's own migrations;
         * ENVIRONMENT is added to components_table with the definition of the version 6 migration.
         */
        val TABLES = listOf(
            TableSchema(ACCESSED_SERVER_URLS_TABLE,
                "CREATE TABLE IF NOT EXISTS $ACCESSED_SERVER_URLS_TABLE(SERVER_URL text PRIMARY KEY, ACCESSED_TIME integer)"),
            TableSchema(TABLE_NAMES_TABLE,
                "CREATE TABLE IF NOT EXISTS $TABLE_NAMES_TABLE(TABLE_NAME text PRIMARY KEY, APP_OWNER text, APP_LINK_NAME text, " +
                        "COMP_LINK_NAME text, ENVIRONMENT text DEFAULT 'production', EXPORT_TABLE_NAME text, DOWNLOAD_TYPE text, " +
                        "LAST_SYNCED_TIME text DEFAULT '-1', IS_DOWNLOAD_COMPLETED text DEFAULT 'false', " +
                        "DOWNLOAD_REQUEST_TIME text DEFAULT '-1', COMP_ID text DEFAULT '-1', LAST_META_FETCH_TIME text DEFAULT '-1', " +
                        "IS_STORED_OFFLINE text DEFAULT 'false', VIEW_LINK_NAME text)",
                listOf(
                    "ENVIRONMENT" to "text DEFAULT 'production'",
                    "EXPORT_TABLE_NAME" to "text",
                    "DOWNLOAD_TYPE" to "text",
                    "LAST_SYNCED_TIME" to "text DEFAULT '-1'",
                    "IS_DOWNLOAD_COMPLETED" to "text DEFAULT 'false'",
                    "DOWNLOAD_REQUEST_TIME" to "text DEFAULT '-1'",
                    "COMP_ID" to "text DEFAULT '-1'",
                    "LAST_META_FETCH_TIME" to "text DEFAULT '-1'",
                    "IS_STORED_OFFLINE" to "text DEFAULT 'false'",
                    "VIEW_LINK_NAME" to "text"
                )),
            TableSchema(VIEW_DETAILS_TABLE, "CREATE TABLE IF NOT EXISTS $VIEW_DETAILS_TABLE$VIEW_DETAILS_COLUMNS", VIEW_DETAILS_ADDED_COLUMNS),
            TableSchema(SEARCH_FILTER_HISTORY_TABLE,
                "CREATE TABLE IF NOT EXISTS $SEARCH_FILTER_HISTORY_TABLE(APP_LINK_NAME text, APP_OWNER text, COMP_LINK_NAME text, " +
                        "VIEW_NAME text, TIME_ZONE text, SEARCH_CRITERIA text, FILTER_CRITERIA text, SEARCH_VALUE text, TIME_STAMP text)",
                listOf("VIEW_NAME" to "text", "SEARCH_VALUE" to "text")),
            TableSchema(COMPONENTS_TABLE,
                "CREATE TABLE IF NOT EXISTS components_table(COMPONENT_ID text, COMPONENT_LINK_NAME text, COMPONENT_NAME text, COMPONENT_TYPE text, APP_CATEGORY text, APPLICATION_ID text, COMPONENT_SPECIFIC_PROPERTIES text, UNIQUE(APPLICATION_ID, COMPONENT_ID))",
                listOf("ENVIRONMENT" to "text DEFAULT 'production'")),
            TableSchema(APP_TABLES_LIST_TABLE,
                "CREATE TABLE IF NOT EXISTS app_tables_list(APP_LINK_NAME text, APP_OWNER text, TABLE_NAME text,PRIMARY KEY(APP_LINK_NAME, APP_OWNER, TABLE_NAME))"),
            TableSchema(OFFLINE_ACTION_TABLE,
                "CREATE TABLE IF NOT EXISTS $OFFLINE_ACTION_TABLE(REC_ID text, APP_OWNER text, APP_LINK_NAME text, FORM_LINK_NAME text, " +
                        "TABLE_NAME text, TIME_STAMP text, IS_DELETED integer DEFAULT 0, IS_ADDED text, IS_UPDATED text, " +
                        "AST_MOD_TIME text, AST_MSG text, ENVIRONMENT text DEFAULT 'production')"),
            TableSchema(OFFLINE_SETUP_TABLE,
                "CREATE TABLE IF NOT EXISTS $OFFLINE_SETUP_TABLE(APP_ID text, APP_OWNER text NOT NULL, APP_LINK_NAME text NOT NULL, " +
                        "APP_NAME text, ENVIRONMENT text DEFAULT 'production', COMP_ID text, COMP_LINK_NAME text NOT NULL DEFAULT '', " +
                        "COMP_NAME text, COMP_TYPE text, SETUP_TYPE integer DEFAULT 0, REQUEST_SOURCE integer DEFAULT 0, " +
                        "IS_INITIAL_SETUP integer DEFAULT 0, STATUS integer DEFAULT 0, UNIQUE(APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME))"),
            TableSchema(FAVORITE_COMPONENTS_TABLE,
                "CREATE TABLE IF NOT EXISTS $FAVORITE_COMPONENTS_TABLE(APP_OWNER text, APP_LINK_NAME text, APP_NAME text, COMP_LINK_NAME text, " +
                        "COMP_NAME text, COMP_TYPE text, COMP_ID text, TIME_STAMP integer, PRIMARY KEY(APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME))"),
            TableSchema(PENDING_GALLERY_APPS_TABLE,
                "CREATE TABLE IF NOT EXISTS $PENDING_GALLERY_APPS_TABLE(TASK_ID text PRIMARY KEY, APP_OWNER text, APP_LINK_NAME text, " +
                        "APP_NAME text, THEME_COLOR integer, ICON_TEXT text)")
        )

        fun getColumnNames(db: SQLiteDatabase, tableName: String): List<String> {
            val columns = ArrayList<String>()
            db.rawQuery("PRAGMA table_info([$tableName])", null).use { cursor ->
                while (cursor.moveToNext()) {
                    // Each table_info row is (cid, name, type, notnull, dflt_value, pk), so index
                    // 1 is the column name.
                    columns.add(cursor.getString(1))
                }
            }
            return columns
        }

        /**
         * The tables of the database, without SQLite's and Android's own (sqlite_*, android_metadata).
         */
        fun getAllTableNames(db: SQLiteDatabase): List<String> {
            val tables = ArrayList<String>()
            // type='table' leaves out views, indexes and triggers, which are listed in
            // sqlite_master too.
            db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val name = cursor.getString(0)
                    // SQLite refuses to drop its internal tables, such as sqlite_sequence, and
                    // android_metadata holds the locale Android keeps for the database, so both
                    // are left out of the list onDowngrade drops.
                    if (name != "android_metadata" && !name.startsWith("sqlite_")) {
                        tables.add(name)
                    }
                }
            }
            // Names come in the order sqlite_master lists them; onDowngrade's drops do not depend
            // on that order.
            return tables
        }
    }
}
