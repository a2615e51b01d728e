package com.calvodex.appcreator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseDelegate;
import com.zoho.creator.ui.base.interfaces.UIProjectHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A server URL that leads to a customer portal (the stand-in's /portal) signs the user in
 * through the portal's sign-in page, stores the portal's token, and opens the portal's
 * application; the next start finds the stored token; signing out revokes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalSignInTest {

    private static final String PORTAL_ID = "5100000000001";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, StubServer.defaultDataDir()).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The portal's stored access token, from the sign-in library's database, or null. */
    private static String storedToken() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("iam-internal-client-portal-oauthlib.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("SELECT token FROM IAMOAuthTokens WHERE portalId = ?", new String[]{PORTAL_ID})) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    private static void assertPortalApplicationShows(StartRunner.Host host) {
        boolean reached = host.settleUntil(ApplicationDashboardActivityKt.class, 20000);
        if (!reached) System.out.println(host.top() + "\n" + host.screen());
        assertTrue(reached);
        host.settle(1500);
        assertEquals("Field Inspections", ((TextView) host.top().findViewById(R.id.drawerTitleTextview)).getText().toString());
        // The drawer's list: two sections with their three components.
        assertEquals(5, ((RecyclerView) host.top().findViewById(R.id.lstViewStratScreenHamburger)).getAdapter().getItemCount());
        // The first section's first component, the form, opens in the content area.
        assertEquals("New Inspection", ((TextView) host.top().findViewById(R.id.actionBarTitle)).getText().toString());
    }

    @Test
    public void portalSignInOpensThePortalsApplicationAndSignOutRevokesTheToken() throws Exception {
        StartRunner.Host host = new StartRunner.Host();
        host.launch();
        host.type("splash_onPremise_Input_EditText", server.getBaseUrl() + "/portal");
        host.click("splash_onPremise_Proceed_Btn");
        assertPortalApplicationShows(host);
        assertEquals(Long.parseLong(PORTAL_ID), ZOHOCreator.INSTANCE.getPortalID());
        String token = storedToken();
        assertNotNull(server.getAccounts().userOfAuthorizationHeader("Zoho-oauthtoken " + token));

        // The next start (a new process: the sign-in library starts empty and the Application
        // starts again) finds the stored token: no server URL, no sign-in page.
        host = new StartRunner.Host();
        RuntimeEnvironment.getApplication().onCreate();
        host.launch();
        assertPortalApplicationShows(host);
        assertEquals(1, server.getAccounts().liveRefreshTokenCount());

        ZCBaseDelegate.getHelper(UIProjectHelper.class).signOut(host.top(), true);
        assertTrue(host.settleUntil(SplashScreenForOnPremise.class, 10000));
        assertEquals(0, server.getAccounts().liveRefreshTokenCount());
        assertNull(storedToken());
    }
}
