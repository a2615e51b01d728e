package com.calvodex.appcreator;

import android.view.View;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt;
import com.calvodex.appcreator.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: an application's connections from its section list's menu ("Reading List" of the
 * stand-in data references two), their components, and their authorization.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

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

    private boolean waitFor(String text, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!host.screen().contains(text) && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        return host.screen().contains(text);
    }

    /** Opens Reading List and its connections sheet from the menu. */
    private void openConnections() {
        if (!waitFor("\"Reading List\"", 15000)) {
            host.click("action_application_filter_item");
            host.settle(500);
            host.click(host.top().getString(R.string.creatordashboard_label_allmyapplications));
        }
        assertTrue(host.screen(), waitFor("\"Reading List\"", 15000));
        host.click("Reading List");
        assertTrue(host.settleUntil(ApplicationDashboardActivityKt.class, 20000));
        host.settle(1500);
        shadowOf(host.top()).clickMenuItem(R.id.sectionlist_connections);
        assertTrue(host.screen(), waitFor("Library Catalog", 10000));
    }

    @Test
    public void listsTheConnectionsAndARowsComponents() {
        openConnections();
        String screen = host.screen();
        assertTrue(screen, screen.contains("Book Shop"));
        assertTrue(screen, screen.contains(host.top().getString(R.string.connections_label_authorizeconnection)));

        host.click("Library Catalog");
        assertTrue(host.screen(), waitFor("Add Book, All Books", 10000));
    }
}
