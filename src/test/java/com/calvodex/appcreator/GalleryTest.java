/*
 * Drives the signed-in app against a stub server that is started once for the class and stopped
 * after its tests. The single test goes from the dashboard's create item to
 * DashboardOptionsActivity and taps a gallery entry. It then checks for the install messages and
 * searches the grid's adapter for the new application.
 */
package com.calvodex.appcreator;

import android.widget.GridView;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.model.ZCApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Installing a gallery application from the dashboard's add item: the gallery lists the server's
 * applications, the picked one is installed with the set-up message showing, and once its
 * installation task ends it is in the grid as an application of the user's.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(0, StubServer.defaultDataDir()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void pickedGalleryApplicationIsInstalledIntoTheGrid() {
        StartRunner.Host host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
        host.click("action_create_app_menu_item");
        assertTrue(host.settleUntil(DashboardOptionsActivity.class, 3000));
        // Waiting for a gallery entry makes sure the list has loaded from the server before the
        // tap.
        assertTrue(host.waitFor("\"Visitor Log\"", 5000));

        host.click("Expense Tracker");
        assertTrue(host.waitFor(host.top().getString(R.string.creatordashboard_galleryinstall_message_settingupapplication), 2000));
        // By this point the gallery screen has given way to the dashboard, which shows the install
        // progress.
        assertTrue(host.top() instanceof ZohoCreatorDashBoardActivity);
        assertTrue(host.waitFor(host.top().getString(R.string.creatordashboard_galleryinstall_message_installedsuccessfully), 10000));
        GridView grid = host.top().findViewById(R.id.gridView1);
        ZCApplication installed = null;
        // The scan keeps the last item whose link name matches; if none matches, installed stays
        // null and the next assertion throws NullPointerException.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ZCApplication app = (ZCApplication) grid.getAdapter().getItem(i);
            if ("expense_tracker".equals(app.getAppLinkName())) installed = app;
        }
        assertEquals("Expense Tracker", installed.getAppName());
        // A null task id marks the installation task as ended.
        assertNull(installed.getInstallationTaskId());
        assertEquals("miraholt", installed.getAppOwner());
    }
}
