package com.calvodex.appcreator;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.ui.form.FormActivity;
import com.zoho.creator.ui.form.FormFragment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A form opened from an application (Add Book from the one-column list, New Inspection in
 * the drawer) lays out its fields; a record filled in with text, a number, a date, a single and
 * a multi choice is stored by the stand-in and the form shows the server's message and starts
 * empty; the server's field alert shows on its row; a missing mandatory value is named in an alert and
 * nothing is stored; a field's on-user-input script sets another field.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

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

    /** Waits until the form's field rows show. */
    private void waitForField(String fieldName) {
        long end = System.currentTimeMillis() + 15000;
        while (row(fieldName) == null && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        if (row(fieldName) == null) System.out.println(host.screen());
        assertTrue(row(fieldName) != null);
    }

    private View row(String fieldName) {
        View fields = host.top().findViewById(com.zoho.creator.ui.form.R.id.form_fields_container);
        return fields == null ? null : fields.findViewWithTag(fieldName);
    }

    private TextView valueBox(String fieldName) {
        return row(fieldName).findViewById(com.zoho.creator.ui.form.R.id.fieldValueEditText);
    }

    private void type(String fieldName, String text) {
        TextView box = valueBox(fieldName);
        box.requestFocus();
        box.setText(text);
    }

    /** Taps the row with this text in a list (an inline choice list or a picker sheet's list). */
    private void pick(String text) {
        View row = host.find(text);
        while (!(row.getParent() instanceof AbsListView)) row = (View) row.getParent();
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle(300);
    }

    private List<JSONObject> waitForRecords(String formKey, int count) {
        long end = System.currentTimeMillis() + 10000;
        while (server.getStore().records(formKey).size() < count && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        return server.getStore().records(formKey);
    }

    @Test
    public void bookFilledInIsStoredWithItsValues() throws Exception {
        // The stand-in starts with the records that the report data holds.
        int before = server.getStore().records("miraholt/reading_list/Add_Book").size();
        assertTrue(host.openApp("Reading List"));
        host.click("Add Book");
        assertTrue(host.settleUntil(FormActivity.class, 10000));
        waitForField("Title");

        type("Title", "Dune");
        type("Pages", "412");
        // The date: its picker's day becomes the value in the form's date format.
        valueBox("Finished_On").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(300);
        // The radio field lists its choices inline; the multi-select opens its picker sheet.
        pick("Reading");
        valueBox("Genres").performClick();
        host.settle(1000);
        pick("Fiction");
        pick("History");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.dismiss();
        host.settle(500);
        assertEquals("Fiction, History", valueBox("Genres").getText().toString());

        host.click("Submit");
        List<JSONObject> records = waitForRecords("miraholt/reading_list/Add_Book", before + 1);
        assertEquals(before + 1, records.size());
        JSONObject record = records.get(before);
        assertEquals("Dune", record.getString("Title"));
        assertEquals("412", record.getString("Pages"));
        assertEquals("03-Dec-2026", record.getString("Finished_On"));
        assertEquals("Reading", record.getString("Status"));
        assertEquals("[\"Fiction\",\"History\"]", record.getJSONArray("Genres").toString());
        // The after-submit actions: the server's message, no dialog left up, an empty form.
        assertTrue(host.waitFor("toast: Data Added Successfully", 5000));
        waitForField("Title");
        assertEquals("", valueBox("Title").getText().toString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void missingMandatoryValueIsNamedInAnAlertAndNothingIsStored() {
        int before = server.getStore().records("miraholt/reading_list/Add_Book").size();
        assertTrue(host.openApp("Reading List"));
        host.click("Add Book");
        assertTrue(host.settleUntil(FormActivity.class, 10000));
        waitForField("Title");
        type("Author", "Herbert");
        pick("Finished");

        host.click("Submit");
        host.settle(1000);
        String screen = host.screen();
        assertTrue(screen, screen.contains("Please enter a value for Title"));
        host.settle(1000);
        assertEquals(before, server.getStore().records("miraholt/reading_list/Add_Book").size());
    }

    @Test
    public void fieldAlertOfTheServerShowsOnItsRow() {
        assertTrue(host.openApp("Reading List"));
        host.click("Add Book");
        assertTrue(host.settleUntil(FormActivity.class, 10000));
        waitForField("Title");
        // The server asks for a Title that the form as loaded no longer marks required.
        for (androidx.fragment.app.Fragment fragment : ((androidx.fragment.app.FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FormFragment) ((FormFragment) fragment).getLoadedForm().getZCFieldByLinkName("Title").setRequired(false);
        }
        pick("Reading");
        host.click("Submit");
        assertTrue(host.screen(), host.waitFor("\"Enter a value for Title\"", 10000));
    }

    @Test
    public void severityScriptSetsThePriorityInTheDrawerForm() {
        assertTrue(host.openApp("Field Inspections"));
        if (row("Severity") == null) {
            host.click("navigationLayout");
            host.settle(1000);
            host.click("New Inspection");
        }
        waitForField("Severity");
        valueBox("Severity").performClick();
        host.settle(1000);
        pick("High");
        long end = System.currentTimeMillis() + 10000;
        while (!"Urgent".contentEquals(valueBox("Priority").getText()) && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        assertEquals("High", valueBox("Severity").getText().toString());
        assertEquals("Urgent", valueBox("Priority").getText().toString());
    }

    /** Typing key by key: each key goes through the box's input filters. */
    private String typeKeys(String fieldName, String keys) {
        TextView box = valueBox(fieldName);
        box.requestFocus();
        for (char key : keys.toCharArray()) {
            ((android.text.Editable) box.getEditableText()).append(key);
        }
        return box.getText().toString();
    }

    @Test
    public void valueBoxesKeepTheirFieldsLimits() {
        assertTrue(host.openApp("Field Inspections"));
        if (row("Score") == null) {
            host.click("navigationLayout");
            host.settle(1000);
            host.click("New Inspection");
        }
        waitForField("Score");
        // A decimal keeps its decimal_length (2) decimals and one point; a text its max_char (50).
        assertEquals("12.34", typeKeys("Score", "12.3.45"));
        assertEquals(50, typeKeys("Priority", "x".repeat(60)).length());
        // A number's box takes digits only.
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_SIGNED,
                valueBox("Units_Checked").getInputType());
    }
}
