/*
 * Drives the favourites flow under Robolectric. A StubServer is started once for the class on port
 * 0 and shared by every test, and a fresh StartRunner.Host signs in to it before each test. The
 * single test marks two components of one application and checks the favourites list, its search
 * filter, and opening a favourite and coming back. It then removes one favourite with a simulated
 * swipe and checks both the list adapter and the favourites read back through ZOHOCreator's record
 * DB helper. findVisibleMenu walks the swiped row's view tree to reach the menu the gesture
 * revealed.
 */
package com.calvodex.appcreator;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuView;
import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.ZOHOCreator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favourites, as the user reaches them: an application's "Mark favorites" menu item
 * lists its components with a star each, and a tap marks one; the dashboard's bottom bar opens
 * the favourites list (DashboardOptionsFragment), where a tap opens a favourite, whose toolbar search narrows it and whose swipe
 * "remove" action takes a favourite off the list and out of the store; its offline row opens
 * the offline screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Static so the server outlives each per-test Host; it is stopped only after every test of the
     * class has run.
     */
    private static StubServer server;
    private StartRunner.Host host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server choose a free port; the address it ends up on is read back with
        // getBaseUrl at sign-in.
        server = new StubServer(0, StubServer.defaultDataDir()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        // A new Host per test means no screen stack carries over from an earlier test; sign-in
        // must succeed before any step runs.
        host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
    }

    @Test
    public void markedFavouritesAreListedFoundBySearchAndRemovedBySwipe() {
        assertTrue(host.openApp("Reading List"));
        // Marking is reached through the application screen's options menu; the clicks that follow
        // tap two component rows and confirm with OK.
        shadowOf(host.top()).clickMenuItem(R.id.sectionlist_mark_favorites);
        host.settle(300);
        host.click("Add Book");
        host.click("All Books");
        host.click("OK");
        host.top().onBackPressed();
        // The dashboard must be on top within 3 s before its bottom bar can be tapped.
        assertTrue(host.settleUntil(ZohoCreatorDashBoardActivity.class, 3000));

        host.click("dashboard_bottom_bar_favorites");
        assertTrue(host.settleUntil(DashboardOptionsActivity.class, 3000));
        ListView list = host.top().findViewById(R.id.favorite_components_listview);
        // One row per component marked above; row 1 is expected to be All Books, so its app-name
        // label must show the application it belongs to.
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(host.find("All Books"));
        assertEquals("Reading List", ((TextView) list.getChildAt(1).findViewById(R.id.favorite_Components_List_Item_AppName)).getText().toString());

        host.click("favorites_search_menu_item");
        // A query that matches no favourite must swap the list for the no-matches label.
        host.type("custom_Search_Layout_Search_EditText", "nothing like this");
        host.settle(200);
        TextView empty = host.top().findViewById(R.id.favorite_no_components_textview);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(host.top().getString(R.string.favouritescreen_label_nomatches), empty.getText().toString());
        // This query leaves one row, so the adapter count drops from 2 to 1.
        host.type("custom_Search_Layout_Search_EditText", "all");
        host.settle(200);
        list = host.top().findViewById(R.id.favorite_components_listview);
        assertEquals(1, list.getAdapter().getCount());
        // Closing the search hides the toolbar's search frame and brings both rows back in the
        // same list view.
        host.click("custom_Search_Layout_Back_ImageView");
        host.settle(200);
        assertEquals(View.GONE, host.top().findViewById(R.id.customToolbar_FrameLayout).getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        // Kept so the check after Back can prove the same activity instance returns, not a new
        // one.
        android.app.Activity favourites = host.top();
        host.click("All Books");
        assertTrue(host.waitFor("Middlemarch", 10000));
        host.top().onBackPressed();
        host.settle(500);
        assertEquals(favourites, host.top());

        // Swipe the last row (All Books) to the left: its menu shows the remove action.
        View row = list.getChildAt(1);
        // The gesture runs through the row's vertical centre, starts at 80% of the list width and
        // moves 200 px left in two steps 50 ms apart; for a 480 px list it goes from x 384 to x
        // 184.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
        long down = SystemClock.uptimeMillis();
        // Events go to the list, not the row, so the list's own touch handling sees the whole
        // down, move, up sequence, all sharing one downTime.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x - 200, y, 0));
        host.settle(200);
        // The row is read again after the swipe; null means no menu became visible on it.
        SwipeMenuView menu = findVisibleMenu(list.getChildAt(1));
        assertNotNull(menu);
        // The menu's first button is taken to be the remove action.
        menu.getChildAt(0).performClick();
        host.settle(300);

        // Reads the persisted favourites, so removal is checked in the store as well as on screen.
        List<ZCComponent> left = ZOHOCreator.INSTANCE.getRecordDBHelper().getFavoriteComponentsList();
        assertEquals(1, left.size());
        // The store is checked by link name (with an underscore), while the adapter below is
        // checked by display name.
        assertEquals("Add_Book", left.get(0).getComponentLinkName());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Add Book", ((ZCComponent) list.getAdapter().getItem(0)).getComponentName());

        // The offline row opens the offline screen (its entries; none were made here).
        host.click("dashboard_options_offline_components_item");
        host.settle(700);
        // The offline screen is a second DashboardOptionsActivity, distinct from the favourites
        // instance.
        assertTrue(host.top() instanceof DashboardOptionsActivity && host.top() != favourites);
        assertEquals(host.top().getString(R.string.favouritescreen_label_offlineentries),
                ((TextView) host.top().findViewById(R.id.actionBarTitle)).getText().toString());
        assertEquals(host.top().getString(R.string.offlineentries_label_noentries),
                ((TextView) host.top().findViewById(R.id.favorite_no_components_textview)).getText().toString());
    }

    /**
     * Depth-first search that returns the first SwipeMenuView found. A view that is not VISIBLE is
     * skipped along with its whole subtree, so a menu still hidden in its row is not returned.
     * Returns null for a null view or when no visible menu exists.
     */
    private static SwipeMenuView findVisibleMenu(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof SwipeMenuView) return (SwipeMenuView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeMenuView found = findVisibleMenu(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
