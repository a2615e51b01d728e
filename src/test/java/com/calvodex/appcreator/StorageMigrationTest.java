/*
 * Seeds the app's old audio folder under shared external storage with two files, starts the
 * migration and polls until the digit-prefixed file shows up under the app's external files
 * directory. It then checks that the move took that file out of the old folder and left the other
 * one in place.
 */
package com.calvodex.appcreator;

import android.content.Context;
import android.os.Environment;

import com.zoho.creator.ui.base.StorageMigration;
import com.zoho.creator.ui.base.ZCBaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Storage: the scoped-storage migration moves the app's downloads (names with a numeric
 * prefix) from its folders in shared storage into its own external files, and leaves other files.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageMigrationTest {

    @Test
    public void downloadsWithANumericPrefixMoveOthersStay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The old folder path is built from the app's own label, so it follows whatever label the
        // manifest resolves to.
        String appName = context.getString(context.getApplicationInfo().labelRes);
        File oldAudio = new File(Environment.getExternalStorageDirectory(), appName + "/" + appName + " Audio");
        assertTrue(oldAudio.mkdirs());
        assertTrue(new File(oldAudio, "1700000000_memo.m4a").createNewFile());
        assertTrue(new File(oldAudio, "memo_1.m4a").createNewFile());

        StorageMigration.INSTANCE.runScopedStorageMigrationAsync(context);
        File moved = new File(context.getExternalFilesDir(null), ZCBaseUtil.getAudioFileDownloadLocation(context) + "1700000000_memo.m4a");
        // The migration finishes off the test thread. The loop idles the main looper every 20 ms
        // so posted work can run, and gives up after 5 s, leaving the assertions to report a
        // failure.
        long end = System.currentTimeMillis() + 5000;
        while (!moved.exists() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(moved.exists());
        assertTrue(new File(oldAudio, "memo_1.m4a").exists());
        assertFalse(new File(oldAudio, "1700000000_memo.m4a").exists());
    }
}
