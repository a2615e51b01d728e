package com.calvodex.appcreator;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuView;
import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.utils.ZOHOCreator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The favourites list (DashboardOptionsFragment): a favourite kept through the records database
 * helper is listed, the toolbar search narrows the list, and the swipe "remove" action takes it
 * off the list and out of the store; its offline row opens the offline screen. No code of the app
 * starts the favourites list, so after sign-in the test starts DashboardOptionsActivity with
 * LOAD_SCREEN_OPTIONS and no position.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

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
    public void signIn() throws Exception {
        host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
    }

    @Test
    public void favouriteIsListedFoundBySearchAndRemovedBySwipe() {
        GridView grid = host.top().findViewById(R.id.gridView1);
        ZCApplication app = (ZCApplication) grid.getAdapter().getItem(0);
        ZCComponent form = new ZCComponent(app, ZCComponentType.FORM, "Add Item", "add_item", 1);
        ZOHOCreator.INSTANCE.getRecordDBHelper().setComponentAsFavorite(form);

        Intent intent = new Intent(host.top(), DashboardOptionsActivity.class);
        intent.putExtra("LOAD_SCREEN", DashboardOptionsActivity.LOAD_SCREEN_OPTIONS);
        host.top().startActivity(intent);
        host.settle(500);
        assertTrue(host.top() instanceof DashboardOptionsActivity);
        ListView list = host.top().findViewById(R.id.favorite_components_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(host.find("Add Item"));

        host.click("favorites_search_menu_item");
        host.type("custom_Search_Layout_Search_EditText", "nothing like this");
        host.settle(200);
        TextView empty = host.top().findViewById(R.id.favorite_no_components_textview);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(host.top().getString(R.string.favouritescreen_label_nomatches), empty.getText().toString());
        host.type("custom_Search_Layout_Search_EditText", "add");
        host.settle(200);
        list = host.top().findViewById(R.id.favorite_components_listview);
        assertEquals(1, list.getAdapter().getCount());
        host.click("custom_Search_Layout_Back_ImageView");
        host.settle(200);
        assertEquals(View.GONE, host.top().findViewById(R.id.customToolbar_FrameLayout).getVisibility());

        // Swipe the row to the left: its menu shows the remove action.
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x - 200, y, 0));
        host.settle(200);
        SwipeMenuView menu = findVisibleMenu(list.getChildAt(0));
        assertNotNull(menu);
        menu.getChildAt(0).performClick();
        host.settle(300);

        assertNull(ZOHOCreator.INSTANCE.getRecordDBHelper().getFavoriteComponentsList());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(host.top().getString(R.string.favouritescreen_label_nofavorites), empty.getText().toString());

        // The offline row opens the offline screen (its entries; none were made here).
        android.app.Activity favourites = host.top();
        host.click("dashboard_options_offline_components_item");
        host.settle(700);
        assertTrue(host.top() instanceof DashboardOptionsActivity && host.top() != favourites);
        assertEquals(host.top().getString(R.string.favouritescreen_label_offlineentries),
                ((TextView) host.top().findViewById(R.id.actionBarTitle)).getText().toString());
        assertEquals(host.top().getString(R.string.offlineentries_label_noentries),
                ((TextView) host.top().findViewById(R.id.favorite_no_components_textview)).getText().toString());
    }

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
