package com.calvodex.appcreator;

import android.content.Intent;
import android.os.Looper;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.utils.URLPair;
import com.zoho.creator.ui.base.SheetLoaderActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: a report's file value is downloaded into the cache by the sheet loader (as
 * FilePreviewUtil starts it) and handed to a viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFileTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(0, StubServer.defaultDataDir()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void reportFileDownloadsAndOpensInViewer() throws Exception {
        StartRunner.Host host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
        String url = server.getBaseUrl() + "/api/v2/miraholt/field_inspections/report/All_Inspections/3400000000001/Photo/downloadfile?filepath=/site-notes.txt";
        File cacheDir = host.top().getCacheDir();
        Intent intent = new Intent(host.top(), SheetLoaderActivity.class)
                .putExtra("FD_URL", new URLPair(url, null, null, null))
                .putExtra("FD_FILENAME", "site-notes.txt")
                .putExtra("FD_CACHE_DIR_PATH", cacheDir.getAbsolutePath());
        SheetLoaderActivity loader = Robolectric.buildActivity(SheetLoaderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            started = shadowOf(loader).getNextStartedActivity();
        }
        assertNotNull(started);
        Intent view = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().toString().endsWith("/site-notes.txt"));
        assertTrue(new File(cacheDir, "site-notes.txt").length() > 0);
        assertTrue(loader.isFinishing());
    }
}
