/*
 * Checks the shake-opened feedback screen under Robolectric, with one StubServer shared by the
 * class and a freshly signed-in Host per test. The setup registers a shadow accelerometer before
 * sign-in. openFeedback then sends one strong reading through the shadow SensorManager and waits
 * for FeedbackActivity to be on top. Helpers read three things: the dashboard grid's application
 * names, the application picker's rows with their radio state, and the action bar title. The tests
 * compare these against each other, and compare sent feedback against the records the server
 * stores under the feedback form key.
 */
package com.calvodex.appcreator;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.model.ZCApplication;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback screen, opened by shaking the device on the dashboard (the shake feedback of
 * every screen but the splash and the feedback screen itself); the application list, a sent
 * feedback (kept by the stand-in as a record of the feedback form) and an empty message.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Store key for feedback records on the server; tests count its records before and after
     * sending.
     */
    private static final String FEEDBACK_FORM_KEY = "zoho1/support/Feedback";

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
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registered before sign-in, so the sensor already exists when the app's screens come up
        // and ask for an accelerometer.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertTrue(host.signIn(server.getBaseUrl()));
    }

    private List<String> gridNames() {
        GridView grid = host.top().findViewById(R.id.gridView1);
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than the grid's child views, so every application is listed,
        // including those not laid out on screen.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((ZCApplication) grid.getAdapter().getItem(i)).getAppName());
        }
        return names;
    }

    /** Shake feedback: a shake on the dashboard opens the feedback screen. */
    private void openFeedback() {
        SensorManager sensors = (SensorManager) host.top().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The readings 0, 35 and 9.8 put a large acceleration on the y axis, far above gravity
        // alone, and the next line requires the feedback screen to follow. A timestamp of 1 only
        // needs to be set.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(1).setValues(new float[]{0f, 35f, 9.8f}).build());
        assertTrue(host.settleUntil(FeedbackActivity.class, 5000));
        // An extra settle lets the screen finish laying out after it reaches the top.
        host.settle(500);
    }

    /** The names of the list's rows, with whether each row's radio button is checked. */
    private List<String> listedNames(List<Boolean> checked) {
        RecyclerView list = host.top().findViewById(R.id.fragment_recycler_view);
        List<String> names = new ArrayList<>();
        // Uses getChildCount, so only rows the RecyclerView has currently laid out are read, not
        // every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.recText)).getText().toString());
            // Passing null skips the radio state; otherwise checked gains one flag per name, in
            // the same order.
            if (checked != null) checked.add(((RadioButton) row.findViewById(R.id.radioButton)).isChecked());
        }
        return names;
    }

    private String title() {
        return ((TextView) host.top().findViewById(R.id.actionBarTitle)).getText().toString();
    }

    @Test
    public void applicationListShowsTheUsersApplications() {
        // Captured before leaving the dashboard so the picker's list can be compared with it in
        // order.
        List<String> dashboardApps = gridNames();
        openFeedback();
        assertEquals(host.top().getString(R.string.feedback_label_title), title());
        host.click("feedbackApplicationLayout");
        host.settle(1000);
        assertEquals(host.top().getString(R.string.feedback_title_selectapp), title());
        assertEquals(dashboardApps, listedNames(null));
        assertEquals(View.GONE, host.top().findViewById(R.id.no_apps_textview).getVisibility());

        // Tapping a row chooses that application and returns to the main feedback view, whose
        // title and application field are checked next.
        host.click("Supplier Orders");
        host.settle(500);
        assertEquals(host.top().getString(R.string.feedback_label_title), title());
        TextView chosen = host.top().findViewById(R.id.feedbackApplicationTextView);
        assertEquals("Supplier Orders", chosen.getText().toString());

        // Opened again, the list checks the chosen application.
        host.click("feedbackApplicationLayout");
        host.settle(1000);
        List<Boolean> checked = new ArrayList<>();
        List<String> names = listedNames(checked);
        for (int i = 0; i < names.size(); i++) {
            // Only the chosen row may be checked; for rows [Stock Room, Supplier Orders] the
            // expected flags are [false, true].
            assertEquals(names.get(i).equals("Supplier Orders"), checked.get(i));
        }
    }

    @Test
    public void sentFeedbackReachesTheServerWithTheApplicationsName() throws Exception {
        // Counted first because the store is shared by the class's tests and may already hold
        // feedback from earlier ones.
        int before = server.getStore().records(FEEDBACK_FORM_KEY).size();
        openFeedback();
        host.click("feedbackApplicationLayout");
        host.settle(1000);
        host.click("Stock Room");
        host.settle(500);
        host.type("feedbackMessageEditText", "The stock count screen is very handy.");
        host.click("action_done");
        // Three seconds lets the send finish, the toast show and the screen close.
        host.settle(3000);

        List<JSONObject> records = server.getStore().records(FEEDBACK_FORM_KEY);
        assertEquals(before + 1, records.size());
        // The newest record is the last one in the list.
        JSONObject record = records.get(records.size() - 1);
        assertEquals("Stock Room", record.getString("Application_Name"));
        assertEquals("The stock count screen is very handy.", record.getString("Message"));
        assertEquals(host.top().getString(R.string.feedback_message_sent), ShadowToast.getTextOfLatestToast());
        assertFalse(host.top() instanceof FeedbackActivity);
    }

    /** The screen made again while the feedback is on its way (a rotation) still shows that it was sent, and closes. */
    @Test
    public void feedbackSentAcrossARotationStillClosesTheScreen() {
        openFeedback();
        host.click("feedbackApplicationLayout");
        host.settle(1000);
        host.click("Stock Room");
        host.settle(500);
        host.type("feedbackMessageEditText", "Sent while the phone turned.");
        host.click("action_done");
        // Rebuilds the activity right after done is tapped, while the send is still pending; the
        // checks below need the outcome to reach the new instance.
        host.top().recreate();
        host.settle(3000);

        assertEquals(host.top().getString(R.string.feedback_message_sent), ShadowToast.getTextOfLatestToast());
        assertFalse(host.top() instanceof FeedbackActivity);
    }

    @Test
    public void emptyMessageShowsTheMessageAndSendsNothing() {
        int before = server.getStore().records(FEEDBACK_FORM_KEY).size();
        openFeedback();
        host.click("feedbackApplicationLayout");
        host.settle(1000);
        host.click("Stock Room");
        host.settle(500);
        // A message of spaces only must count as empty: the toast shows, nothing is stored and the
        // screen stays open.
        host.type("feedbackMessageEditText", "   ");
        host.click("action_done");
        host.settle(2000);

        assertEquals(host.top().getString(R.string.feedback_message_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.getStore().records(FEEDBACK_FORM_KEY).size());
        assertTrue(host.top() instanceof FeedbackActivity);
    }
}
