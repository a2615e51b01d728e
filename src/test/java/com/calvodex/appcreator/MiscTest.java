package com.calvodex.appcreator;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.zoho.creator.framework.utils.ZOHOCreator;

import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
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
        host.waitFor(text, millis);
        return host.screen();
    }

    @Test
    public void demoUserSwitchShowsTheSectionsOfThatUser() {
        assertTrue(host.openApp("Site Audits"));
        // The stage environment with the signed-in user (the admin) as the first demo user.
        String screen = waitFor("\"Mira Holt\"", 10000);
        assertTrue(screen, screen.contains("environment_configure_layout_env_info \"Stage\""));
        assertTrue(screen, screen.contains("Administration"));

        host.click("environment_configure_layout_user_info");
        screen = waitFor("Priya Raman", 5000);
        for (String text : new String[]{"Users", "Portal users", "Auditor", "Owen Field", "Site contact"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }
        // The sheet is made again after a rotation.
        host.top().recreate();
        host.settle(1000);
        screen = waitFor("Priya Raman", 5000);
        assertTrue(screen, screen.contains("Owen Field"));

        host.click("Priya Raman");
        screen = waitFor("My Audits", 10000);
        assertTrue(screen, screen.contains("environment_configure_layout_user_info \"Priya Raman"));
        assertTrue(screen, screen.contains("New Audit"));
        assertFalse(screen, screen.contains("Administration"));
        assertFalse(screen, screen.contains("All Audits"));
    }

    /**
     * The drawer's notification icon opens the log: three entries under the earlier section,
     * each with its date in the device's language (French here), the stage application's marked
     * "Stage"; while it shows, the app's posted notification is cleared.
     */
    @Test
    public void notificationListShowsTheLogWithDatesInTheDeviceLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(666, new Notification.Builder(app, "push").setContentTitle("Inspection due").build());
        assertTrue(host.openApp("Field Inspections"));
        Locale before = Locale.getDefault();
        // Opening the application switched to its language; the device's is French.
        Locale.setDefault(Locale.FRANCE);
        try {
            host.top().findViewById(R.id.drawerNotificationListIcon).performClick();
            assertTrue(host.settleUntil(DashboardOptionsActivity.class, 5000));
            String screen = waitFor("Reading goal reached", 10000);
            ListView list = host.top().findViewById(R.id.notification_listview);
            assertEquals(4, list.getAdapter().getCount());
            for (int row = 1; row < 4; row++) {
                String date = ((android.widget.TextView) list.getChildAt(row).findViewById(R.id.textViewNotificationTimeStamp)).getText().toString();
                assertTrue(screen, date.contains(":"));
            }
            assertTrue(screen, screen.contains("06 oct. at "));
            assertTrue(screen, screen.contains("textViewNotificationEnvironment \"Stage\""));

            // The host creates the bound service, as the system does.
            assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
            Robolectric.buildService(KillNotificationsService.class).create();
            assertNull(shadowOf(manager).getNotification(666));
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Starts the app with a link, as the system does: the link resolves to the deep-link entry
     * (enabled by the splash), whose splash opens the link. The screen it starts next, or null.
     */
    private Intent startWithLink(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(SplashScreenForOnPremise.class.getName(), target.activityInfo.targetActivity);
        view.setClassName(app, target.activityInfo.name);
        SplashScreenForOnPremise splash = Robolectric.buildActivity(SplashScreenForOnPremise.class, view).setup().get();
        String error = app.getString(R.string.commonerror_message_unabletoopenthespecifiedscreen);
        Intent started = null;
        for (long end = System.currentTimeMillis() + 15000; started == null && !host.screen().contains(error)
                && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
            started = shadowOf(splash).getNextStartedActivity();
        }
        return started;
    }

    /**
     * A link to a form of the signed-in server opens that form's screen once the application's
     * sections are loaded, with the link's extras; a link to a component that the application
     * lacks shows that the screen cannot be opened.
     */
    @Test
    public void linkToAFormOpensTheFormAfterSignIn() {
        assertNull(startWithLink(server.getBaseUrl() + "/miraholt/field_inspections/#Form:No_Such_Form"));
        String screen = host.screen();
        assertTrue(screen, screen.contains(host.top().getString(R.string.commonerror_message_unabletoopenthespecifiedscreen)));
        host.click(host.top().getString(R.string.ui_label_ok));
        ShadowLooper.idleMainLooper();

        Intent started = startWithLink(server.getBaseUrl() + "/miraholt/field_inspections/#Form:New_Inspection?Site=North%20Yard");
        assertNotNull(started);
        assertEquals("com.zoho.creator.ui.form.FormActivity", started.getComponent().getClassName());
        assertEquals("New_Inspection", started.getStringExtra("DEEPLINKING_COMPONENT_LINK_NAME"));
        assertEquals("Site=North%20Yard", started.getStringExtra("DEEPLINKING_QUERY_STRING"));
        assertTrue(started.getBooleanExtra("DEEPLINKING_LOAD_SCREEN_SEPERATELY", false));
        assertNotNull(started.getParcelableExtra("ZOHOUSER"));
        assertEquals("New_Inspection", ZOHOCreator.INSTANCE.getCurrentComponent().getComponentLinkName());
    }
}
