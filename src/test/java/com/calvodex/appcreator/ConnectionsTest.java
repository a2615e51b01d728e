/*
 * Checks the Reading List application's connections sheet in three ways. It lists both connections
 * with an Authorize label, and a row shows its components. Authorizing with parameters stores the
 * typed user name and a password that differs from the typed one. Book Shop's Authorize can reuse
 * an existing authorization. A server is started once for the class, each test signs in afresh,
 * and openConnections is the shared entry. The results are read back from the server store's
 * connection records, where the last record is the one the test wrote.
 */
package com.calvodex.appcreator;

import android.view.View;

import com.calvodex.appcreator.run.StartRunner;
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
 * An application's connections from its section list's menu ("Reading List" of the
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

    /** Opens Reading List and its connections sheet from the menu. */
    private void openConnections() {
        assertTrue(host.openApp("Reading List"));
        shadowOf(host.top()).clickMenuItem(R.id.sectionlist_connections);
        // Waiting for the first connection's name makes sure the sheet has loaded before any row
        // is counted or clicked.
        assertTrue(host.screen(), host.waitFor("Library Catalog", 10000));
    }

    @Test
    public void listsTheConnectionsAndARowsComponents() {
        openConnections();
        String screen = host.screen();
        assertTrue(screen, screen.contains("Book Shop"));
        assertTrue(screen, screen.contains(host.top().getString(R.string.connections_label_authorizeconnection)));

        // The expected text puts the row's components on one comma-joined line.
        host.click("Library Catalog");
        assertTrue(host.screen(), host.waitFor("Add Book, All Books", 10000));
    }

    /** The field's value box in the topmost window that holds it. */
    private android.widget.TextView field(String fieldName) {
        java.util.List<View> roots = host.roots();
        // Scans from the last root backwards so a field in the newest window wins over one with
        // the same tag underneath; if no window holds it, the error carries the screen dump.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View layout = roots.get(i).findViewWithTag(fieldName);
            if (layout != null) return layout.findViewById(R.id.fieldValueEditText);
        }
        throw new AssertionError("no field " + fieldName + " in\n" + host.screen());
    }

    @Test
    public void authorizesWithItsParametersThePasswordEncrypted() throws Exception {
        openConnections();
        host.click(host.top().getString(R.string.connections_label_authorizeconnection));
        assertTrue(host.screen(), host.waitFor("User name", 10000));
        field("username").setText("miraholt");
        field("password").setText("s3cret!");
        host.click(host.top().getString(R.string.ui_label_authorize));
        // The loader shows its tick for 800 ms before the sheet closes.
        assertTrue(host.screen(), host.waitFor(host.top().getString(R.string.connection_form_label_Authorized_Successfully), 10000));
        // Idles the main looper past the tick's delay so the sheet closes and the list can show
        // the connected status.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(host.screen(), host.waitFor(host.top().getString(R.string.connections_status_connected), 10000));
        java.util.List<org.json.JSONObject> stored = server.getStore().records("miraholt/reading_list/connections");
        org.json.JSONObject data = stored.get(stored.size() - 1).getJSONObject("data");
        org.junit.Assert.assertEquals("miraholt", data.getString("username"));
        // The stored password must differ from the typed one while the server's password_plain
        // matches it, so together these two asserts show the password was sent encrypted.
        org.junit.Assert.assertNotEquals("s3cret!", data.getString("password"));
        org.junit.Assert.assertEquals("s3cret!", stored.get(stored.size() - 1).getString("password_plain"));
    }

    @Test
    public void reusesAnExistingAuthorization() throws Exception {
        openConnections();
        // Book Shop is the second row: its Authorize opens the user's authorizations to reuse.
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        // Searches only the topmost window and takes the last match, since every unauthorized row
        // carries the same label.
        host.roots().get(host.roots().size() - 1).findViewsWithText(rows,
                host.top().getString(R.string.connections_label_authorizeconnection), View.FIND_VIEWS_WITH_TEXT);
        rows.get(rows.size() - 1).performClick();
        assertTrue(host.screen(), host.waitFor("miraholt's Book Shop account", 10000));
        host.click("miraholt's Book Shop account");
        // The settles let the selection and then the reuse request finish before the store is
        // read; on failure the whole record list is the message.
        host.settle(500);
        host.click("reuse_button");
        host.settle(2000);
        java.util.List<org.json.JSONObject> stored = server.getStore().records("miraholt/reading_list/connections");
        org.junit.Assert.assertEquals(stored.toString(), "4100000000001", stored.get(stored.size() - 1).optString("reused"));
    }
}
