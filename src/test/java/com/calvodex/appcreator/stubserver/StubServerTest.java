/*
 * The stand-in server's sign-in: authorize redirect -> code -> token -> an /api/v2 call, then
 * refresh and revoke.
 */
package com.calvodex.appcreator.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class StubServerTest {

    private static final String REDIRECT = "app.standin://oauth/callback";

    private StubServer server;
    private String clientId;
    private String clientSecret;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, StubServer.defaultDataDir()).start();
        JSONObject details = new JSONObject(call("GET", "/api/v2/onPremiseClientDetails", null, null).body);
        assertEquals(server.getBaseUrl(), details.getString("accounts_url"));
        clientId = details.getJSONObject("client_details").getString("client_id");
        clientSecret = details.getJSONObject("client_details").getString("client_secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void codeForTokenThenApiCall() throws Exception {
        JSONObject token = signIn();
        assertEquals("Bearer", token.getString("token_type"));
        assertEquals(server.getBaseUrl(), token.getString("api_domain"));
        assertTrue(token.getLong("expires_in") > 0);

        Reply user = call("GET", "/api/v2/user", token.getString("access_token"), null);
        assertEquals(200, user.status);
        assertEquals(3000, new JSONObject(user.body).getInt("code"));

        Reply without = call("GET", "/api/v2/user", null, null);
        assertEquals(401, without.status);
        assertEquals(1030, new JSONObject(without.body).getInt("code"));
        assertEquals(401, call("GET", "/api/v2/user", "not-a-token", null).status);
    }

    @Test
    public void codeIsUsedOnceAndNeedsTheSecret() throws Exception {
        String code = authorize(clientId).get("code");
        String wrongSecret = "grant_type=authorization_code&client_id=" + StubServer.encode(clientId)
                + "&client_secret=wrong&redirect_uri=" + StubServer.encode(REDIRECT) + "&code=" + code;
        assertEquals("invalid_code", new JSONObject(call("POST", "/oauth/v2/token", null, wrongSecret).body).getString("error"));

        exchange(code);
        assertEquals("invalid_code", exchangeReply(code).getString("error"));
    }

    @Test
    public void unknownClientIsRedirectedWithError() throws Exception {
        Map<String, String> back = authorize("someone-else");
        assertEquals("invalid_client", back.get("error"));
        assertEquals("s1", back.get("state"));
    }

    @Test
    public void refreshGivesANewAccessToken() throws Exception {
        JSONObject token = signIn();
        JSONObject refreshed = new JSONObject(call("POST", "/oauth/v2/token", null,
                "grant_type=refresh_token&client_id=" + StubServer.encode(clientId) + "&client_secret="
                        + StubServer.encode(clientSecret) + "&refresh_token=" + token.getString("refresh_token")).body);
        String access = refreshed.getString("access_token");
        assertNotEquals(token.getString("access_token"), access);
        assertEquals(200, call("GET", "/api/v2/myworkspaces", access, null).status);
    }

    @Test
    public void revokeEndsTheTokens() throws Exception {
        JSONObject token = signIn();
        String refresh = token.getString("refresh_token");
        Reply revoked = call("POST", "/oauth/v2/token/revoke", null, "token=" + refresh);
        assertTrue(revoked.body.contains("success"));

        assertEquals(401, call("GET", "/api/v2/user", token.getString("access_token"), null).status);
        JSONObject refreshed = new JSONObject(call("POST", "/oauth/v2/token", null,
                "grant_type=refresh_token&refresh_token=" + refresh).body);
        assertEquals("invalid_code", refreshed.getString("error"));
    }

    private JSONObject signIn() throws Exception {
        Map<String, String> back = authorize(clientId);
        assertEquals("s1", back.get("state"));
        return exchange(back.get("code"));
    }

    /** The query of the redirect that the authorize page answers with. */
    private Map<String, String> authorize(String client) throws IOException {
        HttpURLConnection connection = open("GET", "/oauth/v2/auth?response_type=code&scope=creatorapi.all&state=s1"
                + "&client_id=" + StubServer.encode(client) + "&redirect_uri=" + StubServer.encode(REDIRECT), null);
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        assertTrue(location, location.startsWith(REDIRECT + "?"));
        return StubServer.parseForm(location.substring(location.indexOf('?') + 1));
    }

    private JSONObject exchange(String code) throws Exception {
        JSONObject token = exchangeReply(code);
        assertNotNull(token.optString("access_token", null));
        assertNotNull(token.optString("refresh_token", null));
        return token;
    }

    private JSONObject exchangeReply(String code) throws Exception {
        return new JSONObject(call("POST", "/oauth/v2/token", null, "grant_type=authorization_code&client_id="
                + StubServer.encode(clientId) + "&client_secret=" + StubServer.encode(clientSecret)
                + "&redirect_uri=" + StubServer.encode(REDIRECT) + "&code=" + code).body);
    }

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private Reply call(String method, String path, String accessToken, String form) throws IOException {
        HttpURLConnection connection = open(method, path, accessToken);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(body);
            in.close();
        }
        return new Reply(status, body.toString(StandardCharsets.UTF_8));
    }

    private HttpURLConnection open(String method, String path, String accessToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        if (accessToken != null) {
            connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + accessToken);
        }
        return connection;
    }
}
