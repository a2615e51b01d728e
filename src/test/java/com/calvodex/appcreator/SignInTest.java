/*
 * Checks sign-in end to end against a server started afresh for every test, so tests that stop or
 * rebuild it cannot affect the others. One test reads the signed-in user's name and first email
 * address. Another rebuilds the data folder with one-second token lifetimes and checks that later
 * requests still succeed. The last stops the server before sign-in and checks the error on the URL
 * screen.
 */
package com.calvodex.appcreator;

import android.widget.EditText;

import com.calvodex.appcreator.run.StartRunner;
import com.calvodex.appcreator.stubserver.StubServer;
import com.google.android.material.textfield.TextInputLayout;
import com.zoho.creator.framework.user.ZOHOUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Server URL, client details, sign-in through the accounts stand-in, user details, dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, StubServer.defaultDataDir()).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInReachesTheDashboardWithTheUsersDetails() throws Exception {
        StartRunner.Host host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
        ZOHOUser user = ZOHOUser.getUserObject(false);
        assertEquals("Mira Holt", user.getDisplayName());
        assertEquals("mira.holt@example.org", user.getEmailAddresses().get(0));
    }

    /** Access tokens that run out within a second: the requests after that still carry a live one. */
    @Test
    public void requestsAfterTheAccessTokenRunsOutStillReachTheServer() throws Exception {
        server.stop();
        Path data = Files.createTempDirectory("stubdata");
        // Every data file except client.json is linked into the temporary folder, so only the
        // client settings differ from the defaults.
        for (File entry : StubServer.defaultDataDir().listFiles()) {
            if (!entry.getName().equals("client.json")) {
                Files.createSymbolicLink(data.resolve(entry.getName()), entry.getAbsoluteFile().toPath());
            }
        }
        String client = new String(Files.readAllBytes(new File(StubServer.defaultDataDir(), "client.json").toPath()), StandardCharsets.UTF_8);
        // The plain text replace turns a 3600-second lifetime into 1 second, and works only if the
        // file has exactly that spacing after the colon.
        Files.write(data.resolve("client.json"), client.replace("\"token_lifetime_seconds\": 3600", "\"token_lifetime_seconds\": 1").getBytes(StandardCharsets.UTF_8));
        server = new StubServer(0, data.toFile()).start();
        StartRunner.Host host = new StartRunner.Host();
        assertTrue(host.signIn(server.getBaseUrl()));
        // Sleeping 1.5 seconds outlasts the one-second lifetime, so opening the app needs a
        // renewed access token.
        Thread.sleep(1500);
        assertTrue(host.openApp("Reading List"));
        assertTrue(host.screen(), host.waitFor("Reading Goals", 10000));
    }

    @Test
    public void serverWhereNothingListensShowsTheAppsError() throws Exception {
        // The address is kept before stopping, so the screen is given a port where nothing
        // listens.
        String url = server.getBaseUrl();
        server.stop();
        StartRunner.Host host = new StartRunner.Host();
        SplashScreenForOnPremise splash = (SplashScreenForOnPremise) host.launch();
        host.type("splash_onPremise_Input_EditText", url);
        host.click("splash_onPremise_Proceed_Btn");
        // Three seconds gives the failed connection time to report back to the screen.
        host.settle(3000);
        TextInputLayout layout = splash.findViewById(R.id.splash_onPremise_Input_EditText_Layout);
        assertEquals(splash.getString(R.string.splash_onpremise_error_message_invalid_domain), String.valueOf(layout.getError()));
        assertTrue(((EditText) splash.findViewById(R.id.splash_onPremise_Input_EditText)).isEnabled());
        // A running server is started again so the @After step has one to stop.
        server = new StubServer(0, StubServer.defaultDataDir()).start();
    }
}
