/*
 * Signs in against a local StubServer, opens an application the server refuses, and checks that
 * the not-accessible screen shows the application's name and the admin wording on both error
 * lines, then that its close icon leads back to the dashboard. The server is started once for the
 * class and shared, while each test gets a new StartRunner.Host and a fresh sign-in before any
 * click.
 */
package com.calvodex.appcreator;

import android.widget.TextView;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app-not-accessible screen: opening an application whose sections the server answers with
 * code 4590 shows the screen with the application's name and the wording of its category;
 * closing it returns to the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNotAccessibleTest {

    /**
     * Created in startServer and stopped in stopServer, so it lives exactly as long as the class's
     * tests.
     */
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
    public void openingAnApplicationTheServerRefusesShowsTheNotAccessibleScreen() {
        host.click("Archived Budget");
        // settleUntil returns false if this activity is not on top within 10000 ms; only then is
        // the screen dump printed, to show where the flow stopped instead.
        boolean reached = host.settleUntil(ApplicationNotAccessibleErrorScreenActivity.class, 10000);
        if (!reached) System.out.println(host.top() + "\n" + host.screen());
        assertTrue(reached);

        TextView appName = host.top().findViewById(R.id.app_inaccessible_error_screen_app_name_text_view);
        assertEquals("Archived Budget", appName.getText().toString());
        // The user's own application (category 1): the admin wording.
        TextView errorLine1 = host.top().findViewById(R.id.app_inaccessible_error_screen_error_line_1_text_view);
        assertEquals(host.top().getString(R.string.app_not_accessible_error_screen_error_line_1_for_admin),
                errorLine1.getText().toString());
        TextView errorLine2 = host.top().findViewById(R.id.app_inaccessible_error_screen_error_line_2_text_view);
        assertEquals(host.top().getString(R.string.app_not_accessible_error_screen_error_line_2_for_admin),
                errorLine2.getText().toString());

        // Clicked by the id name of the close layout; the 500 ms settle lets the screen finish
        // before top() is checked.
        host.click("app_inaccessible_error_screen_close_icon_layout");
        host.settle(500);
        assertTrue(host.top() instanceof ZohoCreatorDashBoardActivity);
    }
}
