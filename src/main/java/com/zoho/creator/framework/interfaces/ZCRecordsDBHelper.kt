/*
 * Declares the local SQLite storage contract the framework uses for offline work. It covers
 * downloaded report tables, offline form submissions and their sync flags, lookup choice tables,
 * offline-setup jobs, app shortcuts, favorites, search history, unread notifications and pending
 * gallery installs. Several methods return table names built from owner, app and component link
 * names, and the read and write methods take such names as strings. getWritableDatabase also
 * exposes the raw SQLiteDatabase alongside these typed calls.
 */
package com.zoho.creator.framework.interfaces

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.SparseArray
import com.zoho.creator.framework.databases.user.UserDatabase
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCKanbanColumn
import com.zoho.creator.framework.model.components.report.ZCReport

interface ZCRecordsDBHelper {

    /**
     * These filters go to the offline-setup queries. Both default to 0, and callers may pass null
     * instead of an instance.
     */
    class OfflineSetupQueryConstraints {
        var setupTypeFilter = 0
        var requestSourceFilter = 0
    }

    /**
     * Row type returned by getAppShortcutInfo. shortcutId is a bare constructor parameter, so
     * instances do not keep it as a readable property.
     */
    class ShortcutTableInfo(
        shortcutId: String,
        val appOwner: String,
        val appLinkName: String,
        val compLinkName: String,
        val compDisplayName: String?,
        val environment: ZCEnvironment
    )

    fun getUserDatabaseImpl(): UserDatabase

    /**
     * Hands callers the underlying database directly, outside the typed methods of this interface.
     */
    fun getWritableDatabase(): SQLiteDatabase

    /**
     * Each map in the list describes one paused view table as string pairs.
     */
    fun getFileDownloadPausedViewTableNamesInfo(): List<HashMap<String, String>>

    fun isDownloadCompletedForView(viewTableName: String): Boolean

    fun setOneDownloadRequestTime(tableName: String, downloadRequestTime: Long)

    /**
     * Notification ids are added and removed one at a time, read back as a list and cleared all at
     * once.
     */
    fun insertNewNotificationInTable(notificationId: String)

    fun deleteNotificationFromTable(notificationId: String)

    fun getAllUnreadNotificationList(): List<String>

    fun clearUnreadNotificationList()

    /**
     * Pairs with the getter below; both identify the component by owner, app, form link name and
     * environment, given as strings.
     */
    fun updateComponentLastMetaModifiedTime(appOwner: String, appLinkName: String, formLinkName: String, environment: String, lastMetaModifiedTimeForComponent: Long)

    fun getComponentLastMetaModifiedTime(appOwner: String, appLinkName: String, formLinkName: String, environment: String): Long

    /**
     * The table is built from only the given subset of downloaded columns, not every column of the
     * report.
     */
    fun createTable(tableName: String, report: ZCReport, downloadedColumnsList: List<ZCColumn>)

    /**
     * Returns raw image bytes, not a decoded bitmap.
     */
    fun getImageBitmap(imageUrl: String): ByteArray

    fun updateFormLastSyncedTime(appOwner: String, appLinkName: String, formLinkName: String, environment: String, lastModifiedTime: Long)

    fun updateComponentOfflineStoringInfo(appOwner: String, appLinkName: String, formLinkName: String, environment: String, isDataStored: Boolean)

    fun setIsDownloadCompletionViewedByUserInViewTable(viewTableName: String, isDownloadCompletionViewed: Boolean)

    /**
     * Getter and setter for one boolean per view name.
     */
    fun getIsUserViewingOfflineView(viewName: String): Boolean

    fun setIsUserViewingOfflineView(viewName: String, value: Boolean)

    fun addToAccessedServerURLs(serverURL: String)

    /**
     * Being a HashSet, the result holds each URL at most once and in no fixed order.
     */
    fun getAllAccessedServerUrls(): HashSet<String>

    fun insertLastFetchedTime(zcComponent: ZCComponent, appOwner: String, appLinkName: String): String

    fun isColumnAvailable(tableName: String, columnName: String): Boolean

    fun dropTable(tableName: String)

    /**
     * Separate name lookups exist for the same owner, app and view: one for saved views and one
     * for cached views.
     */
    fun getSavedViewTableName(appOwner: String, applicationName: String, viewName: String): String

    fun getSavedViewTableNameForCache(appOwner: String, applicationName: String, viewName: String): String

    fun insertViewCacheDetails(tableName: String, downloadedReport: ZCReport, appOwner: String)

    fun insertViewDetails(tableName: String, downloadedReport: ZCReport, app: ZCApplication): String

    fun getValueOfColumnFromViewDetails(tableName: String, columnName: String): String

    fun isPaddingInCachedReport(tableName: String): Boolean

    fun getTableNameForLookUpField(form: ZCForm, zcField: ZCField): String

    /**
     * May return null, so callers must check before iterating the column names.
     */
    fun getTableColumns(tableName: String): List<String>?

    fun saveImage(picture: Any, pictureName: String, replace: Boolean)

    fun readValueFromTableBasedOnColumnValue(tableName: String, columnName: String, whereClause: String, whereValue: String): String

    fun removeOfflineLookupTables(exportTableNameColumn: String, appOwner: String, appLinkName: String)

    /**
     * SparseArray keys are ints, so applications come back indexed by integer rather than by name.
     */
    fun getOfflinedApplicationList(): SparseArray<String>

    fun getOfflineUnsyncedEntriesCount(): Int

    fun getAllFailedEntriesCount(): Int

    fun deleteValueFromOfflineSubmissionsTable(tableName: String, key: String, value: String)

    fun getAllEntriesMadeOfflineCount(): Int

    /**
     * Nullable result; callers must handle null as well as an empty list.
     */
    fun getOfflineApplicationListWithComponents(appOwner: String, applicationName: String): List<ZCApplication>?

    fun getOfflinedComponentList(stopSyncingInitiated: Boolean): HashMap<String, List<ZCComponent>>?

    fun getOfflinedFormsList(): List<String>

    fun getAllOfflineReportDetails(): HashMap<String, HashMap<String, String>>

    fun getTableEntriesCountForForm(form: ZCForm): Int

    fun createTableForLookupOfflineChoice(tableName: String, joinColumnName: String, tableLinkName: String)

    /**
     * Returns a Long count, the same type as the rowCount that readValueFromLookUpTable takes.
     */
    fun getLookupOfflineChoiceCount(tableName: String): Long

    fun insertIntoLookupOfflineChoice(tableName: String, lookupEntriesList: MutableList<String>)

    /**
     * Rows are keyed by Int, and each row maps a column name to a value that may be null. The
     * declared Exception is visible to Java callers only.
     */
    @Throws(Exception::class)
    fun readValueFromLookUpTable(form: ZCForm, zcField: ZCField, rowCount: Long): HashMap<Int, HashMap<String, String?>>

    fun getTableNameForLookupHashTable(appOwner: String, applicationLinkName: String, tableName: String): String

    fun deleteEntriesFromTableWithCondition(exportTableName: String, columnName: String, columnValue: String)

    fun getDownloadedReportDetails(exportTableName: String): HashMap<String, String>

    /**
     * Reports the outcome as a Boolean; isAllTablesDeleted lets a caller check the state
     * separately.
     */
    fun deleteTablesFromDB(): Boolean

    fun isAllTablesDeleted(): Boolean

    fun updateValuesInOfflineViewsDetailTable(componentExportLinkName: String, columnName: String, columnValue: String, exportable: String)

    fun getComponentsInfoListFromComponetsTable(): List<Any>

    fun updateComponentIDInTable(appOwner: String, appLinkName: String, formLinkName: String, oldComponentId: String, changedComponentID: String)

    /**
     * The offline-setup methods identify rows by an application and a component and accept null
     * for either.
     */
    fun addToOfflineSetupTable(app: ZCApplication?, zcComponent: ZCComponent?, targetType: Int, setupType: Boolean)

    fun removeFromOfflineSetupTable(app: ZCApplication?, component: ZCComponent?)

    fun changeStatusOfOfflineSetupTable(app: ZCApplication?, component: ZCComponent?, setupStatus: Int)

    fun initializeOfflineSetupTableForSync(isRetry: Boolean)

    /**
     * Both queries take the optional constraints; the second returns the matching applications as
     * a mutable collection.
     */
    fun isOfflineSetupIsPendingForAnyComponent(offlineSetupQueryConstraint: OfflineSetupQueryConstraints?): Boolean

    fun getJobInfoListForOfflineSyncing(offlineSetupQueryConstraint: OfflineSetupQueryConstraints?): MutableCollection<ZCApplication>

    fun insertIntoZCAppTable(zcApplication: ZCApplication?)

    /**
     * Overloaded for a single nullable application or for a whole list.
     */
    fun setApplicationSpecificPropertiesFromZCAppTable(zcApplication: ZCApplication?)

    fun setApplicationSpecificPropertiesFromZCAppTable(appList: List<ZCApplication>)

    /**
     * Takes one ContentValues per row, and the list may contain null elements.
     */
    fun insertBulkValuesIntoTableByReplace(tableName: String, contentValuesList: MutableList<ContentValues?>)

    /**
     * rowId is nullable, unlike recId.
     */
    fun insertValuesIntoTable(tableName: String, recordProperties: HashMap<String, String>, recId: String, rowId: String?)

    /**
     * The flags mix types: isDeleted is an Int, while isAdded and isUpdated are Strings.
     */
    fun insertValueIntoOfflineTable(appOwner: String, appLinkName: String, formLinkName: String, table_name: String, time_stamp: String, isDeleted: Int, isAdded: String, isUpdated: String, ast_mod_time: String?, rec_id: String?, AST_MSG: String, environment: String)

    /**
     * The condition map allows null values, unlike the insert maps above.
     */
    fun deleteOldEntry(condition: HashMap<String, String?>)

    fun getStatusOfRecord(tableName: String, recId: String): Boolean

    fun updateValuesInOfflineTable(tableName: String, key: String?, value: String?, nullValue: String?)

    /**
     * Returns an Int rather than a Boolean.
     */
    fun deleteRow(tableName: String, recId: String?): Int

    fun getRowsCount(tableName: String): Int

    fun isTableAvailable(tableName: String): Boolean

    fun isRowAvailable(tableName: String, recId: String): Boolean

    fun isOfflineComponentsAvailable(shouldCheckForSubformOrReport: Boolean): Boolean

    fun createTableForOfflineSubmissions(form: ZCForm, requiredBulkAll: Boolean, zcComponent: ZCForm)

    fun insertValueIntoTableForOfflineSubmissions(tableName: String, values: HashMap<String, String>, localRowID: String)

    @Throws(Exception::class)
    fun getRecIds(tableName: String, whereKey: String, whereValue: String, orderBy: String): List<String>?

    @Throws(Exception::class)
    fun isRowAvailableCheckForSyncing(tableName: String, recId: String, checkForSyncing: Boolean): Int

    fun createHashTableForOfflineFormLookupTables(tableName: String)

    /**
     * The three readValueFromTable overloads read a page by offset and maxRecordCount, a page
     * limited to one kanban column, or a single record by recID. Only the kanban overload can
     * return null as a whole.
     */
    @Throws(Exception::class)
    fun readValueFromTable(report: ZCReport, downloadedColumns: List<String>, tableName: String, condition: String, offset: Int, maxRecordCount: Int): HashMap<String, HashMap<Int, String>?>

    @Throws(Exception::class)
    fun readValueFromTable(report: ZCReport, downloadedColumns: List<String>, tableName: String, condition: String, kanban: ZCKanbanColumn, offset: Int, maxRecordCount: Int): HashMap<String, HashMap<Int, String>>?

    @Throws(Exception::class)
    fun readValueFromTable(component: ZCComponent, report: ZCReport, downloadedColumns: List<String>, recID: String): HashMap<String, HashMap<Int, String>?>

    /**
     * Returns one record as a column-to-value map, or null.
     */
    @Throws(Exception::class)
    fun readValueFromTableWithRecId(tableName: String, recId: String): HashMap<String, String>?

    @Throws(Exception::class)
    fun getPendingGalleryAppsInstallationInfo(): List<ZCApplication>

    /**
     * Takes the unique identifiers passed to insertPendingGalleryAppInstallationInfo, and can
     * throw.
     */
    @Throws(Exception::class)
    fun removePendingGalleryAppsInstallationInfo(uniqueIdentifiersList: List<String>)

    fun insertPendingGalleryAppInstallationInfo(uniqueId: String, appName: String, displayName: String, linkName: String?, categoryLinkName: Int, fetchOperation: String)

    /**
     * Has the same result shape as readValueFromLookUpTable but may return null.
     */
    fun readValueFromOfflineLookup(zcForm: ZCForm, zcField: ZCField, lookupApp: String, tableLinkName: String?): HashMap<Int, HashMap<String, String?>>?

    fun getOfflineComponentForForm(component: ZCComponent?): ZCComponent?

    fun getOfflineComponentForReport(component: ZCComponent?): ZCComponent?

    @Throws(Exception::class)
    fun getOfflineEntriesRecIdList(localTable: String, isSubform: Boolean): List<String>?

    fun insertAppShortcutId(shortcutId: String, appOwner: String, appLinkName: String, environment: ZCEnvironment, compLinkName: String, compDisplayName: String)

    /**
     * Removes one shortcut by id; removeAppShorcutIds removes them all.
     */
    fun removeAppShorcutId(appId: String)

    fun removeAppShorcutIds()

    /**
     * Read counterpart of insertAppShortcutId; the return type is not nullable.
     */
    fun getAppShortcutInfo(appId: String): ShortcutTableInfo

    /**
     * Nullable map keyed by Int, with each entry a map of string pairs.
     */
    fun getSearchFilterHistoryInTable(appI: String, appLinkName: String, compLinkName: String): HashMap<Int, HashMap<String, String>>?

    fun insertSearchFilterHistoryInTable(appOwner: String, appLinkName: String, compLinkName: String, viewName: String, searchCriteria: String, searchValue: String)

    /**
     * Returns null when no name is produced for the given apps and field.
     */
    fun getTableNameForOfflineLookupTable(referencedApp: String, zcField: ZCField, zcAppID: String, parentApp: String): String?

    fun getOfflinedApplicationSectionLinkNames(appOwner: String, appLinkName: String, isCreatorAppOWner: Boolean): List<String>?

    fun deleteValueFromOfflineSubmissionsTableWithoutCheckingStatus(tableName: String, key: String)

    /**
     * Both field-state lookups accept a null rowID and may return null.
     */
    fun getFormDisabledFieldsInRecord(zcForm: ZCForm, shoulCheckDisplayLinkNames: Boolean, zcComponent: ZCForm, rowID: String?): String?

    fun getFormHiddenFieldsInRecord(zcForm: ZCForm, shoulCheckDisplayLinkNames: Boolean, zcComponent: ZCForm, rowID: String?): String?

    fun getBulkSubmitEntriesCount(form: ZCForm, condition: String?): Int

    /**
     * Favorites are read as an ArrayList, which may be null, and changed one component at a time
     * by the set and remove calls.
     */
    fun getFavoriteComponentsList(): ArrayList<ZCComponent>?

    fun getListOfAllTableNamesForDownloadedView(appOwner: String, appLinkName: String, reportLinkName: String): List<String>?

    fun getActionCompLinkNameFromOfflineTable(isUpdated: Boolean): HashMap<Int, HashMap<String, String?>>?

    fun setComponentAsFavorite(zcComponent: ZCComponent)

    fun removeComponentFromFavorites(zcComponent: ZCComponent)

    /**
     * Counts rows matching a key and value pair plus an extra condition string.
     */
    fun getGivenTableEntriesCount(tableName: String, whereKey: String, whereValue: String, condition: String): Int

    /**
     * Records a downloaded view's table name and export table name, together with its download
     * type, last sync time, completion flag and request time.
     */
    fun insertTableNames(appOwner: String, appLinkName: String, viewLinkName: String, environment: String, tableName: String, exportTableName: String, downloadType: String, lastSyncedTime: Long, isDownloadCompleted: Boolean, downloadRequestTime: Long)

    fun removeSubformTablesIfExists(appOwner: String, appLinkName: String, formLinkName: String)

    /**
     * Stores one application's sections in a single call.
     */
    fun storeComponentsInfoInTable(zcApplication: ZCApplication, sections: List<ZCSection>)
}
