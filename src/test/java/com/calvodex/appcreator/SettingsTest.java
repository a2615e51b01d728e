/*
 * Exercises the settings screens, the PIN lock and sign-out against one server shared by the
 * class, each test starting signed in with a fresh StartRunner.Host. The helpers chain:
 * openSettings opens the options list, taps a row by its string resource and waits for
 * SettingsActivity. setPin builds on it and enters the PIN twice in CustomPinActivity, while
 * enterPin fills the first EditText under the top window and taps OK. A stored PIN is judged by
 * the PASSCODE key in default shared preferences. A sign-out is judged by the server's live
 * refresh-token count dropping by one and by no current user remaining.
 */
package com.calvodex.appcreator;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.sectionlist.ApplicationDashboardActivityKt;
import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseDelegate;
import com.zoho.creator.ui.base.interfaces.UIProjectHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 9, 10 and 23: the settings (about, passcode, shortcuts), the PIN lock on resume, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static StubServer server;
    /**
     * Replaced in each test's signIn step; tests read host.top() for whichever activity is
     * currently in front.
     */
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

    /** Opens the settings list as the section list does (LOAD_SCREEN 105). */
    private void openSettingsList() {
        Intent options = new Intent(host.top(), DashboardOptionsActivity.class);
        options.putExtra("LOAD_SCREEN", 105);
        // The two flags mark the launch as coming from the components list and the profile pop-up.
        options.putExtra("FROM_COMPONENTS", true);
        options.putExtra("FROM_PROFILE_POPUP", true);
        host.top().startActivity(options);
        assertTrue(host.settleUntil(DashboardOptionsActivity.class, 3000));
    }

    /** Opens the settings list, then taps the row with this label. */
    private void openSettings(int label) {
        openSettingsList();
        // label is a string resource id, resolved to the row's shown text before tapping.
        host.click(host.top().getString(label));
        assertTrue(host.settleUntil(SettingsActivity.class, 3000));
        // The extra half second lets queued work on the settings screen run before tests look for
        // its views.
        host.settle(500);
    }

    /**
     * Depth-first search that returns the first EditText found under the view, or null when there
     * is none.
     */
    private static EditText pinField(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = pinField(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The 300 ms settle lets the lock screen react to one entry before the next one is typed.
     */
    private void enterPin(String pin) {
        pinField(host.top().getWindow().getDecorView()).setText(pin);
        host.click("OK");
        host.settle(300);
    }

    /**
     * Tapping the PIN row opens CustomPinActivity, where the PIN is entered and then confirmed;
     * after the second entry the settings screen must be back on top.
     */
    private void setPin(String pin) {
        openSettings(R.string.passcodescreen_label_enablepin);
        host.click("enable_pin_layout");
        host.settle(300);
        assertTrue(host.top() instanceof CustomPinActivity);
        enterPin(pin);
        enterPin(pin);
        assertTrue(host.top() instanceof SettingsActivity);
    }

    private boolean pinSet() {
        return PreferenceManager.getDefaultSharedPreferences(host.top()).contains("PASSCODE");
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        openSettings(R.string.creatordashboard_settings_label_about);
        Activity about = host.top();
        assertTrue(about instanceof SettingsActivity);
        assertEquals("APP CREATOR", ((TextView) about.findViewById(R.id.app_about_screen_app_name_TextView)).getText().toString());
        assertEquals("Version 1.0.1", ((TextView) about.findViewById(R.id.app_about_screen_version_name_TextView)).getText().toString());
    }

    @Test
    public void privacyOfflineSetupAndShortcutScreensOpen() {
        // Opening offline setup with nothing downloaded shows its empty message and marks the
        // offline-setup flow as notified.
        openSettings(R.string.creatordashboard_settings_label_offlinesetup);
        assertNotNull(host.find(host.top().getString(R.string.offlinesetup_message_nodownloads)));
        assertTrue(MobileUtil.isOfflineSetupFlowNotified(host.top()));
        // finish returns to the options list, from which the next settings row is opened.
        host.top().finish();
        assertTrue(host.settleUntil(DashboardOptionsActivity.class, 3000));
        host.click(host.top().getString(R.string.creatordashboard_settings_label_privacysettings));
        host.settle(500);
        // host.find is given a view id name here and shown text elsewhere.
        assertNotNull(host.find("privacy_setting_screen_privacy_policy_layout"));
        host.top().finish();
        assertTrue(host.settleUntil(DashboardOptionsActivity.class, 3000));
        host.click(host.top().getString(R.string.creatordashboard_settings_label_shortcuts));
        host.settle(500);
        assertNotNull(host.find(host.top().getString(R.string.shortcutsettings_message_noshortcuts)));
    }

    /**
     * A long press on an application pins it to the launcher; the Shortcuts screen lists
     * the pinned ones by label, a shortcut opens its application as a link does, and after
     * sign-out none is usable.
     */
    @Test
    @Config(shadows = StartRunner.Host.ShortcutService.class)
    public void pinnedApplicationsAreListedAndOpenTheirApplication() throws Exception {
        // Each long press pins one application to the launcher, through the ShortcutService shadow
        // set in @Config.
        host.longClick("Field Inspections");
        host.longClick("Reading List");
        openSettings(R.string.creatordashboard_settings_label_shortcuts);
        View shortcutsScreen = host.top().getWindow().getDecorView();
        // Comparing root views with the decor view proves the labels sit on the Shortcuts screen
        // itself and not in another window.
        assertSame(shortcutsScreen, host.find("Field Inspections").getRootView());
        assertSame(shortcutsScreen, host.find("Reading List").getRootView());

        // The dashboard is given up to 20 seconds to come up after the shortcut opens the
        // application.
        assertTrue(host.openShortcut("Field Inspections"));
        assertTrue(host.settleUntil(ApplicationDashboardActivityKt.class, 20000));
        assertEquals("Field Inspections", ZOHOCreator.INSTANCE.getCurrentApplication().getAppName());
        // The drawer layout opens the application's first component.
        assertTrue(host.screen(), host.waitFor("#actionBarTitle \"New Inspection\"", 5000));

        // Signing out and back in checks that the pinned shortcuts do not carry over into the new
        // session.
        ZCBaseDelegate.getHelper(UIProjectHelper.class).signOut(host.top(), true);
        assertTrue(host.settleUntil(SplashScreenForOnPremise.class, 10000));
        assertTrue(host.signIn(server.getBaseUrl()));
        openSettings(R.string.creatordashboard_settings_label_shortcuts);
        assertSame(host.top().getWindow().getDecorView(),
                host.find(host.top().getString(R.string.shortcutsettings_message_noshortcuts)).getRootView());
    }

    @Test
    public void setCheckAndRemoveAPin() {
        setPin("1234");
        assertTrue(pinSet());
        assertTrue(((SwitchCompat) host.top().findViewById(R.id.enable_applock_toggle_button)).isChecked());

        // Tapping the row again with a PIN set asks for it once; the right PIN removes the key and
        // unchecks the toggle.
        host.click("enable_pin_layout");
        host.settle(300);
        enterPin("1234");
        assertTrue(host.top() instanceof SettingsActivity);
        assertFalse(pinSet());
        assertFalse(((SwitchCompat) host.top().findViewById(R.id.enable_applock_toggle_button)).isChecked());
    }

    @Test
    public void theLockShowsWhenTheAppComesBack() {
        setPin("1234");
        // Sending the app to the background and back is what brings up the lock screen.
        host.background();
        host.foreground();
        assertTrue(host.top() instanceof CustomPinActivity);
        // A wrong PIN keeps the lock on top; only the stored one returns to the settings screen.
        enterPin("1111");
        assertTrue(host.top() instanceof CustomPinActivity);
        enterPin("1234");
        assertTrue(host.top() instanceof SettingsActivity);
    }

    @Test
    public void fiveWrongPinsSignTheUserOut() throws Exception {
        setPin("1234");
        // The count is read after the PIN is set, so the drop of exactly one can be tied to this
        // sign-out.
        int liveTokens = server.getAccounts().liveRefreshTokenCount();
        host.background();
        host.foreground();
        // Five wrong entries in a row; the test expects the app to sign out after the fifth.
        for (int i = 0; i < 5; i++) enterPin("0000");
        assertTrue(host.settleUntil(SplashScreenForOnPremise.class, 10000));
        assertEquals(liveTokens - 1, server.getAccounts().liveRefreshTokenCount());
        assertNull(ZOHOCreator.INSTANCE.getZohoUser(false));
        assertFalse(pinSet());
    }

    @Test
    public void signOutFromTheSettingsListAsksFirst() throws Exception {
        int liveTokens = server.getAccounts().liveRefreshTokenCount();
        openSettingsList();
        // The first tap only brings up the confirmation; the second tap on the same label, in the
        // dialog, signs out.
        host.click(host.top().getString(R.string.appsettings_label_signout));
        host.settle(300);
        assertNotNull(host.find(host.top().getString(R.string.appsettings_logout_conformation)));
        assertTrue(host.top() instanceof DashboardOptionsActivity);
        host.click(host.top().getString(R.string.appsettings_label_signout));
        assertTrue(host.settleUntil(SplashScreenForOnPremise.class, 10000));
        assertEquals(liveTokens - 1, server.getAccounts().liveRefreshTokenCount());
        assertNull(ZOHOCreator.INSTANCE.getZohoUser(false));
    }

    @Test
    public void signOutFromTheLockShowsTheSignInScreenAndRevokesTheToken() throws Exception {
        setPin("1234");
        int liveTokens = server.getAccounts().liveRefreshTokenCount();
        host.background();
        host.foreground();
        // Forgot PIN? followed by OK is the lock screen's own route to sign-out.
        host.click("Forgot PIN?");
        host.settle(300);
        host.click("OK");
        assertTrue(host.settleUntil(SplashScreenForOnPremise.class, 10000));
        // The server-URL field on screen shows the sign-in screen is ready for a new address.
        assertNotNull(host.find("splash_onPremise_Input_EditText"));
        assertEquals(liveTokens - 1, server.getAccounts().liveRefreshTokenCount());
        assertNull(ZOHOCreator.INSTANCE.getZohoUser(false));
        // ApplicationModuleSignOutCallbackImpl ran: the passcode does not carry over.
        assertFalse(pinSet());
    }
}
