/*
 * Builds RecordsDBHelper on Robolectric's application context, after making the context's files
 * folder ZCFileUtil's user private directory. Server URLs added through one helper are read back
 * through a second helper on the same context, including after its tables are deleted. The last
 * test writes a version 1 database named zohocreator by hand with a plain SQLiteOpenHelper, then
 * opens it with RecordsDBHelper and reads the search history of two views.
 */
package com.calvodex.appcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zoho.creator.framework.utils.ZCFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The records database: accessed server URLs, sign-out deletion and the
 * upgrade of a version 1 database. A plain Application stands in for the manifest's, which the
 * helper does not need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordsDBHelperTest {

    /**
     * The context is set afresh before each test, and each test builds its helpers on it.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set in @Before, so the directory is in place before any test builds a helper.
        ZCFileUtil.INSTANCE.setUserPrivateDirectory(context.getFilesDir());
    }

    @Test
    public void accessedServerUrlsAreKeptAcrossInstancesWithoutDuplicates() {
        RecordsDBHelper helper = new RecordsDBHelper(context);
        helper.addToAccessedServerURLs("http://127.0.0.1:8080");
        // The same URL goes in twice, and the expected set holds it once.
        helper.addToAccessedServerURLs("http://127.0.0.1:8080");
        helper.addToAccessedServerURLs("https://creator.example.org");

        // A second helper on the same context, so the URLs must come from the stored database
        // rather than from the first instance.
        RecordsDBHelper reopened = new RecordsDBHelper(context);

        assertEquals(new HashSet<>(Arrays.asList("http://127.0.0.1:8080", "https://creator.example.org")),
            reopened.getAllAccessedServerUrls());
    }

    @Test
    public void deletingTablesKeepsServerUrlsAndLeavesAnEmptySchema() {
        RecordsDBHelper helper = new RecordsDBHelper(context);
        helper.addToAccessedServerURLs("http://127.0.0.1:8080");
        // Adds a row of offline data, so the deletion below has more to remove than the server
        // URL.
        helper.insertValueIntoOfflineTable("jane", "orders", "Add_Order", "zc_orders_jane_Add_Order", "1",
            0, "true", "false", null, "42", "", "production");

        // Both calls must report true: the deletion succeeded and no tables are left.
        assertTrue(helper.deleteTablesFromDB());
        assertTrue(helper.isAllTablesDeleted());

        RecordsDBHelper fresh = new RecordsDBHelper(context);
        // Only the URL added before the deletion comes back, unchanged.
        assertEquals(new HashSet<>(Arrays.asList("http://127.0.0.1:8080")), fresh.getAllAccessedServerUrls());
    }

    @Test
    public void upgradeFromVersion1KeepsSearchHistory() {
        // The file name is zohocreator at version 1, and RecordsDBHelper opens this same file
        // further down.
        SQLiteOpenHelper version1 = new SQLiteOpenHelper(context, "zohocreator", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // view_details and auto_cache_view_details share this one column list.
                String viewColumns = "(TABLE_NAME text, APP_OWNER text, APP_LINK_NAME text, COMP_LINK_NAME text, TIME_ZONE text, "
                    + "SEARCH_CRITERIA text, FILTER_CRITERIA text, TIME_STAMP text, DOWNLOADED_COUNT text, TOTAL_RECORDS_COUNT text)";
                db.execSQL("CREATE TABLE view_details" + viewColumns);
                db.execSQL("CREATE TABLE auto_cache_view_details" + viewColumns);
                db.execSQL("CREATE TABLE table_names(TABLE_NAME text, APP_OWNER text, APP_LINK_NAME text)");
                db.execSQL("CREATE TABLE search_filter_history(APP_LINK_NAME text, APP_OWNER text, COMP_LINK_NAME text, "
                    + "TIME_ZONE text, SEARCH_CRITERIA text, FILTER_CRITERIA text, TIME_STAMP text)");
                // This history row is already in the stored form, field and operator split by a
                // tab with a closing newline, and is expected back unchanged.
                db.execSQL("INSERT INTO search_filter_history VALUES('orders', 'jane', 'All_Orders', '01 Jan 2024 10:00:00', "
                    + "'Status\tequals \"Open\"\n', NULL, '1')");
                // Data tables named by the TABLE_NAME values of the two view_details rows.
                db.execSQL("CREATE TABLE zcv_1(REC_ID text)");
                db.execSQL("CREATE TABLE zcv_2(REC_ID text)");
                // An unfiltered view (NULL SEARCH_CRITERIA) comes first; a searched one follows.
                db.execSQL("INSERT INTO view_details VALUES('zcv_1', 'jane', 'orders', 'All_Orders', 'UTC', NULL, NULL, '5', '10', '10')");
                // The searched view's criteria uses a space, so reading "Name\tcontains \"abc\"\n"
                // for Open_Orders shows it was rewritten into the history's tab-and-newline form.
                db.execSQL("INSERT INTO view_details VALUES('zcv_2', 'jane', 'orders', 'Open_Orders', 'UTC', "
                    + "'Name contains \"abc\"', NULL, '6', '3', '3')");
            }

            // Left empty, because this helper only ever creates the database at version 1.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase runs onCreate, and close releases the file before RecordsDBHelper
        // opens it.
        version1.getWritableDatabase().close();

        RecordsDBHelper helper = new RecordsDBHelper(context);

        // The history comes back keyed by position, so entry 0 is the first row for the view.
        Map<Integer, HashMap<String, String>> old = helper.getSearchFilterHistoryInTable("orders", "jane", "All_Orders");
        assertEquals("Status\tequals \"Open\"\n", old.get(0).get("SEARCH_CRITERIA"));
        Map<Integer, HashMap<String, String>> copied = helper.getSearchFilterHistoryInTable("orders", "jane", "Open_Orders");
        assertEquals("Name\tcontains \"abc\"\n", copied.get(0).get("SEARCH_CRITERIA"));
    }
}
