/*
 * Opens and migrates the app's SQLite database at schema version 7 through Android's
 * SQLiteOpenHelper, and forwards each lifecycle callback to an optional DBHelper. onUpgrade runs
 * its own version-gated migration steps first: adding missing columns, creating and backfilling
 * app_tables_list, reconciling offline view tables, and rebuilding components_table with a unique
 * key. Only then does it call the DBHelper, so the helper sees the migrated schema. Callbacks that
 * run while dbHelper is null skip it, so setDBHelper has to be called before the database is first
 * opened for creation or upgrade to reach it. insertValuesIntoTable offers a transactional bulk
 * insert driven by the table's live column list.
 */
package com.calvodex.appcreator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zoho.creator.framework.databases.DBHelper;
import com.zoho.creator.framework.databases.ZCSQLiteHelper;
import com.zoho.creator.framework.utils.ZCFileUtil;
import com.zoho.creator.ui.base.StorageUtil;
import com.zoho.creator.ui.base.ZCBaseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as both the SQLiteOpenHelper and the ZCSQLiteHelper; getSQLiteHelper hands back this same
 * instance.
 */
public class RecordsDataBaseStorage extends SQLiteOpenHelper implements ZCSQLiteHelper {

	/**
	 * Optional delegate; null until setDBHelper runs, and every lifecycle callback checks it
	 * before forwarding.
	 */
	private DBHelper dbHelper;
	/**
	 * Kept for StorageUtil.deleteOldFileDirectories, which runs in onCreate and in the upgrade to
	 * version 5.
	 */
	private Context context;

	public RecordsDataBaseStorage(Context context) {
		// Passes a null cursor factory and version 7; opening a database stored at a lower version
		// makes SQLiteOpenHelper call onUpgrade with both numbers.
		super(context, "zohocreator", null, 7);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This class creates no tables itself: it clears old file directories, then leaves table
		// creation to the delegate, if one is set.
		StorageUtil.deleteOldFileDirectories(context);
		if (dbHelper != null) {
			dbHelper.onCreate(db);
		}
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if(dbHelper != null){
			dbHelper.onOpen(db);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Overriding replaces the base implementation, which throws on downgrade; with no dbHelper
		// set, a downgrade passes without any schema change.
		if(dbHelper != null){
			dbHelper.onDowngrade(db, oldVersion, newVersion);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only for databases at version 1 or 2. Each ALTER is guarded by a column check
		// because SQLite rejects adding a column that already exists.
		if (newVersion > 2) {
			if (oldVersion == 1 || oldVersion == 2) {
				try {

					boolean isColumnExists = isColumnAvailable(db, "table_names", "COMP_ID");
					if (!isColumnExists) {
						db.execSQL("ALTER TABLE table_names ADD COLUMN COMP_ID" + " text DEFAULT '-1'");
					}

					isColumnExists = isColumnAvailable(db, "table_names", "LAST_META_FETCH_TIME");
					if (!isColumnExists) {
						db.execSQL("ALTER TABLE table_names ADD COLUMN LAST_META_FETCH_TIME" + " text DEFAULT '-1'");
					}

					isColumnExists = isColumnAvailable(db, "table_names", "IS_STORED_OFFLINE");
					if (!isColumnExists) {
						db.execSQL("ALTER TABLE table_names ADD COLUMN IS_STORED_OFFLINE" + " text DEFAULT 'false'");
					}

					// The composite primary key keeps one row per app, owner and table
					// combination.
					String createAppTablesList = "CREATE TABLE IF NOT EXISTS app_tables_list(APP_LINK_NAME text, APP_OWNER text, TABLE_NAME text,PRIMARY KEY(APP_LINK_NAME, APP_OWNER, TABLE_NAME))";
					db.execSQL(createAppTablesList);
					// Backfills app_tables_list from the zc_ and zclookup_ tables that already
					// exist.
					addTablesToAppTablesList(db);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (newVersion > 2 && ((oldVersion == 1) || (oldVersion == 2))) {
			try {

				boolean isColumnExists = isColumnAvailable(db, "view_details", "IS_COMPLETION_VIEWED_BY_USER");
				if (!isColumnExists) {
					db.execSQL("ALTER TABLE view_details ADD COLUMN IS_COMPLETION_VIEWED_BY_USER"
						+ " text DEFAULT 'false'");
				}

				isColumnExists = isColumnAvailable(db, "view_details", "IS_USER_VIEWING_OFFLINE_VIEW");
				if (!isColumnExists) {
					db.execSQL("ALTER TABLE view_details ADD COLUMN IS_USER_VIEWING_OFFLINE_VIEW" + " text DEFAULT 'false'");
				}

				isColumnExists = isColumnAvailable(db, "view_details", "ONE_DOWNLOAD_REQUEST_TIME");
				if (!isColumnExists) {
					db.execSQL("ALTER TABLE view_details ADD COLUMN ONE_DOWNLOAD_REQUEST_TIME" + " text DEFAULT '-1'");
				}
				isColumnExists = isColumnAvailable(db, "auto_cache_view_details", "IS_COMPLETION_VIEWED_BY_USER");
				if (!isColumnExists) {
					db.execSQL("ALTER TABLE auto_cache_view_details ADD COLUMN IS_COMPLETION_VIEWED_BY_USER"
						+ " text DEFAULT 'false'");
				}

				isColumnExists = isColumnAvailable(db, "auto_cache_view_details", "IS_USER_VIEWING_OFFLINE_VIEW");
				if (!isColumnExists) {
					db
						.execSQL("ALTER TABLE auto_cache_view_details ADD COLUMN IS_USER_VIEWING_OFFLINE_VIEW"
							+ " text DEFAULT 'false'");
				}
				isColumnExists = isColumnAvailable(db, "auto_cache_view_details", "ONE_DOWNLOAD_REQUEST_TIME");
				if (!isColumnExists) {
					db.execSQL("ALTER TABLE auto_cache_view_details ADD COLUMN ONE_DOWNLOAD_REQUEST_TIME"
						+ " text DEFAULT '-1'");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reconciles offline view tables per component. A view_details row yields to a sibling
			// row for the same owner, app and component when that sibling has no search or filter
			// criteria and fewer than 2000 downloaded records. A yielding row's table is dropped.
			// Example: unfiltered rows A (timestamp 100) and B (timestamp 200) both hold under
			// 2000 records. A yields to B and is deleted. When B is processed, its fresh sibling
			// query no longer finds A, so B is renamed to the canonical name.
			Cursor cursor = null;
			try {
				cursor = db.query("view_details", null, null, null, null, null, null);
				while (cursor.moveToNext()) {
					String tableName = cursor.getString(cursor.getColumnIndex("TABLE_NAME"));
					String appOwner = cursor.getString(cursor.getColumnIndex("APP_OWNER"));
					String appLinkName = cursor.getString(cursor.getColumnIndex("APP_LINK_NAME"));
					String compLinkName = cursor.getString(cursor.getColumnIndex("COMP_LINK_NAME"));
					String timeZone = cursor.getString(cursor.getColumnIndex("TIME_ZONE"));
					String searchCriteria = cursor.getString(cursor.getColumnIndex("SEARCH_CRITERIA"));
					String filtercriteria = cursor.getString(cursor.getColumnIndex("FILTER_CRITERIA"));
					// Reformats the criteria to tab-separated lines for the search history insert
					// below.
					String parsedSearchCriteria = searchCriteria != null ? parseSearchCriterias(searchCriteria) : null;
					// TIME_STAMP and DOWNLOADED_COUNT are stored as text. A non-numeric value
					// throws here and is caught below, which ends the whole reconciliation pass.
					long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndex("TIME_STAMP")));
					int downloadedCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DOWNLOADED_COUNT")));
					boolean isFilterApplied = ((searchCriteria != null && searchCriteria.length() > 0) || (filtercriteria != null && filtercriteria
						.length() > 0)) ? true : false;
					boolean isSameCompFound = false;
					ContentValues values;
					// Canonical name an unfiltered view table is renamed to when it has no
					// qualifying sibling.
					String oldViewName = "zcViewOffline_" + appOwner + "_" + appLinkName + "_" + compLinkName;
					// Re-queried for each outer row, so rows deleted or renamed earlier in the
					// loop are seen in their current state.
					Cursor childCursor = db.query("view_details", null, "APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?",
						new String[]{appOwner, appLinkName, compLinkName}, null, null, null);
					while (childCursor.moveToNext()) {
						// The row's own table is skipped, and once a qualifying sibling is found
						// the remaining rows are skipped too.
						if (isSameCompFound ||//No need to check if view with same comp found
							childCursor.getString(childCursor.getColumnIndex("TABLE_NAME")).equals(tableName)) {
							continue;
						}

						long childTimestamp = Long.parseLong(childCursor.getString(childCursor.getColumnIndex("TIME_STAMP")));
						int childDownloadedCount = Integer.parseInt(childCursor.getString(childCursor
							.getColumnIndex("DOWNLOADED_COUNT")));
						String childSearchCriteria = childCursor.getString(childCursor.getColumnIndex("SEARCH_CRITERIA"));
						String childFilterCriteria = childCursor.getString(childCursor.getColumnIndex("FILTER_CRITERIA"));
						// Only an unfiltered sibling below 2000 records can replace this view.
						if ((childSearchCriteria == null || childSearchCriteria.length() <= 0)
							&& (childFilterCriteria == null || childFilterCriteria.length() <= 0)
							&& childDownloadedCount < 2000) {

							// A filtered view yields to any qualifying sibling. An unfiltered view
							// yields only when its timestamp is not newer than the sibling's, so
							// an equal timestamp also yields.
							if ((!isFilterApplied && (timestamp <= childTimestamp))
								|| (isFilterApplied)) {
								isSameCompFound = true;
							}
						}
					}
					childCursor.close();

					// Filtered views are always recorded in the search history. Without a sibling,
					// their table keeps its old name and is only marked complete.
					if (isFilterApplied) {
						// To add to search history list
						insertSearchFilterHistoryInTable(db, appLinkName, appOwner, compLinkName, parsedSearchCriteria, filtercriteria,
							timeZone);
						if (!isSameCompFound) {
							values = new ContentValues();
							values.put("TOTAL_RECORDS_COUNT", downloadedCount);
							values.put("IS_COMPLETION_VIEWED_BY_USER", "true");
							db.update("view_details", values, "TABLE_NAME=?", new String[]{tableName});
						}

					} else if (!isSameCompFound && downloadedCount < 2000) {
						// Unfiltered, no sibling and under 2000 records: the view is marked
						// complete with its count and then becomes the canonical table. Unfiltered
						// views with 2000 or more records and no sibling are left unchanged.
						values = new ContentValues();
						values.put("TOTAL_RECORDS_COUNT", downloadedCount);
						values.put("IS_COMPLETION_VIEWED_BY_USER", "true");
						db.update("view_details", values, "TABLE_NAME=?", new String[]{tableName});
						// Renames the view table, its per-column child tables and its XML file.
						renameOrDeleteViewTable(db, "view_details", tableName, oldViewName, false);
					}
					// Drops the table, its child tables and XML file, and removes its view_details
					// row.
					if (isSameCompFound) {
						renameOrDeleteViewTable(db, "view_details", tableName, null, true);
					}

				}
				// Closed here because the same variable is reused for the next query; the finally
				// block closes only the last cursor assigned.
				closeCursor(cursor);

				// Every auto-cache view table is dropped along with its metadata row, with no
				// sibling comparison.
				cursor = db.query("auto_cache_view_details", null, null, null, null, null, null);
				while (cursor.moveToNext()) {
					String tableName = cursor.getString(cursor.getColumnIndex("TABLE_NAME"));
					renameOrDeleteViewTable(db, "auto_cache_view_details", tableName, null, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCursor(cursor);
			}
		}
		try {
			// Covers every source version up to 3, including 1 and 2, which also ran the blocks
			// above.
			if (newVersion > 3 && oldVersion <= 3) {
				boolean isColumnExists = isColumnAvailable(db, "table_names", "VIEW_LINK_NAME");
				if (!isColumnExists) {
					db.execSQL("ALTER TABLE table_names ADD COLUMN VIEW_LINK_NAME" + " text");
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}

		// Directory cleanup failures are caught separately, so the column additions below still
		// run.
		if (newVersion > 4 & oldVersion < 5) {
			try {
				StorageUtil.deleteOldFileDirectories(context);
			} catch(Exception e){
				e.printStackTrace();
				MobileUtil.addJAnalyticsNonFatalException("DB upgrade 5",e);
			}

			try {
				// Adding new files download status to existing table
				if(isTableAvailable(db, "view_details")) {
					boolean isColumnExists = isColumnAvailable(db, "view_details", "FILES_DOWNLOAD_STATUS");
					if (!isColumnExists) {
						// The bracket quoting is equivalent to the unquoted name used elsewhere.
						db.execSQL("ALTER TABLE view_details ADD COLUMN [FILES_DOWNLOAD_STATUS]" + " text DEFAULT '-1'");
					}

					isColumnExists = isColumnAvailable(db, "view_details", "NO_OF_FILES_DOWNLOADED");
					if (!isColumnExists) {
						db.execSQL("ALTER TABLE view_details ADD COLUMN [NO_OF_FILES_DOWNLOADED]" + " text DEFAULT '-1'");
					}
				}

				// Adding component specific properties to existing table
				if(isTableAvailable(db, "components_table")) {
					boolean isColumnExists = isColumnAvailable(db, "components_table", "COMPONENT_SPECIFIC_PROPERTIES");
					if (!isColumnExists) {
						db.execSQL("ALTER TABLE components_table ADD COLUMN COMPONENT_SPECIFIC_PROPERTIES" + " text");
					}
				}
			} catch(Exception e){
				e.printStackTrace();
			}

			try {
				// SQLite cannot add a UNIQUE constraint through ALTER TABLE, so the table is
				// rebuilt: rename, recreate, copy, drop.
				if(isTableAvailable(db, "components_table")) {
					// Adding unique key constraint to the components_table
					db.execSQL("ALTER TABLE components_table RENAME TO components_table_temp");
					String createComponentsTableTemp = "CREATE TABLE IF NOT EXISTS components_table(COMPONENT_ID text, COMPONENT_LINK_NAME text, COMPONENT_NAME text, COMPONENT_TYPE text, APP_CATEGORY text, APPLICATION_ID text, COMPONENT_SPECIFIC_PROPERTIES text, UNIQUE(APPLICATION_ID, COMPONENT_ID))";
					db.execSQL(createComponentsTableTemp);
					// SELECT * copies by position, so the old table's columns have to line up with
					// these seven; COMPONENT_SPECIFIC_PROPERTIES was appended last just above. OR
					// REPLACE keeps the later-copied row when two share APPLICATION_ID and
					// COMPONENT_ID.
					db.execSQL("INSERT OR REPLACE INTO components_table SELECT * FROM components_table_temp");
					db.execSQL("DROP TABLE components_table_temp");
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				MobileUtil.addJAnalyticsNonFatalException("DB upgrade 5",e);
			}
		}
		// Both ENVIRONMENT columns default to lowercase 'production', so existing rows read as
		// production.
		if(newVersion >= 6 && oldVersion <= 5) {
			try {
				boolean isColumnExists = isColumnAvailable(db, "components_table", "ENVIRONMENT");
				if (!isColumnExists) {
					db.execSQL("ALTER TABLE components_table ADD COLUMN ENVIRONMENT text DEFAULT 'production'");
				}

				isColumnExists = isColumnAvailable(db, "app_shortcuts_id_map_tbl", "ENVIRONMENT");
				if (!isColumnExists) {
					db.execSQL("ALTER TABLE app_shortcuts_id_map_tbl ADD COLUMN ENVIRONMENT text DEFAULT 'production'");
				}
			} catch (Exception e) {
				Log.e("DBLayer", e.getMessage());
			}
		}

		// Only version 6 databases go through this step. Those upgraded from 5 or lower get the
		// lowercase default from the step above.
		if (newVersion >= 7 && oldVersion == 6) {
			try {
				db.execSQL("UPDATE components_table SET ENVIRONMENT='production' WHERE ENVIRONMENT='PRODUCTION'");
				db.execSQL("UPDATE app_shortcuts_id_map_tbl SET ENVIRONMENT='production' WHERE ENVIRONMENT='PRODUCTION'");
			} catch (Exception e) {
				Log.e("DBLayer", e.getMessage());
			}
		}

		// Delegate migrations run last, after this class's own steps.
		if(dbHelper != null){
			dbHelper.onUpgrade(db,oldVersion,newVersion);
		}
	}

	private boolean isColumnAvailable(SQLiteDatabase database, String tableName, String columnName) {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("PRAGMA table_info([" + tableName + "])", null);
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(1);
					if (name.equals(columnName)) {
						return true;
					}
				} while (cursor.moveToNext());
			}
			return false;
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Inserts only when the same three-part row is absent. Errors are printed and swallowed.
	 */
	private void insertIntoAppTablesList(SQLiteDatabase database, String appLinkName, String appOwner, String tableName){
		Cursor cursor = null;
		try {
			ContentValues values = new ContentValues();
			values.put("APP_LINK_NAME", appLinkName);
			values.put("APP_OWNER", appOwner);
			values.put("TABLE_NAME", tableName);
			String selectQuery = "SELECT * FROM [app_tables_list] WHERE APP_LINK_NAME=? AND APP_OWNER=? AND TABLE_NAME=?";
			cursor = database.rawQuery(selectQuery, new String[]{appLinkName, appOwner, tableName});
			if(cursor.getCount() <= 0) {
				database.insert("app_tables_list", null, values);
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Derives app and owner from the table name split on '_'. For example, zc_sales_admin_orders
	 * gives app "sales" and owner "admin". Names with fewer than three parts are skipped.
	 */
	private boolean addTablesToAppTablesList(SQLiteDatabase db){
		String sql = "SELECT name FROM sqlite_master WHERE type='table'";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String tableName = cursor.getString(0);
					if(!tableName.equals("android_metadata")) {
						if ((tableName != null && tableName.startsWith("zc_")) || (tableName.startsWith("zclookup_"))) {
							// Pattern.quote makes split treat the separator literally, since split
							// takes a regular expression.
							String[] strings = tableName.split(Pattern.quote("_"));
							if (strings.length >= 3) {
								String appLinkName = strings[1];
								String appOwner = strings[2];
								insertIntoAppTablesList(db, appLinkName, appOwner, tableName);
							}
						}
					}
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			closeCursor(cursor);
		}
		return false;

	}

	/**
	 * Records one search_filter_history row stamped with the current time in milliseconds as text.
	 * Insert failures are printed, not rethrown.
	 */
	private void insertSearchFilterHistoryInTable(SQLiteDatabase db, String appLinkName, String appOwner, String compLinkName,
		String searchCriteria, String filterCriteria, String timeZone) {
		try {
			ContentValues values = new ContentValues();
			values.put("APP_LINK_NAME", appLinkName);
			values.put("APP_OWNER", appOwner);
			values.put("COMP_LINK_NAME", compLinkName);
			values.put("TIME_ZONE", timeZone);
			values.put("SEARCH_CRITERIA", searchCriteria);
			values.put("FILTER_CRITERIA", filterCriteria);
			values.put("TIME_STAMP", "" + System.currentTimeMillis());
			db.insert("search_filter_history", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns column names in declared order, or an empty list when the table does not exist.
	 */
	private List<String> getTableColumns(SQLiteDatabase db, String tableName){
		List<String> columnNames = new ArrayList<String>();
		Cursor dbCursor = null;
		try {
			dbCursor = db.rawQuery("PRAGMA table_info([" + tableName + "])", null);
			if (dbCursor.moveToFirst()) {
				do {
					String name = dbCursor.getString(1);
					columnNames.add(name);
				} while (dbCursor.moveToNext());
			}
		} finally {
			closeCursor(dbCursor);
		}
		return columnNames;
	}

	/**
	 * Preparing the query fails when the table is missing, and WHERE 1=0 keeps it from reading any
	 * rows; the caught exception becomes false.
	 */
	private boolean isTableAvailable(SQLiteDatabase db,String tableName){
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM [" + tableName + "] WHERE 1=0", null);
			return true;
		} catch(Exception e){
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * tableName is the metadata table holding the row (view_details or auto_cache_view_details),
	 * and oldTableName is the view's data table. A child table named view_column may exist for
	 * each column of the view; with view T, column C and new name N, T_C becomes N_C. Any
	 * exception stops the remaining steps, leaving the work partly done.
	 */
	private void renameOrDeleteViewTable(SQLiteDatabase db, String tableName, String oldTableName, String newTableName, boolean isDelete){
		try {
			// Columns are read before the parent table is dropped or renamed, since afterwards
			// they can no longer be listed under the old name.
			List<String> columnNames = getTableColumns(db, oldTableName);

			for(int i = 0; i<columnNames.size();i++) {
				String columnName = columnNames.get(i);
				String oldFormTableName = oldTableName + "_" + columnName;
				if(isTableAvailable(db, oldFormTableName)) {
					if (isDelete) {
						dropTable(db, oldFormTableName);
					} else {
						String newViewTableName = newTableName + "_" + columnName;
						db.execSQL("ALTER TABLE [" + oldFormTableName + "] RENAME TO [" + newViewTableName + "]");
					}
				}
			}
			if(isDelete) {
				dropTable(db, oldTableName);
				db.delete(tableName, "TABLE_NAME=?", new String[]{oldTableName});
			} else {
				db.execSQL("ALTER TABLE [" + oldTableName + "] RENAME TO [" + newTableName + "]");
				ContentValues values = new ContentValues();
				values.put("TABLE_NAME", newTableName);
				db.update(tableName, values, "TABLE_NAME=?", new String[]{oldTableName});
			}
			// The XML file in the user's private directory shares the table's name and follows it:
			// deleted on delete, renamed otherwise.
			File file = new File(ZCFileUtil.INSTANCE.getUserPrivateDirectory(), oldTableName + ".xml");
			if(file.exists()) {
				if (isDelete) {
					file.delete();
				} else {
					File newFile = new File(ZCFileUtil.INSTANCE.getUserPrivateDirectory(), newTableName + ".xml");
					file.renameTo(newFile);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * IF EXISTS makes a missing table a no-op; other errors are printed and swallowed.
	 */
	private void dropTable(SQLiteDatabase db, String tableName){
		try {
			db.execSQL("DROP TABLE IF EXISTS [" + tableName + "]");

		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites each criteria line as field, tab, then operator and value, by replacing the space
	 * before a recognised operator. Example: if "==" is a key of searchOperatorMap, Name == "a b"
	 * becomes Name, tab, == "a b". Lines with no operator found are dropped from the result.
	 */
	private String parseSearchCriterias(String searchCriteria) {
		String[] searchCriteriaSplits = searchCriteria.split("\n");
		StringBuffer criteriaBuffer = new StringBuffer();
		int length = searchCriteriaSplits.length;
		for (int index = 0; index < length; index++) {
			String searchCriteriaSplit = searchCriteriaSplits[index];
			searchCriteriaSplit = searchCriteriaSplit.trim();
			int apostropheLength = searchCriteriaSplit.length();
			int startIndex;
			int totalApostrophe = 0;
			for (int count = 0; count < apostropheLength; count++) {
				char apostrophe = searchCriteriaSplit.charAt(count);
				if (apostrophe == '"') {
					totalApostrophe++;
				}
			}

			// A line ending in a quoted value is searched only up to the opening quote, so spaces
			// inside the value cannot be taken as the operator boundary.
			if (totalApostrophe >= 2 && searchCriteriaSplit.endsWith("\"")) {
				// Walk back through the quotes until an operator is found in front of one of them
				boolean lastApostropheFound = false;
				int apostropheIndex = searchCriteriaSplit.lastIndexOf("\"");
				startIndex = -1;
				while (!lastApostropheFound) {
					// If no operator precedes this quote, the loop steps back to the next earlier
					// quote. This handles values that contain quotes themselves.
					int previousApostropheIndex = searchCriteriaSplit.lastIndexOf("\"", apostropheIndex - 1);
					if (previousApostropheIndex >= 0) {
						startIndex = getIndexOfCondition(searchCriteriaSplit, previousApostropheIndex);
						apostropheIndex = previousApostropheIndex;
						if (startIndex == -1) {
							continue;
						}
					}
					lastApostropheFound = true;
				}
			} else {
				// Without a quoted tail, the whole remainder after a space has to be an operator,
				// which fits operators that take no value.
				startIndex = getIndexOfCondition(searchCriteriaSplit, -1);
			}

			if (startIndex != -1) {
				String starter = new String(searchCriteriaSplit.substring(0, startIndex));
				// The pre-increment skips the matched space, so it is replaced rather than
				// duplicated.
				String end = new String(searchCriteriaSplit.substring(++startIndex));
				criteriaBuffer.append(starter + "\t" + end + "\n");
			}
		}
		return criteriaBuffer.toString();
	}

	/**
	 * Scans spaces left to right and returns the first one whose following text, up to
	 * apostropheIndex or to the line end when it is -1, trims to a searchOperatorMap key. Returns
	 * -1 when none matches or a space lies past the quote.
	 */
	private int getIndexOfCondition(String searchText, int apostropheIndex) {
		int length = searchText.length();
		boolean qualifierFound = false;
		int startIndex = 0;
		int conditionIndex = -1;
		while (!qualifierFound) {
			int emptyIndex = searchText.indexOf(" ", startIndex);
			if (emptyIndex < 0 || emptyIndex >= length || (apostropheIndex != -1 && emptyIndex > apostropheIndex)) {
				qualifierFound = true;
			} else {
				String qualifier = null;
				if (apostropheIndex != -1 && apostropheIndex < length) {
					qualifier = searchText.substring(emptyIndex, apostropheIndex);
				} else {
					qualifier = searchText.substring(emptyIndex);
				}
				if (ZCBaseUtil.searchOperatorMap.containsKey(qualifier.trim())) {
					conditionIndex = emptyIndex;
					qualifierFound = true;
				} else {
					startIndex = emptyIndex + 1;
					if (startIndex >= length) {
						qualifierFound = true;
					}
				}
			}
		}
		return conditionIndex;
	}

	/**
	 * Inserts every row in one transaction and returns the number of executeInsert calls that did
	 * not return -1. Any exception, including an unsupported value type or a table with no
	 * columns, skips setTransactionSuccessful, so endTransaction rolls back all rows. An empty
	 * list commits and returns 0.
	 */
	public int insertValuesIntoTable(SQLiteDatabase db, String tableName, List<ContentValues> values, int insertionMethod) {
		int inserted = 0;
		try {
			db.beginTransaction();
			if(!tableName.startsWith("[")){
				tableName = "[" + tableName + "] ";
			}

			StringBuilder insertStmnt = new StringBuilder();
			insertStmnt.append("INSERT");
			// insertionMethod is one of SQLiteDatabase's CONFLICT_ constants, which selects the
			// conflict handling. Any other value produces a plain INSERT.
			if(insertionMethod == SQLiteDatabase.CONFLICT_ROLLBACK){
				insertStmnt.append(" OR ROLLBACK");
			} else if(insertionMethod == SQLiteDatabase.CONFLICT_ABORT){
				insertStmnt.append(" OR ABORT");
			} else if(insertionMethod == SQLiteDatabase.CONFLICT_FAIL){
				insertStmnt.append(" OR FAIL");
			} else if(insertionMethod == SQLiteDatabase.CONFLICT_IGNORE){
				insertStmnt.append(" OR IGNORE");
			} else if(insertionMethod == SQLiteDatabase.CONFLICT_REPLACE){
				insertStmnt.append(" OR REPLACE");
			}

			insertStmnt.append(" INTO ");
			insertStmnt.append(tableName);
			insertStmnt.append("(");
			System.currentTimeMillis();
			Cursor cursor = null;
			LinkedHashSet<String> tableFields = null;
			String query = "PRAGMA table_info(" + tableName + ")";
			try {
				cursor = db.rawQuery(query, null);
				if (cursor.moveToFirst()) {
					tableFields = new LinkedHashSet<String>();
					do {
						String fieldName = cursor.getString(1);
						tableFields.add(fieldName);
					} while (cursor.moveToNext());
				}
			} finally {
				closeCursor(cursor);
				cursor = null;
			}
			if (tableFields == null) {
				throw new RuntimeException("No columns found in table " + tableName);
			}
			Iterator<String> tableFieldsSet = tableFields.iterator();
			int count = 0;
			while (tableFieldsSet.hasNext()) {
				insertStmnt.append("[");
				insertStmnt.append(tableFieldsSet.next());
				insertStmnt.append("]");
				count++;
				if (tableFieldsSet.hasNext()) {
					insertStmnt.append(",");
				}
			}
			insertStmnt.append(") VALUES (");
			// One placeholder per column, matching the count written into the column list.
			for(int i=0;i<count;i++){
				insertStmnt.append("?");
				if((i+1) < count){
					insertStmnt.append(",");
				}
			}
			insertStmnt.append(")");

			Object value = null;
			// Compiled once and reused per row. Every index is rebound for each row, so no value
			// carries over from the previous row.
			SQLiteStatement statement = db.compileStatement(insertStmnt.toString());
			try {
			Iterator<ContentValues> contentValues = values.iterator();
			while (contentValues.hasNext()) {
				ContentValues currentValue = contentValues.next();
				int index = 0;
				for (String currentField : tableFields) {
					// Keys absent from a row bind NULL, and ContentValues keys that are not table
					// columns are ignored.
					value = currentValue.get(currentField);
					if (value == null) {
						statement.bindNull(++index);
					} else if (value instanceof Boolean) {
						Boolean bool = (Boolean) value;
						// Booleans are stored as 1 or 0.
						statement.bindLong(++index, (bool.booleanValue() ? 1 : 0));
					} else if (value instanceof Integer) {
						statement.bindLong(++index, (Integer) value);
					} else if (value instanceof Short) {
						statement.bindLong(++index, (Short) value);
					} else if (value instanceof Long) {
						statement.bindLong(++index, (Long) value);
					} else if (value instanceof Double) {
						statement.bindDouble(++index, (Double) value);
					} else if (value instanceof Float) {
						statement.bindDouble(++index, (Float) value);
					} else if (value instanceof String) {
						statement.bindString(++index, (String) value);
					} else if (value instanceof byte[]) {
						statement.bindBlob(++index, (byte[]) value);
					} else {
						throw new RuntimeException("Data type is not supported for DB");
					}
				}
				if (statement.executeInsert() != -1) {
					inserted++;
				}
			}
			} finally {
				statement.close();
			}
			// Reached only when every row was bound and executed without throwing.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return inserted;
	}

	/**
	 * Accepts null so finally blocks work even when the query itself threw.
	 */
	private void closeCursor(Cursor cursor){
		if(cursor != null){
			cursor.close();
		}
	}

	@Override
	public void setDBHelper(DBHelper dbHelper){
		this.dbHelper = dbHelper;
	}

	@Override
	public SQLiteOpenHelper getSQLiteHelper() {
		return this;
	}
}
