/*
 * Covers the New Audit form's image and video fields under Robolectric. The setup signs in, opens
 * the form and polls until the Photo row exists. Each pick first registers a fake gallery activity
 * for the pick intent. It then taps the field's row, chooses an option in the latest dialog
 * through pick, captures the started intent and answers it with a file written to the cache
 * directory. recordValue reads a field's ZCRecordValue from the FormFragment's loaded form. The
 * tests poll that value for a file value id and look the id up in the server's file store. The
 * video tests also cover removal, both after the upload and while compression is still pending,
 * checked through FormFragment.videoQueue.
 */
package com.calvodex.appcreator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.ui.form.FormActivity;
import com.zoho.creator.ui.form.FormFragment;
import com.zoho.creator.ui.base.ValueAndIconPair;
import com.zoho.creator.ui.form.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Media fields: the image field of a form (New Audit of Site Audits) takes a picture
 * picked from the gallery, shows it in its row, keeps it as the field's file and uploads it.
 */
@RunWith(RobolectricTestRunner.class)
public class FormMediaTest {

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
    public void openForm() {
        host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
        assertTrue(host.openApp("Site Audits"));
        host.click("New Audit");
        assertTrue(host.settleUntil(FormActivity.class, 10000));
        long end = System.currentTimeMillis() + 15000;
        // Polls up to 15 s because the fields load after the activity is already on top.
        while (row("Photo") == null && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        assertNotNull(row("Photo"));
    }

    private View row(String fieldName) {
        View fields = host.top().findViewById(R.id.form_fields_container);
        // Rows are found by tag, which holds the field's name.
        return fields == null ? null : fields.findViewWithTag(fieldName);
    }

    /** Taps the option with this label in the latest option dialog. */
    private void pick(String label) {
        // Option dialogs share the alertDialogListview id; the option is matched by its label
        // value, not by position.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.alertDialogListview);
        for (int i = 0; i < list.getCount(); i++) {
            if (((ValueAndIconPair) list.getItemAtPosition(i)).getValue().equals(label)) {
                // A row view made by the adapter is passed as the clicked view. If no label
                // matches, an AssertionError names the missing option.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                host.settle(300);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    private ZCRecordValue recordValue(String fieldName) {
        // Scans every fragment of the form activity; only a FormFragment holds the loaded form,
        // and the first field with a matching name wins. Returns null when none matches.
        for (Fragment fragment : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FormFragment) {
                for (ZCField field : ((FormFragment) fragment).getLoadedForm().getFields()) {
                    if (field.getFieldName().equals(fieldName)) return field.getRecordValue();
                }
            }
        }
        return null;
    }

    @Test
    public void photoPickedFromTheGalleryShowsInItsRowAndBecomesTheFieldsFile() throws Exception {
        Activity form = host.top();
        // A gallery app on the device answers the pick.
        ResolveInfo gallery = new ResolveInfo();
        // Registers an activity that resolves the image pick intent, so the app's pick can start
        // and be captured by getNextStartedActivityForResult.
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);

        row("Photo").findViewById(R.id.fieldValueBeforeSelect).performClick();
        host.settle(300);
        pick("Upload photo");
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());

        File picture = new File(form.getCacheDir(), "site.png");
        // An 8×8 red PNG gives a small, real image file that can be decoded for the preview.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the picked file with RESULT_OK, as a gallery would.
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.settle(500);

        ImageView preview = row("Photo").findViewById(R.id.previewImageView);
        assertTrue(preview.isShown());
        assertNotNull(preview.getDrawable());
        assertFalse(row("Photo").findViewById(R.id.fieldValueBeforeSelect).isShown());
        ZCRecordValue value = recordValue("Photo");
        assertTrue(value.isFileSelected());
        // The field keeps its own copy of the picture: it has the same byte length, and the
        // field's value is the copy's file name.
        File copy = new File(value.getFilePath());
        assertEquals(picture.length(), copy.length());
        assertEquals(copy.getName(), value.getValue());
        // The photo is sent at once; the stand-in holds it under the path the record will carry.
        long end = System.currentTimeMillis() + 15000;
        // The file value id stays empty until the upload is done; polls for up to 15 s.
        while (value.getFileValueId().isEmpty() && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        assertNotNull(server.getStore().file(value.getFileValueId()));
    }

    /** Picks a video of this content from the (registered) gallery for the Walkthrough field; waits until it is uploaded. */
    private ZCRecordValue pickVideo(byte[] content, boolean waitForUpload) throws Exception {
        Activity form = host.top();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("video/*"), gallery);

        row("Walkthrough").findViewById(R.id.fieldValueBeforeSelect).performClick();
        host.settle(300);
        pick("Upload video");
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("video/*", started.getType());
        File video = new File(form.getCacheDir(), "walk.mp4");
        try (OutputStream out = new FileOutputStream(video)) {
            out.write(content);
        }
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Read right after the result. Without waitForUpload, the value is returned while its
        // processing may still be under way.
        ZCRecordValue value = recordValue("Walkthrough");
        long end = System.currentTimeMillis() + 15000;
        while (waitForUpload && value.getFileValueId().isEmpty() && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        return value;
    }

    @Test
    public void videoPickedFromTheGalleryIsUploadedAndSubmittedWithTheRecord() throws Exception {
        // Plain UTF-8 bytes, not a real video; the upload must store them unchanged.
        byte[] content = "a short walkthrough".getBytes("UTF-8");
        ZCRecordValue value = pickVideo(content, true);
        // Its bit rate is unknown, so the video is kept as it is; the stand-in holds the upload.
        assertTrue(row("Walkthrough").findViewById(R.id.playIconImageView).isShown());
        assertArrayEquals(content, server.getStore().file(value.getFileValueId()));

        String formKey = "miraholt/site_audits/New_Audit";
        int before = server.getStore().records(formKey).size();
        host.click("Submit");
        long end = System.currentTimeMillis() + 15000;
        while (server.getStore().records(formKey).size() == before && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        // The submitted record's Walkthrough value must equal the upload's id; get(before) is the
        // first record added since the count.
        assertEquals(value.getFileValueId(), server.getStore().records(formKey).get(before).getString("Walkthrough"));
    }

    @Test
    public void removingTheVideoDeletesItsFileAndClearsTheField() throws Exception {
        // Waits for the upload so the file path is set before the removal.
        ZCRecordValue value = pickVideo(new byte[]{1, 2, 3}, true);
        File file = new File(value.getFilePath());
        assertTrue(file.isFile());

        row("Walkthrough").findViewById(R.id.previewLayoutAfterSelect).performClick();
        host.settle(300);
        pick("Remove video");
        // Removal deletes the kept file and resets the path, the id and the value to empty
        // strings.
        assertFalse(file.exists());
        assertEquals("", value.getFilePath());
        assertEquals("", value.getFileValueId());
        assertEquals("", value.getValue());
        assertTrue(row("Walkthrough").findViewById(R.id.fieldValueBeforeSelect).isShown());
    }

    @Test
    public void aVideoRemovedWhileItIsCompressedDoesNotComeBack() throws Exception {
        // Not waiting leaves the compression result still pending when Remove is tapped.
        ZCRecordValue value = pickVideo(new byte[]{4, 5, 6}, false);
        // Its compression has started; its result has not yet reached the form.
        row("Walkthrough").findViewById(R.id.previewLayoutAfterSelect).performClick();
        pick("Remove video");
        host.settle(1000);
        assertEquals("", value.getFilePath());
        // An empty static videoQueue means no pending video job is left that could bring the
        // removed video back.
        assertTrue(FormFragment.videoQueue.isEmpty());
        assertTrue(row("Walkthrough").findViewById(R.id.fieldValueBeforeSelect).isShown());
    }
}
