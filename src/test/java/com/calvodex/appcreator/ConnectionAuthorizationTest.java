/*
 * Tests authorizing a connection from the Reading List application's connections sheet in two
 * ways. In one, a user name the server rejects must bring up the server's message. In the other,
 * the service's sign-in screen and its Allow callback must complete the authorization. A server
 * started once for the class is shared, and each test signs in afresh. authorize is the common
 * entry: it opens the app, the connections menu item and the Authorize control of one row, and the
 * callback test then reads the server's store to check what was sent.
 */
package com.calvodex.appcreator;

import android.view.View;
import android.widget.TextView;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.ui.base.connection.OAuthServiceConnectionAuthorizationActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The answers of a new authorization: the service's sign-in (OAuth screen) that calls
 * back, and the server's refusal. Its own stand-in, so that Book Shop starts unauthorized.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionAuthorizationTest {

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

    private String string(int id) {
        return host.top().getString(id);
    }

    /** Opens Reading List's connections and clicks Authorize on the row of that service. */
    private void authorize(String service) {
        assertTrue(host.openApp("Reading List"));
        shadowOf(host.top()).clickMenuItem(R.id.sectionlist_connections);
        assertTrue(host.screen(), host.waitFor(service, 10000));
        // find returns the view holding the service's name; climbing parents until the one whose
        // parent is connection_list_container yields the whole row, so the Authorize control found
        // next belongs to this service and not to another row.
        View row = host.find(service);
        while (((View) row.getParent()).getId() != R.id.connection_list_container) row = (View) row.getParent();
        row.findViewById(R.id.auth_status_textview).performClick();
    }

    /** The server refuses a blank user name that the form lets through: its message shows. */
    @Test
    public void showsTheServersMessageWhenItRefusesTheParameters() {
        authorize("Library Catalog");
        assertTrue(host.screen(), host.waitFor("User name", 10000));
        // The parameter form opens in its own window, so the last root is taken as the topmost and
        // its fields are looked up there by tag.
        List<View> roots = host.roots();
        // The user name is only spaces, which the form lets through, so the request reaches the
        // server and the wait below looks for the server's own refusal text.
        View sheet = roots.get(roots.size() - 1);
        ((TextView) sheet.findViewWithTag("username").findViewById(R.id.fieldValueEditText)).setText("   ");
        ((TextView) sheet.findViewWithTag("password").findViewById(R.id.fieldValueEditText)).setText("s3cret!");
        host.click(string(R.string.ui_label_authorize));
        assertTrue(host.screen(), host.waitFor("\"Enter a value for User name\"", 10000));
    }

    /** A new account signs in on the service's page; its callback completes the authorization. */
    @Test
    public void authorizesANewAccountByTheSignInCallback() throws Exception {
        authorize("Book Shop");
        assertTrue(host.screen(), host.waitFor(string(R.string.connections_label_linknewaccount), 10000));
        host.click(string(R.string.connections_label_linknewaccount));
        assertTrue(host.screen(), host.waitFor("#connection_formfragment_container", 10000));
        host.click(string(R.string.ui_label_authorize));
        // The Authorize click must hand over to the service's sign-in activity, whose page is then
        // awaited before Allow is clicked.
        assertTrue(host.screen(), host.settleUntil(OAuthServiceConnectionAuthorizationActivity.class, 10000));
        assertTrue(host.screen(), host.waitFor("\"Sign in to the service\"", 10000));
        host.click("Allow");
        assertTrue(host.screen(), host.waitFor(string(R.string.connection_form_label_Authorized_Successfully), 10000));
        // Advances the main looper by a second so the delayed close after the success tick runs;
        // without it the connected status would not reach the list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(host.screen(), host.waitFor(string(R.string.connections_status_connected), 10000));
        // The last record stored for the application's connections is the one this authorization
        // wrote; its data.zc_callback holds the code the sign-in callback returned.
        List<JSONObject> stored = server.getStore().records("miraholt/reading_list/connections");
        JSONObject callback = stored.get(stored.size() - 1).getJSONObject("data").getJSONObject("zc_callback");
        assertEquals("stand-in-code", callback.getString("code"));
    }
}
