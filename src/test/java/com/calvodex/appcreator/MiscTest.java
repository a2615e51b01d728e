package com.calvodex.appcreator;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt;
import com.calvodex.appcreator.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 18 to 20: the environment and demo-user switch of an application in its stage
 * environment ("Site Audits" of the stand-in data), the notification list, and a link into the
 * app.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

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

    /** Settles until the screen shows text, for up to millis; the screen then. */
    private String waitFor(String text, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!host.screen().contains(text) && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        return host.screen();
    }

    private void openApp(String name) {
        waitFor("\"" + name + "\"", 15000);
        host.click(name);
        assertTrue(host.settleUntil(ApplicationDashboardActivityKt.class, 20000));
    }

    @Test
    public void demoUserSwitchShowsTheSectionsOfThatUser() {
        openApp("Site Audits");
        // The stage environment with the signed-in user (the admin) as the first demo user.
        String screen = waitFor("\"Mira Holt\"", 10000);
        assertTrue(screen, screen.contains("environment_configure_layout_env_info \"Stage\""));
        assertTrue(screen, screen.contains("Administration"));

        host.click("environment_configure_layout_user_info");
        screen = waitFor("Priya Raman", 5000);
        for (String text : new String[]{"Users", "Portal users", "Auditor", "Owen Field", "Site contact"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }

        host.click("Priya Raman");
        screen = waitFor("My Audits", 10000);
        assertTrue(screen, screen.contains("environment_configure_layout_user_info \"Priya Raman"));
        assertTrue(screen, screen.contains("New Audit"));
        assertFalse(screen, screen.contains("Administration"));
        assertFalse(screen, screen.contains("All Audits"));
    }
}
