/*
 * Covers the dashboard's application grid. It lists the server's applications, and pull-to-refresh
 * picks up one added afterwards. Search narrows the grid and restores it. Filters, switching
 * workspace and a default workspace saved in settings each change which applications show. A
 * second dashboard finishes its refresh of a cached list without another left running. The server
 * starts once for the class, and before each test its default workspace is reset to the signed-in
 * user's own and a new Host signs in. The assertions read application names from the grid adapter
 * through gridNames.
 */
package com.calvodex.appcreator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvodex.appcreator.stubserver.StubData;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 2-4: the dashboard's application grid, its search, its filters and workspaces. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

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
        // Reset before every sign-in because the settings test saves another default workspace on
        // the server, and tests expecting all six applications depend on the user's own workspace.
        server.getStore().setDefaultWorkspace("miraholt");
        host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
    }

    private List<String> gridNames() {
        GridView grid = host.top().findViewById(R.id.gridView1);
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than the drawn cells, so names count even before the grid lays
        // them out; each item is cast to ZCApplication for its name.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((com.zoho.creator.framework.model.ZCApplication) grid.getAdapter().getItem(i)).getAppName());
        }
        return names;
    }

    @Test
    public void gridShowsTheServersApplicationsAndPullToRefreshAddsNewOnes() throws Exception {
        List<String> all = Arrays.asList("Stock Room", "Supplier Orders", "Archived Budget", "Field Inspections", "Reading List", "Site Audits");
        // Compared as sets because only membership, not order, is asserted here.
        assertEquals(new java.util.HashSet<>(all), new java.util.HashSet<>(gridNames()));

        JSONObject json = new JSONObject().put("application", new JSONObject()
                .put("application_name", "Expense Tracker").put("link_name", "expense_tracker")
                .put("workspace_name", "miraholt").put("workspace_id", "3100000000001")
                .put("category", 1).put("is_owner", true).put("created_by", "miraholt"));
        // The new application goes only into the server's store, so the grid can show it only
        // after a refresh asks the server again.
        server.getStore().addInstalledApp(new StubData.App("miraholt", "expense_tracker", json), "17-Dec-2026 10:00:00");
        SwipeRefreshLayout swipe = host.top().findViewById(R.id.creatorDashboard_SwipeRefreshLayout);
        // mListener is private, so reflection fetches the refresh listener and calls onRefresh
        // directly, as a swipe would, without simulating the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        host.settle(3000);
        // The refresh asks for the user's own workspace, which holds all their applications.
        assertTrue(gridNames().contains("Expense Tracker") && gridNames().containsAll(all));
        // A false isRefreshing shows the refresh finished and stopped its spinner within the 3000
        // ms settle.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void searchNarrowsTheGridAndClearingRestoresIt() {
        int all = gridNames().size();
        // The search item and its edit text are addressed by id names; each 300 ms settle lets the
        // typed filter apply to the adapter.
        host.click("action_search_app_menu_item");
        host.type("custom_Search_Layout_Search_EditText", "stock");
        host.settle(300);
        assertEquals(Arrays.asList("Stock Room"), gridNames());
        host.type("custom_Search_Layout_Search_EditText", "");
        host.settle(300);
        assertEquals(all, gridNames().size());
        host.type("custom_Search_Layout_Search_EditText", "nothing like this");
        host.settle(300);
        // A query matching nothing hides the grid and shows the no-apps message in its place.
        assertEquals(View.GONE, host.top().findViewById(R.id.gridView1).getVisibility());
        TextView empty = host.top().findViewById(R.id.creator_Dashboard_No_Apps_TextView);
        assertEquals(host.top().getString(R.string.creatordashboard_message_noappsfound), empty.getText().toString());
    }

    @Test
    public void searchBackArrowRestoresTheGridAndTheMenu() {
        int all = gridNames().size();
        host.click("action_search_app_menu_item");
        host.type("custom_Search_Layout_Search_EditText", "field");
        host.settle(300);
        assertEquals(1, gridNames().size());
        // The back arrow must drop the query and restore the full count, not just hide the search
        // bar.
        host.click("custom_Search_Layout_Back_ImageView");
        host.settle(300);
        assertEquals(all, gridNames().size());
        host.click("action_search_app_menu_item");
        // Opening search again must show the custom toolbar, proving the back arrow left the
        // search menu usable.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.customToolbar_FrameLayout).getVisibility());
    }

    @Test
    public void aDefaultWorkspaceSavedInTheSettingsReachesTheDashboard() {
        // The options screen is started directly with the extras it reads, rather than through a
        // menu, to reach the default-workspace setting.
        Intent options = new Intent(host.top(), DashboardOptionsActivity.class).putExtra("LOAD_SCREEN", 105);
        host.top().startActivity(options.putExtra("FROM_COMPONENTS", true));
        assertTrue(host.settleUntil(DashboardOptionsActivity.class, 3000));
        host.click(host.top().getString(R.string.creatordashboard_settings_label_defaultworkspace));
        assertTrue(host.settleUntil(SettingsActivity.class, 3000));
        assertTrue(host.waitFor("harborcoop", 5000));
        host.click("harborcoop");
        // Done saves the chosen workspace and returns to the options screen; backing out then
        // reloads the dashboard from the saved default.
        host.click("doneActionLayout");
        assertTrue(host.settleUntil(DashboardOptionsActivity.class, 5000));
        host.top().onBackPressed();
        assertTrue(host.settleUntil(ZohoCreatorDashBoardActivity.class, 3000));
        host.settle(2000);
        // Only that workspace's two applications remain, and its name becomes the action bar
        // title.
        assertEquals(new java.util.HashSet<>(Arrays.asList("Stock Room", "Supplier Orders")), new java.util.HashSet<>(gridNames()));
        assertEquals("harborcoop", ((TextView) host.top().findViewById(R.id.actionBarTitle)).getText().toString());
    }

    @Test
    public void filterScreenAndWorkspaceSwitcherNarrowTheGrid() {
        host.click("action_application_filter_item");
        host.settle(500);
        assertTrue(host.top() instanceof DashboardOptionsActivity);
        // Shared with me closes the filter screen and leaves only the one shared application in
        // the grid.
        host.click("Shared with me");
        host.settle(1000);
        assertTrue(host.top() instanceof ZohoCreatorDashBoardActivity);
        assertEquals(Arrays.asList("Stock Room"), gridNames());

        // The title layout opens the workspace switcher; picking a workspace replaces the grid
        // with that workspace's applications, in this order, and sets the title.
        host.click("customToolbarTitleLayout");
        host.settle(500);
        host.click("tealstudio");
        host.settle(2000);
        assertEquals(Arrays.asList("Client Contacts", "Project Board"), gridNames());
        assertEquals("tealstudio", ((TextView) host.top().findViewById(R.id.actionBarTitle)).getText().toString());
    }

    @Test
    public void workspaceFilterShowsOneWorkspaceAndIsKept() {
        List<String> all = gridNames();
        host.click("action_application_filter_item");
        host.settle(500);
        assertTrue(host.waitFor(host.top().getString(R.string.creatordashboard_label_workspaces), 1000));
        host.click("harborcoop");
        host.settle(1000);
        assertEquals(Arrays.asList("Stock Room", "Supplier Orders"), gridNames());

        // Leaving and relaunching checks that the workspace filter is kept: the grid returns with
        // the same two applications without being chosen again.
        host.top().onBackPressed();
        host.settle(500);
        host.launch();
        assertTrue(host.settleUntil(ZohoCreatorDashBoardActivity.class, 10000));
        assertEquals(Arrays.asList("Stock Room", "Supplier Orders"), gridNames());
        host.click("action_application_filter_item");
        host.settle(500);
        // All my applications clears the workspace filter, so the full set from before the test
        // must come back.
        host.click(host.top().getString(R.string.creatordashboard_label_allmyapplications));
        host.settle(1000);
        assertEquals(new java.util.HashSet<>(all), new java.util.HashSet<>(gridNames()));
    }

    @Test
    public void backgroundRefreshOfACachedListRunsOnce() {
        // Builds a second dashboard beside the one from sign-in; after the 4000 ms settle its
        // initial refresh must be done, no background refresh may still be running, and its loader
        // must be hidden.
        Activity second = Robolectric.buildActivity(ZohoCreatorDashBoardActivity.class).setup().get();
        host.settle(4000);
        CreatorDashboardFragment fragment = (CreatorDashboardFragment) ((ZohoCreatorDashBoardActivity) second)
                .getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment_container);
        assertTrue(fragment.viewModel.isInitialAppListRefreshed());
        assertFalse(CreatorDashboardFragment.Companion.isBackgroundAppRefreshRunning());
        assertEquals(View.GONE, second.findViewById(R.id.appRefreshLoader).getVisibility());
    }
}
