package com.calvodex.appcreator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.ui.report.base.ReportActivity;
import com.zoho.creator.ui.form.FormActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.util.List;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A record submitted while the stand-in cannot be reached is kept offline and counted in
 * the dashboard's banner; when the network comes back NetworkChangeReceiver starts OfflineService,
 * which sends the record to the stand-in and clears it, and the banner goes.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private static StubServer server;
    private StartRunner.Host host;

    @BeforeClass
    public static void startServer() throws Exception {
        // A fixed port, so that the stand-in can be stopped and started again at the same address.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new StubServer(port, StubServer.defaultDataDir()).start();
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

    @After
    public void unbindSyncingService() {
        // The binding to OfflineComponentSyncingService is the process's; it ends with the test.
        OfflineComponentSyncingServiceApplicationBindingHelper.INSTANCE.unBindFromOfflineServices();
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(networkInfo(connected));
    }

    private static NetworkInfo networkInfo(boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private View banner() {
        return host.top().findViewById(R.id.creatorDashboard_OfflineEntriesCountLayout);
    }

    private void back(Class<?> to) {
        host.top().onBackPressed();
        boolean reached = host.settleUntil(to, 5000);
        assertTrue(reached);
        host.settle(500);
    }

    /**
     * The stand-in and the network come back: the receiver asks for OfflineService, which the
     * test runs as the system would until it has sent the entries; the form's records then.
     */
    private List<JSONObject> networkReturns(String form, int before) throws Exception {
        server.start();
        setNetwork(true);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", networkInfo(true)));
        host.settle(500);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OfflineService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(OfflineService.class, started).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while ((server.getStore().records(form).size() == before || OfflineService.runningService != null) && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        return server.getStore().records(form);
    }

    @Test
    public void recordSubmittedOfflineIsSentWhenTheNetworkReturns() throws Exception {
        assertTrue(host.openApp("Reading List"));
        host.click("Add Book");
        assertTrue(host.settleUntil(FormActivity.class, 10000));
        long end = System.currentTimeMillis() + 15000;
        while (host.top().findViewById(com.zoho.creator.ui.form.R.id.form_fields_container) == null && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        host.settle(500);
        View title = host.top().findViewById(com.zoho.creator.ui.form.R.id.form_fields_container).findViewWithTag("Title");
        ((TextView) title.findViewById(com.zoho.creator.ui.form.R.id.fieldValueEditText)).setText("Dune");

        View row = host.find("Reading");
        while (!(row.getParent() instanceof AbsListView)) row = (View) row.getParent();
        AbsListView list = (AbsListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        host.settle(300);

        int before = server.getStore().records("miraholt/reading_list/Add_Book").size();
        server.stop();
        host.click("Submit");
        host.settle(3000);
        setNetwork(false);
        // The saved form loads afresh, which fails without the stand-in; the values stay on screen
        // and a second Submit keeps them offline too; the user leaves the form.
        host.click("Submit");
        host.settle(3000);
        host.top().finish();
        assertTrue(host.settleUntil(ApplicationDashboardActivityKt.class, 5000));
        back(ZohoCreatorDashBoardActivity.class);
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals("2 offline entries", ((TextView) host.top().findViewById(R.id.creatorDashboard_OfflineEntriesCountLayout_TextView)).getText().toString());

        List<JSONObject> records = networkReturns("miraholt/reading_list/Add_Book", before);
        assertEquals(before + 2, records.size());
        assertEquals("Dune", records.get(before).getString("Title"));
        assertEquals("Reading", records.get(before).getString("Status"));

        // The dashboard hears that the network is back: the banner goes, the applications show again.
        assertEquals(View.GONE, banner().getVisibility());
        waitFor("\"Reading List\"");
    }

    private String waitFor(String text) {
        assertTrue(host.screen(), host.waitFor(text, 15000));
        return host.screen();
    }

    /**
     * The section list's settings link, then the settings list's offline setup: a tap on the
     * component stores it on the device through OfflineComponentSyncingService.
     */
    private void makeAvailableOffline(String name) {
        // The system's part: the syncing service that the offline setup starts and binds to.
        Context app = RuntimeEnvironment.getApplication();
        ServiceController<OfflineComponentSyncingService> service = Robolectric.buildService(OfflineComponentSyncingService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, OfflineComponentSyncingService.class), service.get().onBind(null));
        host.top().startActivity(new Intent(host.top(), DashboardOptionsActivity.class)
                .putExtra("LOAD_SCREEN", 105).putExtra("FROM_COMPONENTS", true));
        assertTrue(host.settleUntil(DashboardOptionsActivity.class, 5000));
        host.click(host.top().getString(R.string.creatordashboard_settings_label_offlinesetup));
        assertTrue(host.settleUntil(SettingsActivity.class, 5000));
        host.click(name + ": make available offline");
        host.settle(300);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OfflineComponentSyncingService.class.getName(), started.getComponent().getClassName());
        service.startCommand(0, 1);
        waitFor(name + ": available offline");
    }

    /**
     * The offline setup stores a report on the device through OfflineComponentSyncingService;
     * AutoSyncWorker then stores it afresh from the stand-in; with the stand-in stopped and no
     * network the report shows the records kept on the device.
     */
    @Test
    public void reportStoredOfflineReadsWithoutTheServerAndTheWorkerRefreshesIt() throws Exception {
        assertTrue(host.openApp("Reading List"));
        makeAvailableOffline("All Books");

        // A record added on the server reaches the device through the worker's run.
        Context app = RuntimeEnvironment.getApplication();
        JSONObject record = new JSONObject().put("Title", "Neuromancer").put("Author", "William Gibson").put("Pages", "271");
        server.getStore().addRecord("miraholt/reading_list/Add_Book", record);
        // A text that starts like JSON is read back as the text it is.
        server.getStore().addRecord("miraholt/reading_list/Add_Book", new JSONObject().put("Title", "[Draft] Dune").put("Author", "Frank Herbert"));
        MobileUtil.createOfflineFormAccessSchedule(app, false, 0, "OFFLINE_SYNC_NOW");
        long end = System.currentTimeMillis() + 20000;
        WorkInfo.State state = null;
        while (state != WorkInfo.State.SUCCEEDED && System.currentTimeMillis() < end) {
            host.settle(200);
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("OFFLINE_SYNC_NOW").get();
            state = infos.isEmpty() ? null : infos.get(0).getState();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);

        server.stop();
        setNetwork(false);
        try {
            back(DashboardOptionsActivity.class);
            back(ApplicationDashboardActivityKt.class);
            host.click("All Books");
            assertTrue(host.settleUntil(ReportActivity.class, 10000));
            waitFor("Title: Middlemarch");
            // The new record is the list's last row: the user scrolls down to it.
            AbsListView list = host.top().findViewById(com.zoho.creator.ui.report.base.R.id.listview);
            list.setSelection(list.getCount() - 1);
            waitFor("Title: Neuromancer");
            waitFor("Title: [Draft] Dune");
        } finally {
            server.start();
            setNetwork(true);
        }
    }

    /**
     * A form that the offline setup stored opens from the dashboard without a network from its
     * stored meta and keeps each record offline; both reach the stand-in when the network returns.
     */
    @Test
    public void formStoredOfflineTakesRecordsWithoutTheNetwork() throws Exception {
        assertTrue(host.openApp("Field Inspections"));
        makeAvailableOffline("New Inspection");
        back(DashboardOptionsActivity.class);
        back(ApplicationDashboardActivityKt.class);
        back(ZohoCreatorDashBoardActivity.class);
        int before = server.getStore().records("miraholt/field_inspections/New_Inspection").size();
        server.stop();
        setNetwork(false);
        host.click("Field Inspections");
        assertTrue(host.settleUntil(ApplicationDashboardActivityKt.class, 10000));
        for (String site : new String[] {"North", "South"}) {
            waitFor("Site *");
            host.type("fieldValueEditText", site);
            host.click("Submit");
            host.settle(3000);
        }
        back(ZohoCreatorDashBoardActivity.class);
        assertEquals("2 offline entries", ((TextView) host.top().findViewById(R.id.creatorDashboard_OfflineEntriesCountLayout_TextView)).getText().toString());
        host.click("Field Inspections");
        assertTrue(host.settleUntil(ApplicationDashboardActivityKt.class, 10000));
        assertEquals("2", ((TextView) host.top().findViewById(R.id.navigationNotificationTextView)).getText().toString());

        List<JSONObject> records = networkReturns("miraholt/field_inspections/New_Inspection", before);
        assertEquals(before + 2, records.size());
        assertEquals("North", records.get(before).getString("Site"));
        assertEquals("South", records.get(before + 1).getString("Site"));
        // The section list is told that OfflineService has sent them: its offline-entries badge goes.
        host.settle(500);
        assertEquals(View.GONE, host.top().findViewById(R.id.navigationNotificationTextView).getVisibility());
    }
}
