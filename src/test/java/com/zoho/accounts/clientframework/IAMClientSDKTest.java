/*
 * Drives the sign-in library end to end against a local StubServer. It reads the client id from
 * the server, initialises the SDK and gets the sign-in URL. It then reads that page's redirect
 * header by hand instead of opening a browser, and hands the redirect to the SDK inside an
 * activity's view intent. Once a token arrives, it backdates the stored expiry to force a refresh
 * and asks for a scope already granted. Outcomes reach the test through Told, and await pumps the
 * main looper while it waits.
 */
package com.zoho.accounts.clientframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calvodex.appcreator.stubserver.StubServer;
import com.zoho.accounts.clientframework.database.TokenTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The customer-portal sign-in library against the stand-in accounts service: refresh of an
 * expired token and enhancement of scopes already granted (the sign-in and revoke are
 * PortalSignInTest's). The library keeps its state in singletons, so the whole sign-in runs as
 * one test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IAMClientSDKTest {

    /**
     * This id is passed to init and is also the key under which DBHelper stores and returns the
     * token, so every lookup below uses it.
     */
    private static final String PORTAL_ID = "4242";
    private static final String REDIRECT = "com.calvodex.appcreator://oauthredirect";
    /**
     * These comma-separated scopes are granted at sign-in. The enhance step later names one of
     * them in lower case and expects it to be recognised as already granted.
     */
    private static final String SCOPES = "ZohoCreator.meta.READ,ZohoCreator.data.READ";

    private StubServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0, StubServer.defaultDataDir()).start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What a token callback was told. */
    private static final class Told implements IAMTokenCallback {
        /**
         * Whichever outcome callback runs first opens the latch. The token and error fields are
         * volatile because the callbacks may run on a thread other than the test's.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile IAMToken token;
        volatile IAMErrorCodes error;

        @Override
        public void onTokenFetchInitiated() {
        }

        @Override
        public void onTokenFetchComplete(IAMToken iamToken) {
            token = iamToken;
            done.countDown();
        }

        @Override
        public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
            error = iamErrorCodes;
            done.countDown();
        }
    }

    /** Runs the main looper until the latch opens: the library's AsyncTasks end there. */
    private static void await(CountDownLatch latch) throws InterruptedException {
        // Waits 20 ms on the latch, then idles the main looper so posted callbacks get delivered,
        // and fails after 30 s. The last idle flushes anything posted just before the latch
        // opened.
        long end = System.currentTimeMillis() + 30_000;
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no answer in 30 s");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks for the portal's token and blocks until either callback fires. Callers read whichever
     * of token or error was set.
     */
    private Told getToken(IAMClientSDK sdk) throws InterruptedException {
        Told told = new Told();
        sdk.getToken(PORTAL_ID, told);
        await(told.done);
        return told;
    }

    @Test
    public void expiredTokenIsRefreshedAndGrantedScopesAreNotAskedAgain() throws Exception {
        JSONClient client = JSONClient.of(server);
        IAMClientSDK sdk = IAMClientSDK.getInstance(context);
        // init needs the client id issued by the server, so JSONClient.of has to run first.
        sdk.init(server.getBaseUrl(), REDIRECT, client.id, PORTAL_ID, SCOPES);
        // Signed in as the app does it: the sign-in page's URL, its redirect back with a code.
        final String[] url = new String[1];
        final CountDownLatch urlReady = new CountDownLatch(1);
        sdk.getIAMAuthUrl(new HashMap<String, String>(), new UrlCallback() {
            @Override
            public void onSuccess(String authUrl) {
                url[0] = authUrl;
                urlReady.countDown();
            }
        });
        await(urlReady);
        Told signIn = new Told();
        // This registers signIn as the sign-in callback; it only completes after handleRedirection
        // below.
        sdk.startChromeTab(context, url[0], -1, signIn);
        HttpURLConnection page = (HttpURLConnection) new URL(url[0]).openConnection();
        // Redirects are not followed, so the Location header can be read and wrapped in an
        // activity intent, as the app's redirect would arrive.
        page.setInstanceFollowRedirects(false);
        Activity redirect = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))).create().get();
        sdk.handleRedirection(redirect);
        await(signIn.done);
        String accessToken = signIn.token.getToken();

        // An expired token is refreshed, and the new one is stored.
        TokenTable stored = DBHelper.getInstance(context).getToken(PORTAL_ID);
        // An expiry one millisecond in the past marks the stored token as expired, so the next
        // getToken has to refresh it rather than return the stored one.
        stored.expiry = System.currentTimeMillis() - 1;
        DBHelper.getInstance(context).addToken(stored);
        String refreshed = getToken(sdk).token.getToken();
        // The refreshed token must differ from the first one, be what DBHelper now stores, have
        // more than 60 000 ms left, and be known to the server's accounts as a user's token.
        assertNotEquals(accessToken, refreshed);
        assertEquals(refreshed, DBHelper.getInstance(context).getToken(PORTAL_ID).getAuthToken());
        assertTrue(DBHelper.getInstance(context).getToken(PORTAL_ID).getMillisRemaining() > 60_000L);
        assertNotNull(server.getAccounts().userOfAuthorizationHeader("Zoho-oauthtoken " + refreshed));

        // Scopes that the token already has are not asked for again.
        Told enhance = new Told();
        // The scope is given in lower case while SCOPES uses mixed case, and the test expects
        // scope_already_enhanced, so the match is expected to ignore case.
        sdk.enhanceToken(PORTAL_ID, "zohocreator.data.read", new HashMap<String, String>(), enhance);
        await(enhance.done);
        assertEquals(IAMErrorCodes.scope_already_enhanced, enhance.error);
    }

    /** The stand-in's sign-in client, as the server-details call hands it out. */
    private static final class JSONClient {
        final String id;
        final String secret;

        private JSONClient(String id, String secret) {
            this.id = id;
            this.secret = secret;
        }

        static JSONClient of(StubServer server) throws Exception {
            // Fetches the server-details endpoint and reads client_id and client_secret from its
            // client_details object as UTF-8 JSON. A missing key makes getString throw.
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/v2/onPremiseClientDetails").openConnection();
            String body = new String(connection.getInputStream().readAllBytes(), "UTF-8");
            org.json.JSONObject details = new org.json.JSONObject(body).getJSONObject("client_details");
            return new JSONClient(details.getString("client_id"), details.getString("client_secret"));
        }
    }
}
