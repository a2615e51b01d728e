/*
 * Runs two file-download paths against a server shared by both tests, each starting from a fresh
 * StartRunner.Host sign-in. In the first, the sheet loader is launched directly with a URL, a file
 * name and a cache folder. In the second, a record's file field is tapped in its details screen.
 * Both tests check that a non-empty copy is on disk and that the started intent wraps an
 * ACTION_VIEW intent of type text/plain whose URI ends with the file's path.
 */
package com.calvodex.appcreator;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.utils.URLPair;
import com.zoho.creator.ui.base.SheetLoaderActivity;
import com.zoho.creator.ui.report.base.DetailViewListActivity;
import com.zoho.creator.ui.report.base.ReportActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A report's file value is downloaded into the cache by the sheet loader (as
 * FilePreviewUtil starts it) and handed to a viewer; a record's file value, tapped in its
 * details, downloads into the app's storage and then opens in the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFileTest {

    /**
     * One instance for the whole class, so anything its store holds carries from one test to the
     * next.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(0, StubServer.defaultDataDir()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** FileProvider keeps the folders of the first test's app in a static cache; each test has its own. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // The field is private and static: setAccessible must come before get, and get takes null
        // because there is no instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void reportFileDownloadsAndOpensInViewer() throws Exception {
        StartRunner.Host host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
        String url = server.getBaseUrl() + "/api/v2/miraholt/field_inspections/report/All_Inspections/3400000000001/Photo/downloadfile?filepath=/site-notes.txt";
        File cacheDir = host.top().getCacheDir();
        // The extras give the loader the URL wrapped in a URLPair with no further parts, the name
        // to save under and the folder to save into.
        Intent intent = new Intent(host.top(), SheetLoaderActivity.class)
                .putExtra("FD_URL", new URLPair(url, null, null, null))
                .putExtra("FD_FILENAME", "site-notes.txt")
                .putExtra("FD_CACHE_DIR_PATH", cacheDir.getAbsolutePath());
        SheetLoaderActivity loader = Robolectric.buildActivity(SheetLoaderActivity.class, intent).setup().get();
        // Idling the main looper for two seconds of emulated time runs posted main-thread work;
        // the real-time poll below covers work finishing on other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent started = null;
        // Polls every 50 ms for up to ten real seconds until the loader has started an activity;
        // still null after that fails the assertNotNull.
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            started = shadowOf(loader).getNextStartedActivity();
        }
        assertNotNull(started);
        // The started intent carries the view intent under EXTRA_INTENT, as a chooser does, so the
        // checks look inside it.
        Intent view = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().toString().endsWith("/site-notes.txt"));
        // The copy lands in the folder given as FD_CACHE_DIR_PATH under the FD_FILENAME name.
        assertTrue(new File(cacheDir, "site-notes.txt").length() > 0);
        assertTrue(loader.isFinishing());
    }

    @Test
    public void recordFileValueDownloadsFromItsDetailsAndOpensInPreview() throws Exception {
        StartRunner.Host host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
        assertTrue(host.openApp("Site Audits"));
        waitFor(host, "Audit Checklists");
        host.click("Audit Checklists");
        assertTrue(host.settleUntil(ReportActivity.class, 10000));
        waitFor(host, "Area: Loading Dock");
        ListView records = host.top().findViewById(R.id.listview);
        records.performItemClick(records.getChildAt(0), 0, 0);
        assertTrue(host.settleUntil(DetailViewListActivity.class, 5000));
        // The ID comes from the server's store so the expected path matches the opened record;
        // this relies on row 0 on screen being the store's first record.
        String id = server.getStore().records("miraholt/site_audits/Audit_Checklist").get(0).getString("ID");
        // The path is built from the external files folder, then report, record ID, field and file
        // name; with ID 7 it ends in Audit_Checklists/7/Checklist/dock-checklist.txt.
        File file = new File(host.top().getExternalFilesDir(null), "miraholt/site_audits/Audit_Checklists/" + id + "/Checklist/dock-checklist.txt");
        // Removing any earlier copy lets the details screen offer the download, which the test
        // expects to see before tapping it.
        file.delete();
        waitFor(host, "dock-checklist.txt");
        host.click("Tap to download");
        waitFor(host, "Open file");
        assertTrue(file.length() > 0);

        host.click("Open file");
        // peek leaves the intent queued; the view intent sits inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(host.top()).peekNextStartedActivity();
        assertNotNull(chooser);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().toString().endsWith("/Checklist/dock-checklist.txt"));
    }

    /**
     * The failure message carries the whole screen dump, so a missing text shows what was on
     * screen instead.
     */
    private static void waitFor(StartRunner.Host host, String text) {
        assertTrue(text + " in\n" + host.screen(), host.waitFor(text, 15000));
    }
}
