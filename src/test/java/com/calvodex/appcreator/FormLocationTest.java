/*
 * Exercises a geofenced form under Robolectric. Before each sign-in the setup grants location
 * permissions and enables location and GPS on the shadow LocationManager. openFormAt injects one
 * GPS fix, opens Site Check In and waits for the "Fetching your location" message. It then
 * advances the main looper by a chosen time so the location request can finish or run out. row
 * finds a field row only while the fields container is shown, so a null row means the form's
 * fields did not load. One test submits from inside the fence and checks the stored address parts;
 * the other checks the outside-fence message and the refusal of a mock location.
 */
package com.calvodex.appcreator;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.ui.form.FormActivity;
import com.zoho.creator.ui.form.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A location-gated form: Site Check In of Site Audits has a geofence (250 m around the
 * audit site); it loads only from a location within it. Its address field is sent part by part.
 */
@RunWith(RobolectricTestRunner.class)
public class FormLocationTest {

    private static StubServer server;
    private StartRunner.Host host;
    /**
     * Shadow of the system LocationManager, set up in openApp and used by openFormAt to feed
     * fixes.
     */
    private ShadowLocationManager locations;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(0, StubServer.defaultDataDir()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before sign-in, so no permission prompt stands in the way of the form's location
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
        assertTrue(host.openApp("Site Audits"));
    }

    /** Puts the device at the place, opens the form and gives its location request the time it takes. */
    private void openFormAt(double latitude, double longitude, boolean mock, long waitMillis) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 10 m accuracy and current wall-clock and elapsed-realtime stamps make the fix precise
        // and fresh; setMock marks whether it comes from a mock provider.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        // Simulated before the form opens, so the fix is already in place when the form asks for a
        // location.
        locations.simulateLocation(location);
        host.click("Site Check In");
        assertTrue(host.settleUntil(FormActivity.class, 10000));
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s of real time for the fetching message, so the looper is advanced only
        // after the request has started.
        while (!host.screen().contains("Fetching your location") && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        // Moves the main looper's clock forward by waitMillis without real waiting. The tests use
        // 500 ms when a fix is expected and 16 s to let the request run out outside the fence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMillis));
        host.settle(300);
    }

    private View row(String fieldName) {
        View fields = host.top().findViewById(R.id.form_fields_container);
        // Null when the container is missing or hidden, as happens while a fence or mock-location
        // message replaces the form.
        return fields == null || !fields.isShown() ? null : fields.findViewWithTag(fieldName);
    }

    @Test
    public void withinItsGeofenceTheFormLoadsAndSendsItsAddressByParts() throws Exception {
        openFormAt(41.8781, -87.6362, false, 500);
        // Passing the screen text as the message shows what was on screen if the Auditor row is
        // missing.
        assertNotNull(host.screen(), row("Auditor"));
        // The address field shows a box per part it has; its hidden part (country) shows none.
        View address = row("Site_Address");
        // A hidden part keeps its box GONE, so it must not be filled below.
        assertEquals(View.GONE, address.findViewById(R.id.linLayoutCountry).getVisibility());
        host.type("fieldValueEditTextAddressLine1", "233 S Wacker Dr");
        host.type("fieldValueEditTextCity", "Chicago");
        host.type("fieldValueEditTextPostalCode", "60606");
        String formKey = "miraholt/site_audits/Site_Check_In";
        // Counted first because the store is shared across the class's tests.
        int before = server.getStore().records(formKey).size();
        host.click("Submit");
        long end = System.currentTimeMillis() + 10000;
        // Polls every 200 ms, for up to 10 s, until the submitted record reaches the store.
        while (server.getStore().records(formKey).size() == before && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        List<JSONObject> records = server.getStore().records(formKey);
        assertEquals(before + 1, records.size());
        // The address is stored as a nested object keyed by part, not as one string.
        JSONObject parts = records.get(records.size() - 1).getJSONObject("Site_Address");
        assertEquals("233 S Wacker Dr", parts.getString("address_line_1"));
        assertEquals("Chicago", parts.getString("district_city"));
        assertEquals("60606", parts.getString("postal_code"));
    }

    @Test
    public void outsideTheGeofenceItsMessageShowsAndAMockLocationIsRefused() {
        // 2 km from the site: no fix is taken, and when the request ends the fence's message shows.
        openFormAt(41.8960, -87.6359, false, 16000);
        String screen = host.screen();
        assertTrue(screen, screen.contains("Check in is open only at the audit site."));
        assertNull(row("Auditor"));

        // A mock location, even at the site, is refused with the way to the settings.
        host.top().finish();
        // Finishing the form returns to the application dashboard before the second attempt.
        assertTrue(host.settleUntil(ApplicationDashboardActivityKt.class, 10000));
        openFormAt(41.8789, -87.6359, true, 500);
        screen = host.screen();
        assertTrue(screen, screen.contains("Disable mock locations to continue") && screen.contains("Go to settings"));
        assertNull(row("Auditor"));
        // A refused mock fix must not leave the fetching message on screen.
        assertFalse(screen, screen.contains("Fetching your location"));
    }
}
