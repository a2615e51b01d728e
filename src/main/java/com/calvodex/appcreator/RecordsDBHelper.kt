/*
 * Implements the records-database interface with raw SQL, every query reaching the database
 * through the db property, which calls getWritableDatabase each time and so clears the flag that
 * deleteTablesFromDB sets. Data tables for views and form submissions are made with CREATE TABLE
 * IF NOT EXISTS and widened by addMissingColumns, and each is entered in app_tables_list; forms
 * and stored reports are also listed in table_names, which the offline-listing queries read. The
 * offline setup table works as a queue: addToOfflineSetupTable and
 * initializeOfflineSetupTableForSync add rows, getJobInfoListForOfflineSyncing turns the rows that
 * setupWhere selects into applications with components, and removeFromOfflineSetupTable or
 * changeStatusOfOfflineSetupTable settle each job. Query results pass through readRows, rowOf and
 * nonNullValues as maps of column name to text.
 */
package com.calvodex.appcreator

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.util.SparseArray
import com.zoho.creator.framework.databases.DBHelper
import com.zoho.creator.framework.databases.DBHelper.Companion.ACCESSED_SERVER_URLS_TABLE
import com.zoho.creator.framework.databases.DBHelper.Companion.APP_TABLES_LIST_TABLE
import com.zoho.creator.framework.databases.DBHelper.Companion.COMPONENTS_TABLE
import com.zoho.creator.framework.databases.DBHelper.Companion.FAVORITE_COMPONENTS_TABLE
import com.zoho.creator.framework.databases.DBHelper.Companion.OFFLINE_ACTION_TABLE
import com.zoho.creator.framework.databases.DBHelper.Companion.OFFLINE_SETUP_TABLE
import com.zoho.creator.framework.databases.DBHelper.Companion.PENDING_GALLERY_APPS_TABLE
import com.zoho.creator.framework.databases.DBHelper.Companion.SEARCH_FILTER_HISTORY_TABLE
import com.zoho.creator.framework.databases.DBHelper.Companion.TABLE_NAMES_TABLE
import com.zoho.creator.framework.databases.DBHelper.Companion.VIEW_DETAILS_TABLE
import com.zoho.creator.framework.databases.user.UserDatabase
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCKanbanColumn
import com.zoho.creator.framework.model.components.report.ZCReport
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's records database: a ZCRecordsDBHelper over RecordsDataBaseStorage ("zohocreator"),
 * whose schema comes from the framework's DBHelper. It keeps the accessed server URLs, the
 * offline forms and views and their entries, sync bookkeeping, search history, shortcuts,
 * favourites and the other local state of the app.
 *
 * Naming of the data tables: a form's offline submissions go to zc_<app>_<owner>_<form> (a
 * subform's rows to zc_<app>_<owner>_<form>_<subform>, as ZOHOCreatorNew writes them), a lookup
 * field's choices to zclookup_<app>_<owner>_<form>_<field>, a downloaded view to
 * zcViewOffline_<owner>_<app>_<view> and a cached view to zcViewCache_<owner>_<app>_<view>.
 * Every data table has a REC_ID column.
 */
class RecordsDBHelper(context: Context) : ZCRecordsDBHelper {

    /**
     * Holds the application context rather than the given one, so a helper built from an activity
     * does not keep that activity.
     */
    private val storage = RecordsDataBaseStorage(context.applicationContext)
    /**
     * Created on the first call of getUserDatabaseImpl, so the user database is not opened when
     * only the records tables are used.
     */
    private val userDatabase: UserDatabase by lazy { UserDatabase(context, "zc_user_database") }

    /**
     * Written and read from different threads, as the syncing services work on their own threads;
     * it stays true only until the next access through db.
     */
    @Volatile
    private var allTablesDeleted = false

    /**
     * Hands the schema helper to the storage before any database is opened, as the schema is
     * created when the database opens.
     */
    init {
        storage.setDBHelper(DBHelper())
    }

    override fun getUserDatabaseImpl(): UserDatabase = userDatabase

    /**
     * Opening the database recreates the schema (DBHelper.onOpen), so after deleteTablesFromDB
     * the next call gives a usable database again.
     */
    override fun getWritableDatabase(): SQLiteDatabase {
        // Any call, including each one made through the db property, reopens a closed database and
        // so ends the deleted state.
        val db = storage.writableDatabase
        allTablesDeleted = false
        return db
    }

    /**
     * Every use fetches the database again instead of caching it, so a close in deleteTablesFromDB
     * never leaves a stale handle here.
     */
    private val db: SQLiteDatabase
        get() = getWritableDatabase()

    // ---- accessed server URLs ----

    override fun addToAccessedServerURLs(serverURL: String) {
        val values = ContentValues()
        values.put("SERVER_URL", serverURL)
        values.put("ACCESSED_TIME", System.currentTimeMillis())
        // With CONFLICT_REPLACE, a URL that the schema keeps unique is rewritten with the new
        // ACCESSED_TIME rather than making the insert fail.
        db.insertWithOnConflict(ACCESSED_SERVER_URLS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun getAllAccessedServerUrls(): HashSet<String> {
        val urls = HashSet<String>()
        db.query(ACCESSED_SERVER_URLS_TABLE, arrayOf("SERVER_URL"), null, null, null, null, "ACCESSED_TIME DESC").use { cursor ->
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0))
            }
        }
        return urls
    }

    // ---- whole database ----

    /**
     * Drops every table of the signed-in user's data. The accessed server URLs stay, as the
     * server-URL screen offers them again after sign-out. The database is closed; the next use
     * reopens it and recreates the empty schema.
     */
    override fun deleteTablesFromDB(): Boolean {
        return try {
            // Uses the storage directly; the names are read from the open database, so tables made
            // for views, forms and lookups are dropped along with the framework's own.
            val database = storage.writableDatabase
            for (tableName in DBHelper.getAllTableNames(database)) {
                if (tableName != ACCESSED_SERVER_URLS_TABLE) {
                    // Brackets let names with characters such as spaces or '-' be used as
                    // identifiers.
                    database.execSQL("DROP TABLE IF EXISTS [$tableName]")
                }
            }
            // Closing before setting the flag means the next access through db reopens the
            // database, recreating the schema and clearing the flag.
            storage.close()
            allTablesDeleted = true
            true
        } catch (e: Exception) {
            // On any failure the flag keeps its value and false is returned; tables dropped before
            // the failure stay dropped.
            e.printStackTrace()
            false
        }
    }

    override fun isAllTablesDeleted(): Boolean = allTablesDeleted

    override fun isTableAvailable(tableName: String): Boolean {
        // The name is bound as an argument, so it is matched against sqlite_master as given; the
        // cursor is closed by use on return.
        db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", arrayOf(tableName)).use { cursor ->
            return cursor.count > 0
        }
    }

    override fun isColumnAvailable(tableName: String, columnName: String): Boolean {
        // A missing table gives false, not null.
        return getTableColumns(tableName)?.contains(columnName) ?: false
    }

    /**
     * Null when the table does not exist.
     */
    override fun getTableColumns(tableName: String): List<String>? {
        if (!isTableAvailable(tableName)) {
            return null
        }
        return DBHelper.getColumnNames(db, tableName)
    }

    override fun dropTable(tableName: String) {
        db.execSQL("DROP TABLE IF EXISTS [$tableName]")
        // Removing the registry rows keeps table_names and app_tables_list from naming a table
        // that no longer exists, so the offline listings drop it too.
        db.delete(APP_TABLES_LIST_TABLE, "TABLE_NAME=?", arrayOf(tableName))
        db.delete(TABLE_NAMES_TABLE, "TABLE_NAME=?", arrayOf(tableName))
    }

    override fun getRowsCount(tableName: String): Int {
        if (!isTableAvailable(tableName)) {
            // 0 for a missing table; viewDetailsValues relies on this when it records
            // DOWNLOADED_COUNT.
            return 0
        }
        return count("SELECT COUNT(*) FROM [$tableName]")
    }

    override fun isRowAvailable(tableName: String, recId: String): Boolean = throw UnsupportedOperationException()

    override fun deleteRow(tableName: String, recId: String?): Int = throw UnsupportedOperationException()

    override fun deleteEntriesFromTableWithCondition(exportTableName: String, columnName: String, columnValue: String): Unit = throw UnsupportedOperationException()

    override fun getGivenTableEntriesCount(tableName: String, whereKey: String, whereValue: String, condition: String): Int = throw UnsupportedOperationException()

    override fun readValueFromTableBasedOnColumnValue(tableName: String, columnName: String, whereClause: String, whereValue: String): String = throw UnsupportedOperationException()

    @Throws(Exception::class)
    override fun getRecIds(tableName: String, whereKey: String, whereValue: String, orderBy: String): List<String>? = throw UnsupportedOperationException()

    override fun insertBulkValuesIntoTableByReplace(tableName: String, contentValuesList: MutableList<ContentValues?>): Unit = throw UnsupportedOperationException()

    /**
     * Writes one record of a downloaded view: REC_ID plus the record's column values; rowId,
     * when given, is kept in ROW_ID. Columns the table lacks are added.
     */
    override fun insertValuesIntoTable(tableName: String, recordProperties: HashMap<String, String>, recId: String, rowId: String?) {
        val values = ContentValues()
        for ((key, value) in recordProperties) {
            values.put(key, value)
        }
        // Set after the record's own values, so a REC_ID key in recordProperties is overridden by
        // recId.
        values.put("REC_ID", recId)
        if (rowId != null) {
            values.put("ROW_ID", rowId)
        }
        // Needed before the insert, as SQLite rejects an insert naming a column the table lacks,
        // and a view can gain columns after its table was made.
        addMissingColumns(tableName, values.keySet())
        // REC_ID is the primary key of tables made by createTable, so writing the same record
        // again replaces its row instead of adding a second one.
        db.insertWithOnConflict("[$tableName]", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    // ---- notifications ----

    override fun insertNewNotificationInTable(notificationId: String): Unit = throw UnsupportedOperationException()

    override fun deleteNotificationFromTable(notificationId: String): Unit = throw UnsupportedOperationException()

    override fun getAllUnreadNotificationList(): List<String> = throw UnsupportedOperationException()

    override fun clearUnreadNotificationList(): Unit = throw UnsupportedOperationException()

    // ---- component meta times ----

    override fun updateComponentLastMetaModifiedTime(appOwner: String, appLinkName: String, formLinkName: String, environment: String, lastMetaModifiedTimeForComponent: Long): Unit = throw UnsupportedOperationException()

    override fun getComponentLastMetaModifiedTime(appOwner: String, appLinkName: String, formLinkName: String, environment: String): Long = throw UnsupportedOperationException()

    override fun insertLastFetchedTime(zcComponent: ZCComponent, appOwner: String, appLinkName: String): String = throw UnsupportedOperationException()

    // ---- table_names: the offline tables of forms and views ----

    override fun insertTableNames(appOwner: String, appLinkName: String, viewLinkName: String, environment: String, tableName: String, exportTableName: String, downloadType: String, lastSyncedTime: Long, isDownloadCompleted: Boolean, downloadRequestTime: Long) {
        val values = ContentValues()
        values.put("TABLE_NAME", tableName)
        values.put("APP_OWNER", appOwner)
        values.put("APP_LINK_NAME", appLinkName)
        // The link name is written both as COMP_LINK_NAME, which the offline queries and
        // updateTableNames match on, and as VIEW_LINK_NAME.
        values.put("COMP_LINK_NAME", viewLinkName)
        values.put("VIEW_LINK_NAME", viewLinkName)
        // Lower-cased so that updateTableNames, which lower-cases its argument too, matches
        // whatever case the caller passed, e.g. PRODUCTION and production.
        values.put("ENVIRONMENT", environment.lowercase(Locale.ROOT))
        values.put("EXPORT_TABLE_NAME", exportTableName)
        values.put("DOWNLOAD_TYPE", downloadType)
        values.put("LAST_SYNCED_TIME", lastSyncedTime.toString())
        // Booleans and times are stored as text: "true" or "false", and the decimal millisecond
        // value.
        values.put("IS_DOWNLOAD_COMPLETED", isDownloadCompleted.toString())
        values.put("DOWNLOAD_REQUEST_TIME", downloadRequestTime.toString())
        // Every offline listing here filters on IS_STORED_OFFLINE='true'.
        values.put("IS_STORED_OFFLINE", "true")
        db.insertWithOnConflict(TABLE_NAMES_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        // Also entered in app_tables_list, so the table is known as one of the application's.
        registerAppTable(appLinkName, appOwner, tableName)
    }

    override fun updateFormLastSyncedTime(appOwner: String, appLinkName: String, formLinkName: String, environment: String, lastModifiedTime: Long) {
        // Only changes an existing table_names row; for a form that row is the one
        // createTableForOfflineSubmissions adds, so that call must come first, as it does in
        // OfflineSyncingUtil.storeComponentOffline.
        updateTableNames(appOwner, appLinkName, formLinkName, environment, "LAST_SYNCED_TIME", lastModifiedTime.toString())
    }

    override fun updateComponentOfflineStoringInfo(appOwner: String, appLinkName: String, formLinkName: String, environment: String, isDataStored: Boolean): Unit = throw UnsupportedOperationException()

    override fun updateComponentIDInTable(appOwner: String, appLinkName: String, formLinkName: String, oldComponentId: String, changedComponentID: String): Unit = throw UnsupportedOperationException()

    private fun updateTableNames(appOwner: String, appLinkName: String, compLinkName: String, environment: String, column: String, value: String) {
        val values = ContentValues()
        values.put(column, value)
        // Matches on all four columns; when no row matches, the update changes nothing and reports
        // no error.
        db.update(TABLE_NAMES_TABLE, values, "APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=? AND ENVIRONMENT=?",
            arrayOf(appOwner, appLinkName, compLinkName, environment.lowercase(Locale.ROOT)))
    }

    override fun isDownloadCompletedForView(viewTableName: String): Boolean = throw UnsupportedOperationException()

    override fun getDownloadedReportDetails(exportTableName: String): HashMap<String, String> = throw UnsupportedOperationException()

    override fun getListOfAllTableNamesForDownloadedView(appOwner: String, appLinkName: String, reportLinkName: String): List<String>? = throw UnsupportedOperationException()

    override fun getOfflinedFormsList(): List<String> = throw UnsupportedOperationException()

    /**
     * Applications with a component stored offline, each as "<owner>_SPLIT_<app link name>",
     * keyed 0..n-1.
     */
    override fun getOfflinedApplicationList(): SparseArray<String> {
        val apps = SparseArray<String>()
        // SQLite's || joins owner and link name, e.g. owner1 and crm give owner1_SPLIT_crm;
        // DISTINCT leaves one entry per application however many components it has offline, and a
        // null part makes the whole value null, which readColumn skips.
        val names = readColumn("SELECT DISTINCT APP_OWNER || '_SPLIT_' || APP_LINK_NAME FROM $TABLE_NAMES_TABLE WHERE IS_STORED_OFFLINE='true'")
        // Keys follow query order, so they run 0, 1, 2 without gaps.
        names.forEachIndexed { index, name -> apps.put(index, name) }
        return apps
    }

    /**
     * With shouldCheckForSubformOrReport, any offline table counts; otherwise only forms'.
     */
    override fun isOfflineComponentsAvailable(shouldCheckForSubformOrReport: Boolean): Boolean {
        return if (shouldCheckForSubformOrReport) {
            count("SELECT COUNT(*) FROM $TABLE_NAMES_TABLE WHERE IS_STORED_OFFLINE='true'") > 0
        } else {
            // Forms are the rows whose DOWNLOAD_TYPE is FORM; reports stored through
            // insertTableNames carry the REPORT type name instead.
            count("SELECT COUNT(*) FROM $TABLE_NAMES_TABLE WHERE IS_STORED_OFFLINE='true' AND DOWNLOAD_TYPE=?", DOWNLOAD_TYPE_FORM) > 0
        }
    }

    override fun getOfflinedComponentList(stopSyncingInitiated: Boolean): HashMap<String, List<ZCComponent>>? = throw UnsupportedOperationException()

    override fun getOfflineApplicationListWithComponents(appOwner: String, applicationName: String): List<ZCApplication>? = throw UnsupportedOperationException()

    /**
     * Link names of the application's components stored offline. For the creator app owner
     * (who opens every owner's apps) the owner is not matched.
     */
    override fun getOfflinedApplicationSectionLinkNames(appOwner: String, appLinkName: String, isCreatorAppOWner: Boolean): List<String>? {
        val names = if (isCreatorAppOWner) {
            readColumn("SELECT DISTINCT COMP_LINK_NAME FROM $TABLE_NAMES_TABLE WHERE IS_STORED_OFFLINE='true' AND APP_LINK_NAME=?", appLinkName)
        } else {
            readColumn("SELECT DISTINCT COMP_LINK_NAME FROM $TABLE_NAMES_TABLE WHERE IS_STORED_OFFLINE='true' AND APP_OWNER=? AND APP_LINK_NAME=?", appOwner, appLinkName)
        }
        // An empty result becomes null, so callers test for null only.
        return names.ifEmpty { null }
    }

    override fun getOfflineComponentForForm(component: ZCComponent?): ZCComponent? = getOfflineComponent(component, true)

    override fun getOfflineComponentForReport(component: ZCComponent?): ZCComponent? {
        return getOfflineComponent(component, false)
    }

    private fun getOfflineComponent(component: ZCComponent?, isForm: Boolean): ZCComponent? {
        if (component == null) {
            return null
        }
        // The same FORM argument serves both branches: = selects forms, <> selects every other
        // download type, such as REPORT.
        val typeClause = if (isForm) "DOWNLOAD_TYPE=?" else "DOWNLOAD_TYPE<>?"
        // Missing link names are bound as "", so such a component finds no row and null is
        // returned.
        val row = readRows("SELECT * FROM $TABLE_NAMES_TABLE WHERE IS_STORED_OFFLINE='true' AND APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=? AND $typeClause",
            component.appOwner ?: "", component.appLinkName ?: "", component.componentLinkName ?: "", DOWNLOAD_TYPE_FORM).firstOrNull() ?: return null
        val componentId = row["COMP_ID"]
        if (componentId != null && componentId != "-1") {
            // The given component is changed in place and returned, not copied.
            component.componentID = componentId
        }
        return component
    }

    /** A form, a report or another component of the application, as the type says. */
    private fun newComponent(app: ZCApplication, type: ZCComponentType, name: String?, linkName: String?): ZCComponent =
        when (type) {
            ZCComponentType.FORM -> ZCForm(app, name, linkName, -1)
            ZCComponentType.REPORT -> ZCReport(app, name, linkName, -1)
            else -> ZCComponent(app, type, name, linkName, -1)
        }

    // ---- downloaded and cached views ----

    override fun getSavedViewTableName(appOwner: String, applicationName: String, viewName: String): String {
        // Owner comes before application here: owner1, crm and All_Leads give
        // zcViewOffline_owner1_crm_All_Leads, while submission tables put the application first.
        return "zcViewOffline_" + appOwner + "_" + applicationName + "_" + viewName
    }

    override fun getSavedViewTableNameForCache(appOwner: String, applicationName: String, viewName: String): String = throw UnsupportedOperationException()

    /**
     * Creates the data table of a downloaded view: REC_ID and ROW_ID, then one column per
     * downloaded column.
     */
    override fun createTable(tableName: String, report: ZCReport, downloadedColumnsList: List<ZCColumn>) {
        // REC_ID as primary key is what makes the replacing inserts of insertValuesIntoTable
        // update a record in place.
        val columns = StringBuilder("REC_ID text PRIMARY KEY, ROW_ID text")
        for (column in downloadedColumnsList) {
            // Columns without a field name are skipped, here and in the list passed to
            // addMissingColumns.
            val name = column.fieldName ?: continue
            columns.append(", [").append(name).append("] text")
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS [$tableName]($columns)")
        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so columns the view gained
        // since then are appended here.
        addMissingColumns(tableName, downloadedColumnsList.mapNotNull { it.fieldName })
        registerAppTable(report.appLinkName, report.appOwner, tableName)
    }

    /**
     * Records a downloaded view in view_details; DOWNLOADED_COUNT is the number of rows of its
     * table. Returns the time stamp stored.
     */
    override fun insertViewDetails(tableName: String, downloadedReport: ZCReport, app: ZCApplication): String {
        // The same value is stored in TIME_STAMP and returned, so the caller holds what the row
        // says.
        val timeStamp = System.currentTimeMillis().toString()
        val values = viewDetailsValues(tableName, downloadedReport, app.appOwner, timeStamp)
        // Replaces the report's APP_LINK_NAME, set in viewDetailsValues, with the application's.
        values.put("APP_LINK_NAME", app.appLinkName)
        values.put("TIME_ZONE", app.timeZone)
        values.put("ENVIRONMENT", envValue(app.currentEnvironment))
        db.insertWithOnConflict(VIEW_DETAILS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        return timeStamp
    }

    override fun insertViewCacheDetails(tableName: String, downloadedReport: ZCReport, appOwner: String): Unit = throw UnsupportedOperationException()

    private fun viewDetailsValues(tableName: String, report: ZCReport, appOwner: String?, timeStamp: String): ContentValues {
        val values = ContentValues()
        values.put("TABLE_NAME", tableName)
        values.put("APP_OWNER", appOwner)
        values.put("APP_LINK_NAME", report.appLinkName)
        values.put("COMP_LINK_NAME", report.componentLinkName)
        values.put("VIEW_DISP_NAME", report.componentName)
        values.put("TIME_STAMP", timeStamp)
        // Counted when the details are written, so the records must be stored first, as
        // storeComponentOffline does before calling insertViewDetails.
        values.put("DOWNLOADED_COUNT", getRowsCount(tableName).toString())
        return values
    }

    override fun getValueOfColumnFromViewDetails(tableName: String, columnName: String): String = throw UnsupportedOperationException()

    override fun isPaddingInCachedReport(tableName: String): Boolean = throw UnsupportedOperationException()

    override fun setOneDownloadRequestTime(tableName: String, downloadRequestTime: Long): Unit = throw UnsupportedOperationException()

    override fun setIsDownloadCompletionViewedByUserInViewTable(viewTableName: String, isDownloadCompletionViewed: Boolean): Unit = throw UnsupportedOperationException()

    override fun getIsUserViewingOfflineView(viewName: String): Boolean = throw UnsupportedOperationException()

    override fun setIsUserViewingOfflineView(viewName: String, value: Boolean): Unit = throw UnsupportedOperationException()

    /**
     * Views whose file download was paused (FILES_DOWNLOAD_STATUS "0"); each map holds the
     * view_details columns, among them TABLE_NAME and VIEW_DISP_NAME. The dashboard marks them
     * resumed with status "1".
     */
    override fun getFileDownloadPausedViewTableNamesInfo(): List<HashMap<String, String>> {
        // nonNullValues drops null columns, so a caller sees absent keys rather than null values.
        return readRows("SELECT * FROM $VIEW_DETAILS_TABLE WHERE FILES_DOWNLOAD_STATUS=?", FILES_DOWNLOAD_PAUSED).map { nonNullValues(it) }
    }

    /**
     * Sets one column of a view's row. As the dashboard calls it: the first argument is the
     * details table (view_details), the second the value, the third the column and the fourth
     * the view's TABLE_NAME.
     */
    override fun updateValuesInOfflineViewsDetailTable(componentExportLinkName: String, columnName: String, columnValue: String, exportable: String) {
        val values = ContentValues()
        values.put(columnValue, columnName)
        // The view's row is picked by its TABLE_NAME; when none matches, no row changes.
        db.update("[$componentExportLinkName]", values, "TABLE_NAME=?", arrayOf(exportable))
    }

    override fun getAllOfflineReportDetails(): HashMap<String, HashMap<String, String>> = throw UnsupportedOperationException()

    /**
     * Records of a view's table, keyed by REC_ID in table order; each maps the index of a
     * downloaded column to its value. condition, when not blank, is a SQL clause the caller
     * builds.
     */
    @Throws(Exception::class)
    override fun readValueFromTable(report: ZCReport, downloadedColumns: List<String>, tableName: String, condition: String, offset: Int, maxRecordCount: Int): HashMap<String, HashMap<Int, String>?> {
        // offset and maxRecordCount are bound, e.g. offset 20 and maxRecordCount 10 give the 21st
        // to 30th rows in table order; a missing table makes the query throw.
        val where = if (condition.isNotBlank()) " WHERE $condition" else ""
        return readRecords(downloadedColumns, "SELECT * FROM [$tableName]$where LIMIT ? OFFSET ?", maxRecordCount.toString(), offset.toString())
    }

    /**
     * As above, limited to the records in the kanban column: those whose column field holds the
     * column's value. Null when the table does not exist.
     */
    @Throws(Exception::class)
    override fun readValueFromTable(report: ZCReport, downloadedColumns: List<String>, tableName: String, condition: String, kanban: ZCKanbanColumn, offset: Int, maxRecordCount: Int): HashMap<String, HashMap<Int, String>>? {
        if (!isTableAvailable(tableName)) {
            return null
        }
        val extra = if (condition.isNotBlank()) " AND ($condition)" else ""
        // The caller's condition is wrapped in parentheses so an OR inside it cannot widen the
        // match past the kanban column; a null column value matches the empty string.
        val records = readRecords(downloadedColumns, "SELECT * FROM [$tableName] WHERE [${kanban.fieldName}]=?$extra LIMIT ? OFFSET ?",
            kanban.value ?: "", maxRecordCount.toString(), offset.toString())
        val result = LinkedHashMap<String, HashMap<Int, String>>()
        for ((recId, values) in records) {
            // readRecords never stores null, but its map type allows it, so a null is turned into
            // an empty map here.
            result[recId] = values ?: HashMap()
        }
        return result
    }

    /**
     * The one record recID of the component's downloaded view.
     */
    @Throws(Exception::class)
    override fun readValueFromTable(component: ZCComponent, report: ZCReport, downloadedColumns: List<String>, recID: String): HashMap<String, HashMap<Int, String>?> {
        // The table is derived from the component as getSavedViewTableName does; with REC_ID as
        // primary key the map holds at most one record, and none when the ID is absent.
        val tableName = getSavedViewTableName(component.appOwner ?: "", component.appLinkName ?: "", component.componentLinkName ?: "")
        return readRecords(downloadedColumns, "SELECT * FROM [$tableName] WHERE REC_ID=?", recID)
    }

    /**
     * The row with the given REC_ID as column name to value; null when there is no such row.
     */
    @Throws(Exception::class)
    override fun readValueFromTableWithRecId(tableName: String, recId: String): HashMap<String, String>? {
        if (!isTableAvailable(tableName)) {
            return null
        }
        // Only the first matching row is used, and null columns, BLOB ones among them, are left
        // out; OfflineService takes a null result as a record that is gone and deletes its entry.
        return readRows("SELECT * FROM [$tableName] WHERE REC_ID=?", recId).firstOrNull()?.let { nonNullValues(it) }
    }

    private fun readRecords(downloadedColumns: List<String>, sql: String, vararg args: String): HashMap<String, HashMap<Int, String>?> {
        val records = LinkedHashMap<String, HashMap<Int, String>?>()
        db.rawQuery(sql, args).use { cursor ->
            while (cursor.moveToNext()) {
                // Rows without a REC_ID are skipped; a table with no REC_ID column makes
                // getColumnIndexOrThrow throw.
                val recId = cursor.getString(cursor.getColumnIndexOrThrow("REC_ID")) ?: continue
                val values = HashMap<Int, String>()
                // Values are keyed by their position in downloadedColumns: columns [Name, Email]
                // and a row with Name A and Email null give {0: A}; columns the table lacks leave
                // their index out too.
                downloadedColumns.forEachIndexed { index, column ->
                    val columnIndex = cursor.getColumnIndex(column)
                    if (columnIndex >= 0) {
                        cursor.getString(columnIndex)?.let { values[index] = it }
                    }
                }
                records[recId] = values
            }
        }
        return LinkedHashMap(records)
    }

    // ---- lookups ----

    override fun getTableNameForLookUpField(form: ZCForm, zcField: ZCField): String {
        // App crm, owner owner1, form Leads and field Country give
        // zclookup_crm_owner1_Leads_Country.
        return "zclookup_" + form.appLinkName + "_" + form.appOwner + "_" + form.componentLinkName + "_" + zcField.fieldName
    }

    override fun getTableNameForLookupHashTable(appOwner: String, applicationLinkName: String, tableName: String): String = throw UnsupportedOperationException()

    override fun createHashTableForOfflineFormLookupTables(tableName: String): Unit = throw UnsupportedOperationException()

    override fun createTableForLookupOfflineChoice(tableName: String, joinColumnName: String, tableLinkName: String): Unit = throw UnsupportedOperationException()

    override fun getLookupOfflineChoiceCount(tableName: String): Long = throw UnsupportedOperationException()

    override fun insertIntoLookupOfflineChoice(tableName: String, lookupEntriesList: MutableList<String>): Unit = throw UnsupportedOperationException()

    /**
     * Up to rowCount rows of the lookup field's table, keyed 0..n-1.
     */
    @Throws(Exception::class)
    override fun readValueFromLookUpTable(form: ZCForm, zcField: ZCField, rowCount: Long): HashMap<Int, HashMap<String, String?>> = throw UnsupportedOperationException()

    override fun readValueFromOfflineLookup(zcForm: ZCForm, zcField: ZCField, lookupApp: String, tableLinkName: String?): HashMap<Int, HashMap<String, String?>>? = throw UnsupportedOperationException()

    override fun getTableNameForOfflineLookupTable(referencedApp: String, zcField: ZCField, zcAppID: String, parentApp: String): String? = throw UnsupportedOperationException()

    override fun removeOfflineLookupTables(exportTableNameColumn: String, appOwner: String, appLinkName: String): Unit = throw UnsupportedOperationException()

    // ---- offline submissions and entries ----

    private fun getOfflineSubmissionTableName(form: ZCComponent): String {
        // Application first, then owner: app crm, owner owner1 and form Leads give
        // zc_crm_owner1_Leads, the table whose rows OfflineService sends.
        return "zc_" + form.appLinkName + "_" + form.appOwner + "_" + form.componentLinkName
    }

    /**
     * The offline submissions table of zcComponent, with the metadata columns that
     * ZOHOCreatorNew.insertIntoOfflineTable writes and one column per field of form. With
     * requiredBulkAll the table is built afresh; otherwise an existing table keeps its rows and
     * gets the missing field columns. The table is listed in table_names as a FORM.
     */
    override fun createTableForOfflineSubmissions(form: ZCForm, requiredBulkAll: Boolean, zcComponent: ZCForm) {
        // The name comes from zcComponent and the columns from form; storeComponentOffline passes
        // the same form as both.
        val tableName = getOfflineSubmissionTableName(zcComponent)
        if (requiredBulkAll) {
            // Dropping loses any offline entries not yet synced; with false, which
            // storeComponentOffline passes, they stay.
            db.execSQL("DROP TABLE IF EXISTS [$tableName]")
        }
        val fieldNames = form.fields.mapNotNull { it.fieldName }
        val columns = StringBuilder(SUBMISSION_COLUMNS)
        for (name in fieldNames) {
            columns.append(", [").append(name).append("] text")
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS [$tableName]($columns)")
        // Adds field columns that appeared since the table was made, since CREATE TABLE IF NOT
        // EXISTS leaves an existing table unchanged.
        addMissingColumns(tableName, fieldNames)
        // The table_names row is written once only; later calls do not change its COMP_ID or
        // environment, and updateFormLastSyncedTime sets its sync time.
        if (count("SELECT COUNT(*) FROM $TABLE_NAMES_TABLE WHERE TABLE_NAME=?", tableName) == 0) {
            val values = ContentValues()
            values.put("TABLE_NAME", tableName)
            values.put("APP_OWNER", zcComponent.appOwner)
            values.put("APP_LINK_NAME", zcComponent.appLinkName)
            values.put("COMP_LINK_NAME", zcComponent.componentLinkName)
            // A form with no ID gets "-1", which getOfflineComponent skips when it copies COMP_ID
            // back onto a component.
            values.put("COMP_ID", zcComponent.componentID ?: "-1")
            // Without an application the row is filed under production.
            values.put("ENVIRONMENT", envValue(zcComponent.zcApp?.currentEnvironment ?: ZCEnvironment.PRODUCTION))
            values.put("DOWNLOAD_TYPE", DOWNLOAD_TYPE_FORM)
            values.put("IS_STORED_OFFLINE", "true")
            db.insert(TABLE_NAMES_TABLE, null, values)
        }
        registerAppTable(zcComponent.appLinkName, zcComponent.appOwner, tableName)
    }

    /**
     * Writes one submission row (replacing an earlier row of the same REC_ID). Keys may be
     * bracketed ("[field]"); columns the table lacks are added.
     */
    override fun insertValueIntoTableForOfflineSubmissions(tableName: String, values: HashMap<String, String>, localRowID: String) {
        val contentValues = ContentValues()
        for ((key, value) in values) {
            // Brackets are stripped so "[Email]" and "Email" name the same column, e.g. a key
            // [Email] is stored in Email.
            contentValues.put(key.removePrefix("[").removeSuffix("]"), value)
        }
        // Set last, so localRowID wins over any REC_ID key in values.
        contentValues.put("REC_ID", localRowID)
        if (!isTableAvailable(tableName)) {
            // A missing table gets only the metadata columns; addMissingColumns then adds one
            // column per key.
            db.execSQL("CREATE TABLE IF NOT EXISTS [$tableName]($SUBMISSION_COLUMNS)")
        }
        addMissingColumns(tableName, contentValues.keySet())
        db.insertWithOnConflict("[$tableName]", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Records an entry made offline in offline_action; it stays there until it is synced.
     */
    override fun insertValueIntoOfflineTable(appOwner: String, appLinkName: String, formLinkName: String, table_name: String, time_stamp: String, isDeleted: Int, isAdded: String, isUpdated: String, ast_mod_time: String?, rec_id: String?, AST_MSG: String, environment: String) {
        val values = ContentValues()
        values.put("APP_OWNER", appOwner)
        values.put("APP_LINK_NAME", appLinkName)
        values.put("FORM_LINK_NAME", formLinkName)
        values.put("TABLE_NAME", table_name)
        values.put("TIME_STAMP", time_stamp)
        values.put("IS_DELETED", isDeleted)
        // IS_ADDED and IS_UPDATED are matched as the text "true" by
        // getActionCompLinkNameFromOfflineTable.
        values.put("IS_ADDED", isAdded)
        values.put("IS_UPDATED", isUpdated)
        values.put("AST_MOD_TIME", ast_mod_time)
        values.put("REC_ID", rec_id)
        // An empty AST_MSG marks an entry as waiting, a non-empty one as failed, as the two counts
        // below read it.
        values.put("AST_MSG", AST_MSG)
        values.put("ENVIRONMENT", environment.lowercase(Locale.ROOT))
        // A plain insert: each change adds its own row, which stays until
        // deleteValueFromOfflineSubmissionsTableWithoutCheckingStatus removes it after a sync.
        db.insert(OFFLINE_ACTION_TABLE, null, values)
    }

    override fun deleteOldEntry(condition: HashMap<String, String?>): Unit = throw UnsupportedOperationException()

    override fun getStatusOfRecord(tableName: String, recId: String): Boolean = throw UnsupportedOperationException()

    /**
     * Sets [key] to value in the offline_action rows; nullValue, when given, is the REC_ID of
     * the one record to change, otherwise every row changes.
     */
    override fun updateValuesInOfflineTable(tableName: String, key: String?, value: String?, nullValue: String?) {
        // Without a column name nothing is written.
        if (key == null) {
            return
        }
        val values = ContentValues()
        values.put(key, value)
        // Rows are matched on REC_ID alone; OfflineService passes offline_action, AST_MSG, the
        // server's message and the record's REC_ID.
        if (nullValue == null) {
            db.update("[$tableName]", values, null, null)
        } else {
            db.update("[$tableName]", values, "REC_ID=?", arrayOf(nullValue))
        }
    }

    override fun deleteValueFromOfflineSubmissionsTable(tableName: String, key: String, value: String): Unit = throw UnsupportedOperationException()

    /**
     * Deletes the submission row of REC_ID key and its offline_action entries.
     */
    override fun deleteValueFromOfflineSubmissionsTableWithoutCheckingStatus(tableName: String, key: String) {
        // The data row goes only when its table exists, but the offline_action entries are removed
        // either way, so an entry whose table is gone is still cleared.
        if (isTableAvailable(tableName)) {
            db.delete("[$tableName]", "REC_ID=?", arrayOf(key))
        }
        db.delete(OFFLINE_ACTION_TABLE, "TABLE_NAME=? AND REC_ID=?", arrayOf(tableName, key))
    }

    /**
     * Entries waiting to be synced: offline_action rows with no sync error.
     */
    override fun getOfflineUnsyncedEntriesCount(): Int {
        // This and the next count split offline_action between them: a row is waiting when AST_MSG
        // is null or empty and failed otherwise, so the two add up to all rows.
        return count("SELECT COUNT(*) FROM $OFFLINE_ACTION_TABLE WHERE AST_MSG IS NULL OR AST_MSG=''")
    }

    /**
     * Entries whose sync failed: offline_action rows carrying the server's message.
     */
    override fun getAllFailedEntriesCount(): Int {
        return count("SELECT COUNT(*) FROM $OFFLINE_ACTION_TABLE WHERE AST_MSG IS NOT NULL AND AST_MSG<>''")
    }

    override fun getAllEntriesMadeOfflineCount(): Int = throw UnsupportedOperationException()

    override fun getTableEntriesCountForForm(form: ZCForm): Int = throw UnsupportedOperationException()

    override fun getBulkSubmitEntriesCount(form: ZCForm, condition: String?): Int = throw UnsupportedOperationException()

    /**
     * 0 when the record is not in the table, 1 when it is, 2 when it is and checkForSyncing
     * finds it still waiting in offline_action.
     */
    @Throws(Exception::class)
    override fun isRowAvailableCheckForSyncing(tableName: String, recId: String, checkForSyncing: Boolean): Int = throw UnsupportedOperationException()

    /**
     * REC_IDs of the rows entered offline: for a form table those with a waiting entry in
     * offline_action, for a subform table (whose rows have no entries of their own) all rows.
     */
    @Throws(Exception::class)
    override fun getOfflineEntriesRecIdList(localTable: String, isSubform: Boolean): List<String>? = throw UnsupportedOperationException()

    /**
     * The entries waiting in offline_action that update (isUpdated) or add records, keyed 0..n-1.
     */
    override fun getActionCompLinkNameFromOfflineTable(isUpdated: Boolean): HashMap<Int, HashMap<String, String?>>? {
        val column = if (isUpdated) "IS_UPDATED" else "IS_ADDED"
        // The flag is matched as the text "true"; rows come ordered by TIME_STAMP.
        val rows = readRows("SELECT * FROM $OFFLINE_ACTION_TABLE WHERE $column='true' ORDER BY TIME_STAMP")
        // Keys 0..n-1 follow that order, which a HashMap does not keep, so OfflineService sorts
        // the keys before sending; no rows give null.
        return if (rows.isEmpty()) null else indexed(rows)
    }

    override fun getFormHiddenFieldsInRecord(zcForm: ZCForm, shoulCheckDisplayLinkNames: Boolean, zcComponent: ZCForm, rowID: String?): String? = throw UnsupportedOperationException()

    override fun getFormDisabledFieldsInRecord(zcForm: ZCForm, shoulCheckDisplayLinkNames: Boolean, zcComponent: ZCForm, rowID: String?): String? = throw UnsupportedOperationException()

    override fun removeSubformTablesIfExists(appOwner: String, appLinkName: String, formLinkName: String): Unit = throw UnsupportedOperationException()

    // ---- offline setup (jobs for the sync worker) ----

    /**
     * Queues the component (or, with no component, the whole application) for offline setup.
     * targetType is kept as SETUP_TYPE, which the constraints' setupTypeFilter matches;
     * setupType true asks for the initial setup (offlineSetupType 1).
     */
    override fun addToOfflineSetupTable(app: ZCApplication?, zcComponent: ZCComponent?, targetType: Int, setupType: Boolean) {
        // Nothing is queued when neither argument names an application.
        val values = setupRowValues(app, zcComponent) ?: return
        // From the setup screen: USER_SETUP_TYPE 1 and true give SETUP_TYPE 1, IS_INITIAL_SETUP 1
        // and STATUS 0; the syncing service's filter of 1 selects the row, and its component gets
        // offlineSetupType 1, passed on as shouldSetupInitially.
        values.put("SETUP_TYPE", targetType)
        values.put("REQUEST_SOURCE", REQUEST_SOURCE_USER)
        values.put("IS_INITIAL_SETUP", if (setupType) 1 else 0)
        values.put("STATUS", SETUP_STATUS_PENDING)
        // Where the schema makes the row unique, CONFLICT_REPLACE lets a repeated request reset it
        // to pending instead of failing.
        db.insertWithOnConflict(OFFLINE_SETUP_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun removeFromOfflineSetupTable(app: ZCApplication?, component: ZCComponent?) {
        val key = setupRowKey(app, component) ?: return
        // A whole-application row is matched by an empty COMP_LINK_NAME, as setupRowKey gives for
        // a null component.
        db.delete(OFFLINE_SETUP_TABLE, "APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?", key)
    }

    override fun changeStatusOfOfflineSetupTable(app: ZCApplication?, component: ZCComponent?, setupStatus: Int) {
        val key = setupRowKey(app, component) ?: return
        val values = ContentValues()
        // The syncing service sets status 3 after a failed job; setupWhere excludes that status,
        // so when the service reads the queue again it skips the job and its loop can end.
        values.put("STATUS", setupStatus)
        db.update(OFFLINE_SETUP_TABLE, values, "APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?", key)
    }

    /**
     * Queues every component stored offline (forms and reports) for a sync (SETUP_TYPE 2, from
     * the sync worker) unless it is queued already. With isRetry, rows that failed (status 3) are made pending again.
     */
    override fun initializeOfflineSetupTableForSync(isRetry: Boolean) {
        // Retry first returns failed rows to pending, so setupWhere selects them again.
        if (isRetry) {
            val values = ContentValues()
            values.put("STATUS", SETUP_STATUS_PENDING)
            db.update(OFFLINE_SETUP_TABLE, values, "STATUS=?", arrayOf(SETUP_STATUS_FAILED.toString()))
        }
        for (row in readRows("SELECT * FROM $TABLE_NAMES_TABLE WHERE IS_STORED_OFFLINE='true'")) {
            val values = ContentValues()
            values.put("APP_OWNER", row["APP_OWNER"])
            values.put("APP_LINK_NAME", row["APP_LINK_NAME"])
            // table_names keeps no display names, so link names fill APP_NAME and COMP_NAME.
            values.put("APP_NAME", row["APP_LINK_NAME"])
            values.put("ENVIRONMENT", row["ENVIRONMENT"])
            values.put("COMP_ID", row["COMP_ID"])
            values.put("COMP_LINK_NAME", row["COMP_LINK_NAME"])
            values.put("COMP_NAME", row["COMP_LINK_NAME"])
            // Any download type other than FORM is queued as a REPORT.
            values.put("COMP_TYPE", if (row["DOWNLOAD_TYPE"] == DOWNLOAD_TYPE_FORM) ZCComponentType.FORM.name else ZCComponentType.REPORT.name)
            values.put("SETUP_TYPE", SETUP_TYPE_SYNC)
            values.put("REQUEST_SOURCE", REQUEST_SOURCE_SYNC_WORKER)
            values.put("STATUS", SETUP_STATUS_PENDING)
            // Where the schema treats the row as a duplicate, CONFLICT_IGNORE keeps the queued
            // row, so a component the user queued keeps its setup type, source and status.
            db.insertWithOnConflict(OFFLINE_SETUP_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE)
        }
    }

    /**
     * Any queued row not failed (status 3) that matches the constraints.
     */
    override fun isOfflineSetupIsPendingForAnyComponent(offlineSetupQueryConstraint: ZCRecordsDBHelper.OfflineSetupQueryConstraints?): Boolean {
        val (where, args) = setupWhere(offlineSetupQueryConstraint)
        // Every status but 3 counts as pending.
        return count("SELECT COUNT(*) FROM $OFFLINE_SETUP_TABLE WHERE $where", *args) > 0
    }

    /**
     * The pending rows that match the constraints, as one ZCApplication per application with
     * its components in getOfflineComponentList() (offlineSetupType 1 for an initial setup).
     */
    override fun getJobInfoListForOfflineSyncing(offlineSetupQueryConstraint: ZCRecordsDBHelper.OfflineSetupQueryConstraints?): MutableCollection<ZCApplication> {
        val (where, args) = setupWhere(offlineSetupQueryConstraint)
        val apps = LinkedHashMap<String, ZCApplication>()
        for (row in readRows("SELECT * FROM $OFFLINE_SETUP_TABLE WHERE $where", *args)) {
            val owner = row["APP_OWNER"] ?: continue
            val linkName = row["APP_LINK_NAME"] ?: continue
            // Rows are grouped by owner and link name joined with _SPLIT_, so one application
            // object collects all its components, in row order.
            val app = apps.getOrPut(owner + "_SPLIT_" + linkName) {
                // The display name falls back to the link name; envFromValue turns a missing
                // environment into production.
                ZCApplication(owner, row["APP_NAME"] ?: linkName, linkName, false, null).also { application ->
                    row["APP_ID"]?.let { application.applicationID = it }
                    application.currentEnvironment = envFromValue(row["ENVIRONMENT"])
                }
            }
            val compLinkName = row["COMP_LINK_NAME"]
            // A whole-application row creates the application but adds no component, so it yields
            // no job in the syncing service.
            if (compLinkName.isNullOrEmpty()) {
                continue
            }
            // An unknown or missing type becomes UNKNOWN, for which storeComponentOffline throws,
            // and the job is then marked failed.
            val type = row["COMP_TYPE"]?.let { name -> ZCComponentType.values().firstOrNull { it.name == name } } ?: ZCComponentType.UNKNOWN
            val component = newComponent(app, type, row["COMP_NAME"], compLinkName)
            component.componentID = row["COMP_ID"]
            // Only the text "1" counts as an initial setup.
            component.offlineSetupType = if (row["IS_INITIAL_SETUP"] == "1") 1 else 0
            app.addOfflineComponent(component)
        }
        return ArrayList(apps.values)
    }

    private fun setupWhere(constraints: ZCRecordsDBHelper.OfflineSetupQueryConstraints?): Pair<String, Array<String>> {
        // Failed rows are always excluded and a filter of 0 adds no clause: setupTypeFilter 1 with
        // requestSourceFilter 0 gives "STATUS<>? AND SETUP_TYPE=?" with arguments "3" and "1".
        val clauses = arrayListOf("STATUS<>?")
        val args = arrayListOf(SETUP_STATUS_FAILED.toString())
        if (constraints != null && constraints.setupTypeFilter != 0) {
            clauses.add("SETUP_TYPE=?")
            args.add(constraints.setupTypeFilter.toString())
        }
        if (constraints != null && constraints.requestSourceFilter != 0) {
            clauses.add("REQUEST_SOURCE=?")
            args.add(constraints.requestSourceFilter.toString())
        }
        return clauses.joinToString(" AND ") to args.toTypedArray()
    }

    private fun setupRowValues(app: ZCApplication?, component: ZCComponent?): ContentValues? {
        val key = setupRowKey(app, component) ?: return null
        val values = ContentValues()
        values.put("APP_OWNER", key[0])
        values.put("APP_LINK_NAME", key[1])
        values.put("COMP_LINK_NAME", key[2])
        values.put("APP_ID", app?.applicationID)
        // The display name falls back to the application link name, and the environment to
        // production when there is no application.
        values.put("APP_NAME", app?.appName ?: key[1])
        values.put("ENVIRONMENT", envValue(app?.currentEnvironment ?: ZCEnvironment.PRODUCTION))
        // A whole-application row gets no component columns.
        if (component != null) {
            values.put("COMP_ID", component.componentID)
            values.put("COMP_NAME", component.componentName)
            values.put("COMP_TYPE", component.type.name)
        }
        return values
    }

    /**
     * Owner, application link name and component link name ("" for a whole-application row);
     * null when neither argument names an application.
     */
    private fun setupRowKey(app: ZCApplication?, component: ZCComponent?): Array<String>? {
        // The application's values come first, the component's only where those are null: a null
        // app and a component of owner1 and crm give [owner1, crm, its link name].
        val owner = app?.appOwner ?: component?.appOwner ?: return null
        val linkName = app?.appLinkName ?: component?.appLinkName ?: return null
        return arrayOf(owner, linkName, component?.componentLinkName ?: "")
    }

    // ---- applications and components ----

    override fun insertIntoZCAppTable(zcApplication: ZCApplication?): Unit = throw UnsupportedOperationException()

    override fun setApplicationSpecificPropertiesFromZCAppTable(zcApplication: ZCApplication?): Unit = throw UnsupportedOperationException()

    override fun setApplicationSpecificPropertiesFromZCAppTable(appList: List<ZCApplication>): Unit = throw UnsupportedOperationException()

    /**
     * Stores the components of the application's sections in components_table.
     */
    override fun storeComponentsInfoInTable(zcApplication: ZCApplication, sections: List<ZCSection>) {
        val rows = ArrayList<ContentValues>()
        for (section in sections) {
            for (component in section.components) {
                val values = ContentValues()
                values.put("COMPONENT_ID", component.componentID)
                values.put("COMPONENT_LINK_NAME", component.componentLinkName)
                values.put("COMPONENT_NAME", component.componentName)
                values.put("COMPONENT_TYPE", component.type.name)
                values.put("APP_CATEGORY", zcApplication.appCategory.toString())
                values.put("APPLICATION_ID", zcApplication.applicationID)
                values.put("ENVIRONMENT", envValue(zcApplication.currentEnvironment))
                rows.add(values)
            }
        }
        // Nothing is written when the sections hold no components.
        if (rows.isNotEmpty()) {
            storage.insertValuesIntoTable(db, COMPONENTS_TABLE, rows, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * The rows of components_table as CachedComponent.
     */
    override fun getComponentsInfoListFromComponetsTable(): List<Any> {
        // Missing application ID, name or link name become "".
        return readRows("SELECT * FROM $COMPONENTS_TABLE").map { row ->
            CachedComponent(row["APPLICATION_ID"] ?: "", row["COMPONENT_ID"], row["COMPONENT_NAME"] ?: "", row["COMPONENT_LINK_NAME"] ?: "", row["COMPONENT_TYPE"])
        }
    }

    // ---- favourites ----

    override fun setComponentAsFavorite(zcComponent: ZCComponent) {
        val values = ContentValues()
        values.put("APP_OWNER", zcComponent.appOwner)
        values.put("APP_LINK_NAME", zcComponent.appLinkName)
        values.put("APP_NAME", zcComponent.zcApp?.appName)
        values.put("COMP_LINK_NAME", zcComponent.componentLinkName)
        values.put("COMP_NAME", zcComponent.componentName)
        values.put("COMP_TYPE", zcComponent.type.name)
        values.put("COMP_ID", zcComponent.componentID)
        // The time of marking gives the order of getFavoriteComponentsList.
        values.put("TIME_STAMP", System.currentTimeMillis())
        db.insertWithOnConflict(FAVORITE_COMPONENTS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun removeComponentFromFavorites(zcComponent: ZCComponent) {
        db.delete(FAVORITE_COMPONENTS_TABLE, "APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?",
            arrayOf(zcComponent.appOwner ?: "", zcComponent.appLinkName ?: "", zcComponent.componentLinkName ?: ""))
    }

    /**
     * Favourites in the order they were marked; null when there are none.
     */
    override fun getFavoriteComponentsList(): ArrayList<ZCComponent>? {
        val components = ArrayList<ZCComponent>()
        for (row in readRows("SELECT * FROM $FAVORITE_COMPONENTS_TABLE ORDER BY TIME_STAMP")) {
            val type = row["COMP_TYPE"]?.let { name -> ZCComponentType.values().firstOrNull { it.name == name } } ?: ZCComponentType.UNKNOWN
            // The application is rebuilt from the stored names alone, its display name falling
            // back to the link name.
            val app = ZCApplication(row["APP_OWNER"], row["APP_NAME"] ?: row["APP_LINK_NAME"], row["APP_LINK_NAME"], false, null)
            val component = newComponent(app, type, row["COMP_NAME"], row["COMP_LINK_NAME"])
            component.componentID = row["COMP_ID"]
            components.add(component)
        }
        // An empty table gives null rather than an empty list.
        return if (components.isEmpty()) null else components
    }

    // ---- gallery installations ----

    /**
     * As the dashboard calls it: installation task id, user (owner), application link name,
     * display name, theme colour, icon text.
     */
    override fun insertPendingGalleryAppInstallationInfo(uniqueId: String, appName: String, displayName: String, linkName: String?, categoryLinkName: Int, fetchOperation: String) {
        val values = ContentValues()
        values.put("TASK_ID", uniqueId)
        values.put("APP_OWNER", appName)
        values.put("APP_LINK_NAME", displayName)
        values.put("APP_NAME", linkName)
        values.put("THEME_COLOR", categoryLinkName)
        values.put("ICON_TEXT", fetchOperation)
        db.insertWithOnConflict(PENDING_GALLERY_APPS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    @Throws(Exception::class)
    override fun getPendingGalleryAppsInstallationInfo(): List<ZCApplication> {
        return readRows("SELECT * FROM $PENDING_GALLERY_APPS_TABLE").map { row ->
            ZCApplication(row["APP_OWNER"], row["APP_NAME"], row["APP_LINK_NAME"], false, null).apply {
                installationTaskId = row["TASK_ID"]
                // A THEME_COLOR that does not read as an integer leaves themeColor unset.
                row["THEME_COLOR"]?.toIntOrNull()?.let { themeColor = it }
                appIconText = row["ICON_TEXT"]
            }
        }.toMutableList()
    }

    @Throws(Exception::class)
    override fun removePendingGalleryAppsInstallationInfo(uniqueIdentifiersList: List<String>) {
        for (taskId in uniqueIdentifiersList) {
            // One delete per task ID; an ID with no row changes nothing.
            db.delete(PENDING_GALLERY_APPS_TABLE, "TASK_ID=?", arrayOf(taskId))
        }
    }

    // ---- shortcuts ----

    override fun insertAppShortcutId(shortcutId: String, appOwner: String, appLinkName: String, environment: ZCEnvironment, compLinkName: String, compDisplayName: String): Unit = throw UnsupportedOperationException()

    override fun removeAppShorcutId(appId: String): Unit = throw UnsupportedOperationException()

    override fun removeAppShorcutIds(): Unit = throw UnsupportedOperationException()

    override fun getAppShortcutInfo(appId: String): ZCRecordsDBHelper.ShortcutTableInfo = throw UnsupportedOperationException()

    // ---- search history ----

    /**
     * The report's search history, newest first, keyed 0..n-1. TIME_ZONE holds the time of the
     * search as "dd MMM yyyy HH:mm:ss", which the history screen groups by day.
     */
    override fun getSearchFilterHistoryInTable(appI: String, appLinkName: String, compLinkName: String): HashMap<Int, HashMap<String, String>>? {
        // As the history screen calls it: application link name, owner, component link name.
        val rows = readRows("SELECT * FROM $SEARCH_FILTER_HISTORY_TABLE WHERE APP_LINK_NAME=? AND APP_OWNER=? AND COMP_LINK_NAME=? ORDER BY CAST(TIME_STAMP AS INTEGER) DESC",
            appI, appLinkName, compLinkName)
        // TIME_STAMP is text, so the query casts it to an integer to sort: as text, "999" would
        // sort after "1000".
        val history = HashMap<Int, HashMap<String, String>>()
        // Keys 0..n-1 follow the newest-first order; null columns are left out.
        rows.forEachIndexed { index, row -> history[index] = nonNullValues(row) }
        return history
    }

    override fun insertSearchFilterHistoryInTable(appOwner: String, appLinkName: String, compLinkName: String, viewName: String, searchCriteria: String, searchValue: String) {
        val now = System.currentTimeMillis()
        val values = ContentValues()
        values.put("APP_OWNER", appOwner)
        values.put("APP_LINK_NAME", appLinkName)
        values.put("COMP_LINK_NAME", compLinkName)
        values.put("VIEW_NAME", viewName)
        // English month names keep the stored text the same whatever the device's language.
        values.put("TIME_ZONE", SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(Date(now)))
        values.put("SEARCH_CRITERIA", searchCriteria)
        values.put("SEARCH_VALUE", searchValue)
        // The milliseconds, as text, are what the history query sorts on.
        values.put("TIME_STAMP", now.toString())
        db.insert(SEARCH_FILTER_HISTORY_TABLE, null, values)
    }

    // ---- images ----

    /**
     * The bytes of a stored image file (a path under the app's data folder).
     */
    override fun getImageBitmap(imageUrl: String): ByteArray {
        // The whole file is read into memory; a missing file throws FileNotFoundException.
        return File(imageUrl).readBytes()
    }

    /**
     * Writes picture (a Bitmap, a byte array or an InputStream) to the file pictureName. An
     * existing file is overwritten only with replace.
     */
    override fun saveImage(picture: Any, pictureName: String, replace: Boolean) {
        val file = File(pictureName)
        // Without replace, an existing file is kept and the new picture dropped.
        if (file.exists() && !replace) {
            return
        }
        // Creates missing parent folders so the stream can open.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { out ->
            when (picture) {
                is Bitmap -> picture.compress(Bitmap.CompressFormat.PNG, 100, out)
                is ByteArray -> out.write(picture)
                is InputStream -> picture.copyTo(out)
                else -> throw IllegalArgumentException("Unsupported picture type " + picture.javaClass.name)
            }
        }
    }

    // ---- helpers ----

    private fun registerAppTable(appLinkName: String?, appOwner: String?, tableName: String) {
        // Tables of an application with no owner or link name are not registered.
        if (appLinkName == null || appOwner == null) {
            return
        }
        val values = ContentValues()
        values.put("APP_LINK_NAME", appLinkName)
        values.put("APP_OWNER", appOwner)
        values.put("TABLE_NAME", tableName)
        // Where the schema makes the entry unique, CONFLICT_IGNORE keeps the existing one, so
        // registering a table again changes nothing.
        db.insertWithOnConflict(APP_TABLES_LIST_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    private fun addMissingColumns(tableName: String, columns: Collection<String>) {
        // Existing [REC_ID, Name] and columns [Name, Email] add Email as a text column; names are
        // compared exactly, case included.
        val existing = DBHelper.getColumnNames(db, tableName)
        for (column in columns) {
            if (!existing.contains(column)) {
                db.execSQL("ALTER TABLE [$tableName] ADD COLUMN [$column] text")
            }
        }
    }

    private fun count(sql: String, vararg args: String): Int {
        db.rawQuery(sql, args).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        }
    }

    private fun readColumn(sql: String, vararg args: String): List<String> {
        val values = ArrayList<String>()
        db.rawQuery(sql, args).use { cursor ->
            while (cursor.moveToNext()) {
                // Null values are skipped, so the list can be shorter than the rows.
                cursor.getString(0)?.let { values.add(it) }
            }
        }
        return values
    }

    private fun readRows(sql: String, vararg args: String): List<HashMap<String, String?>> {
        val rows = ArrayList<HashMap<String, String?>>()
        db.rawQuery(sql, args).use { cursor ->
            while (cursor.moveToNext()) {
                rows.add(rowOf(cursor))
            }
        }
        return rows
    }

    private fun rowOf(cursor: Cursor): HashMap<String, String?> {
        val row = HashMap<String, String?>()
        for (index in 0 until cursor.columnCount) {
            // BLOB columns are read as null rather than as text; every other type goes through
            // getString.
            row[cursor.getColumnName(index)] = if (cursor.getType(index) == Cursor.FIELD_TYPE_BLOB) null else cursor.getString(index)
        }
        return row
    }

    private fun nonNullValues(row: Map<String, String?>): HashMap<String, String> {
        val values = HashMap<String, String>()
        for ((key, value) in row) {
            if (value != null) {
                values[key] = value
            }
        }
        return values
    }

    private fun indexed(rows: List<HashMap<String, String?>>): HashMap<Int, HashMap<String, String?>> {
        val result = HashMap<Int, HashMap<String, String?>>()
        // Keys are the list positions, 0..n-1.
        rows.forEachIndexed { index, row -> result[index] = row }
        return result
    }

    /**
     * Stored environments are lower-case names, e.g. PRODUCTION as production.
     */
    private fun envValue(environment: ZCEnvironment): String = environment.name.lowercase(Locale.ROOT)

    private fun envFromValue(value: String?): ZCEnvironment {
        // Compared without case, so production matches PRODUCTION; null or an unknown value gives
        // PRODUCTION.
        return ZCEnvironment.values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: ZCEnvironment.PRODUCTION
    }

    companion object {
        /** DOWNLOAD_TYPE of a form's offline submissions table in table_names. */
        const val DOWNLOAD_TYPE_FORM = "FORM"

        /** FILES_DOWNLOAD_STATUS of a view whose file download was paused. */
        const val FILES_DOWNLOAD_PAUSED = "0"

        /**
         * Setup statuses: 0 pending, 3 failed. SETUP_TYPE and REQUEST_SOURCE use 1 for the user's
         * requests and 2 for the sync worker's.
         */
        const val SETUP_STATUS_PENDING = 0
        const val SETUP_STATUS_FAILED = 3
        const val SETUP_TYPE_SYNC = 2
        const val REQUEST_SOURCE_USER = 1
        const val REQUEST_SOURCE_SYNC_WORKER = 2

        private const val LOOKUP_ENTRY_SPLIT = "#split#"

        /** Columns of an offline submissions table before the field columns. */
        private const val SUBMISSION_COLUMNS = "REC_ID text PRIMARY KEY, APP_OWNER text, APP_LINK_NAME text, ERROR_MES text, " +
                "SYNC_STATUS text, FORM_TYPE text, ZC_FORM_HIDDEN_FIELDS text, ZC_FORM_DISABLED_FIELDS text, ZC_GEO_LOCATION text"
    }
}
