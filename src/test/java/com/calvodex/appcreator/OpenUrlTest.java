/*
 * Signs in to one test server shared by the whole class, and opens Field Inspections through
 * StartRunner.Host. It then passes two links to OpenUrlUtil.openUrl from the top activity: an
 * outside address and an application path. The test reads the intents that Robolectric records,
 * and the screen that the second link leads to. A second test needs no sign-in: it fixes the
 * default creator domain and a current application, and checks what DefaultOpenUrlParser makes of
 * in-app, other-app and outside links.
 */
package com.calvodex.appcreator;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCEnvironment;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.DefaultOpenUrlParser;
import com.zoho.creator.ui.base.OpenUrlUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A link that a component hands on (OpenUrlUtil.openUrl) opens an application of the
 * server in the app and an outside address in the browser; the parser reads in-app links of the
 * open application, links of another application and outside addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenUrlTest {

    /**
     * Static, so both tests talk to the same server, which is started once before them and stopped
     * once after them.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // start() returns the server, so the started instance is the one kept for getBaseUrl and
        // stop.
        server = new StubServer(0, StubServer.defaultDataDir()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void open(AppCompatActivity activity, String url) {
        // Every call passes window type "New window" and an empty list, with the other arguments
        // fixed at null, -1 or false, so only the URL differs between calls.
        OpenUrlUtil.INSTANCE.openUrl(activity, null, new ZCOpenUrl(url, "New window", ""), Collections.emptyList(),
                -1, null, false, null, false, false);
    }

    @Test
    public void linksOpenAnotherApplicationInTheAppAndOutsideAddressesInTheBrowser() {
        StartRunner.Host host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
        assertTrue(host.openApp("Field Inspections"));
        AppCompatActivity activity = (AppCompatActivity) host.top();

        open(activity, "https://example.org/guide?step=2");
        // getNextStartedActivity removes the intent from the queue, so the check after the next
        // open sees only that open's intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/guide?step=2"), browser.getData());

        // Owner and application link name form the two path segments; a path of one segment would
        // name no application.
        open(activity, "/miraholt/reading_list");
        // peek leaves the intent queued, so the activity can still come up while the host settles
        // afterwards.
        Intent app = shadowOf(activity).peekNextStartedActivity();
        assertEquals(ApplicationDashboardActivityKt.class.getName(), app.getComponent().getClassName());
        assertTrue(app.getBooleanExtra("FROM_OPENURL", false));
        // The application passed along carries the link name taken from the path's second segment.
        assertEquals("reading_list", ((ZCApplication) app.getParcelableExtra("ZCAPPLICATION")).getAppLinkName());
        // The host is given up to 3000 ms to start the dashboard and load the application's
        // sections.
        host.settle(3000);
        assertTrue(host.top() != activity && host.top() instanceof ApplicationDashboardActivityKt);
        // The screen text is the failure message, so a missing "Books" prints what was shown
        // instead.
        assertTrue(host.screen(), host.screen().contains("Books"));
    }

    @Test
    public void parserReadsInAppOtherAppAndOutsideLinks() {
        ZOHOCreator.INSTANCE.setDefaultCreatorDomain("127.0.0.1:8080");
        // Links without an owner or application resolve against this one: owner miraholt, link
        // name field_inspections.
        ZCApplication current = new ZCApplication("miraholt", "Field Inspections", "field_inspections", false, null);
        DefaultOpenUrlParser parser = new DefaultOpenUrlParser();

        // A bare hash link stays in the current application, and the &amp; in its query comes back
        // as a plain &.
        OpenUrlUtil.OpenUrlInfo form = (OpenUrlUtil.OpenUrlInfo) parser.parse("#Form:New_Inspection?Site=North&amp;Level=2", "Same window", current);
        assertEquals("field_inspections", form.getAppLinkName());
        assertEquals(ZCComponentType.FORM, form.getComponentType());
        assertEquals("New_Inspection", form.getComponentLinkName());
        assertEquals("Site=North&Level=2", form.getQueryString());

        // The environment segment selects DEVELOPMENT, and zc_LoadIn=dialog turns the passed "Same
        // window" into "Popup window".
        OpenUrlUtil.OpenUrlInfo page = (OpenUrlUtil.OpenUrlInfo) parser.parse(
                "https://127.0.0.1:8080/miraholt/environment/development/reading_list/#Page:Reading_Goals?zc_LoadIn=dialog", "Same window", current);
        assertEquals("reading_list", page.getAppLinkName());
        assertEquals(ZCEnvironment.DEVELOPMENT, page.getEnvironment());
        assertEquals(ZCComponentType.ZML_PAGE, page.getComponentType());
        assertEquals("Popup window", page.getWindowType());

        // The segment after the application picks the action, and the next segment names the
        // report, All_Books.
        OpenUrlUtil.OpenUrlInfo summary = (OpenUrlUtil.OpenUrlInfo) parser.parse(
                "https://127.0.0.1:8080/miraholt/reading_list/record-summary/All_Books/ID=5", "", current);
        assertEquals(OpenUrlUtil.ComponentAction.RECORD_SUMMARY, summary.getComponentAction());
        assertEquals("All_Books", summary.getComponentLinkName());

        // A path of one segment names no application; another host is outside the app.
        assertTrue(parser.parse("https://127.0.0.1:8080/miraholt", "", current) instanceof OpenUrlUtil.UnHandledUrl);
        assertTrue(parser.parse("https://example.org/miraholt/reading_list/#Form:Add_Book", "", current) instanceof OpenUrlUtil.UnHandledUrl);
    }
}
