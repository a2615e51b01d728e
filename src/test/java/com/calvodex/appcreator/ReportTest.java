package com.calvodex.appcreator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuView;
import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.report.base.ReportActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A report opened from an application lists the records of its base form with their
 * values (in ReportActivity from the one-column list, in the drawer layout's fragment), shows the
 * empty text without records, lists its saved searches (History), and a record's swipe menu deletes, duplicates and runs the custom
 * action, each showing its message and listing the records again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private static final String BOOKS = "miraholt/reading_list/Add_Book";
    private static final String INSPECTIONS = "miraholt/field_inspections/New_Inspection";
    private static StubServer server;
    private StartRunner.Host host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(0, StubServer.defaultDataDir()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
    }

    /** Waits until the screen shows the text; the screen when it does not. */
    private String waitFor(String text) {
        assertTrue(text + " in\n" + host.screen(), host.waitFor(text, 10000));
        return host.screen();
    }

    private ListView records() {
        return host.top().findViewById(R.id.listview);
    }

    @Test
    public void reportListsItsRecordsAndShowsTheEmptyTextWithoutThem() throws Exception {
        assertTrue(host.openApp("Reading List"));
        host.click("All Books");
        assertTrue(host.settleUntil(ReportActivity.class, 10000));
        String screen = waitFor("Title: Middlemarch");
        assertTrue(screen, screen.contains("Author: Ursula K. Le Guin"));
        assertTrue(screen, screen.contains("Pages: 880"));
        assertEquals(server.getStore().records(BOOKS).size(), records().getAdapter().getCount());

        // The report's History lists its saved searches by day (criteria as the database's
        // upgrade keeps them); one opens in detail, and its search shows only the matching records.
        ZOHOCreator.INSTANCE.getRecordDBHelper().insertSearchFilterHistoryInTable("miraholt", "reading_list", "All_Books",
                "All Books", "Title\t== \"Kindred\"\n", "");
        host.click(host.top().getString(R.string.ui_label_history));
        assertTrue(host.settleUntil(NewSearchFilterHistoryActivity.class, 5000));
        screen = waitFor("== \"Kindred\"");
        assertTrue(screen, screen.contains("\"Today\""));
        ListView history = host.top().findViewById(R.id.list_view_downloadsCriteria);
        history.performItemClick(history.getChildAt(1), 1, 1);
        assertTrue(host.settleUntil(SearchHistoryDetailActivity.class, 5000));
        host.click(host.top().getString(R.string.search_history_label_search));
        assertTrue(host.settleUntil(ReportActivity.class, 5000));
        waitForCount(1);
        screen = waitFor("Title: Kindred");
        assertTrue(screen, !screen.contains("Middlemarch"));

        // Without records the report shows the empty text; back leaves the report.
        for (JSONObject record : server.getStore().records(BOOKS)) {
            server.getStore().removeRecord(BOOKS, record.getString("ID"));
        }
        host.top().onBackPressed();
        assertTrue(host.settleUntil(ApplicationDashboardActivityKt.class, 5000));
        host.click("All Books");
        assertTrue(host.settleUntil(ReportActivity.class, 10000));
        waitFor(host.top().getString(R.string.report_label_norecords));
        assertEquals(View.GONE, records().getVisibility());
    }

    /** Swipes the row to the left and taps the menu item at index. */
    private void swipeAction(int row, int index) {
        ListView list = records();
        View rowView = list.getChildAt(row);
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x - 200, y, 0));
        host.settle(200);
        SwipeMenuView menu = visibleMenu(list.getChildAt(row));
        assertNotNull(menu);
        menu.getChildAt(index).performClick();
    }

    private static SwipeMenuView visibleMenu(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof SwipeMenuView) return (SwipeMenuView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SwipeMenuView found = visibleMenu(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until the list shows count records. */
    private void waitForCount(int count) {
        long end = System.currentTimeMillis() + 10000;
        while ((records().getAdapter() == null || records().getAdapter().getCount() != count) && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        assertEquals(count, records().getAdapter().getCount());
    }

    @Test
    public void swipeMenuDeletesDuplicatesAndRunsTheCustomAction() throws Exception {
        assertTrue(host.openApp("Field Inspections"));
        host.click("navigationLayout");
        // The drawer slides while its parent draws it, frame by frame as on a device.
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            host.top().getWindow().getDecorView().draw(new Canvas(bitmap));
        }
        host.click("All Inspections");
        waitFor("Site: Pier 4");
        int count = server.getStore().records(INSPECTIONS).size();
        waitForCount(count);

        String firstId = server.getStore().records(INSPECTIONS).get(0).getString("ID");
        swipeAction(0, 0);
        waitFor("Record Deleted Successfully");
        waitForCount(count - 1);
        assertTrue(server.getStore().record(INSPECTIONS, firstId) == null);

        swipeAction(0, 1);
        waitFor("Record Duplicated Successfully");
        waitForCount(count);

        swipeAction(0, 2);
        waitFor("Inspection marked as reviewed");
    }
}
