/*
 * Stand-in server's answers for an application's connections, from connections/<owner>/<app>.json:
 *   GET  /api/v2/{owner}/{app}/connection/references                  the connections ("connected"
 *                                                                      once authorized here)
 *   GET  /api/v2/{owner}/{app}/connection/{conn}/references           the components using one
 *   GET  /api/v2/{owner}/{app}/connection/{conn}/authparams           its parameter fields, with the
 *                                                                      public key ("encryption": hex
 *                                                                      modulus and exponent) that
 *                                                                      password values come in
 *   GET  /api/v2/{owner}/{app}/connection/{conn}/authorisation        the user's authorizations to reuse
 *   POST /api/v2/{owner}/{app}/connection/{conn}/authorisation        a new authorization from the
 *                                                                      parameters ({"data": {...}});
 *                                                                      a mandatory one left blank or a
 *                                                                      password that is not encrypted
 *                                                                      with the key is refused; one
 *                                                                      with "oauth_handling_type"
 *                                                                      answers an open_url task to the
 *                                                                      authorize page until the data
 *                                                                      carry the page's "zc_callback"
 *   POST /api/v2/{owner}/{app}/connection/{conn}/authorisation/{id}   reuse of an existing one
 *   GET  /connection/oauth/authorize                                  the service's sign-in page: a
 *                                                                      link to the callback URL (or a
 *                                                                      postMessage to the opener)
 * Authorizations are kept in the store under "<owner>/<app>/connections": "connection", the
 * "data" as received, and "password_plain" as decrypted here.
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;

class ConnectionRoutes {

    /** The code of an answer that refuses the parameters. */
    static final int INVALID_PARAMETERS = 3001;
    /** The path on the server's domain that the authorize page calls back. */
    static final String CALLBACK_PATH = "/userhome/integration/accessToken.jsp";

    private final StubData data;
    private final StubStore store;
    private final KeyPair keyPair;
    /** "<owner>/<app>/<connection>" of each connection authorized here. */
    private final Set<String> connected = new HashSet<>();

    ConnectionRoutes(StubData data, StubStore store) {
        this.data = data;
        this.store = store;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    void addRoutes(StubServer server) {
        server.route("GET", "/api/v2/{owner}/{app}/connection/references", this::references);
        server.route("GET", "/api/v2/{owner}/{app}/connection/{conn}/references", this::components);
        server.route("GET", "/api/v2/{owner}/{app}/connection/{conn}/authparams", this::authParams);
        server.route("GET", "/api/v2/{owner}/{app}/connection/{conn}/authorisation", this::authorisations);
        server.route("POST", "/api/v2/{owner}/{app}/connection/{conn}/authorisation", this::create);
        server.route("POST", "/api/v2/{owner}/{app}/connection/{conn}/authorisation/{id}", this::reuse);
        server.route("GET", "/connection/oauth/authorize", this::authorizePage);
    }

    private static String appKey(StubServer.Request request) {
        return request.pathVar("owner") + "/" + request.pathVar("app");
    }

    /** The connections of the application's file, or null when it has none. */
    private JSONArray connections(StubServer.Request request) throws IOException, JSONException {
        File file = new File(data.dir(), "connections/" + appKey(request) + ".json");
        return file.isFile() ? StubData.read(file).getJSONArray("connections") : null;
    }

    /** The named connection of the application, or null (answered as not found). */
    private JSONObject connection(StubServer.Request request) throws IOException, JSONException {
        JSONArray connections = connections(request);
        for (int i = 0; connections != null && i < connections.length(); i++) {
            if (connections.getJSONObject(i).getString("link_name").equals(request.pathVar("conn"))) {
                return connections.getJSONObject(i);
            }
        }
        CreatorApi.notFound(request, "No connection " + request.pathVar("conn") + " in " + appKey(request));
        return null;
    }

    private void references(StubServer.Request request) throws IOException, JSONException {
        JSONArray connections = connections(request);
        JSONArray answer = new JSONArray();
        for (int i = 0; connections != null && i < connections.length(); i++) {
            JSONObject reference = new JSONObject(connections.getJSONObject(i).toString());
            for (String own : new String[] {"components", "authparams", "authorisations", "oauth_handling_type"}) {
                reference.remove(own);
            }
            if (connected.contains(appKey(request) + "/" + reference.getString("link_name"))) {
                reference.put("connected", true);
            }
            answer.put(reference);
        }
        request.sendJson(200, CreatorApi.success().put("connections", answer));
    }

    private void components(StubServer.Request request) throws IOException, JSONException {
        JSONObject connection = connection(request);
        if (connection != null) {
            request.sendJson(200, CreatorApi.success().put("components", connection.getJSONArray("components")));
        }
    }

    private void authParams(StubServer.Request request) throws IOException, JSONException {
        JSONObject connection = connection(request);
        if (connection == null) {
            return;
        }
        RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
        JSONObject encryption = new JSONObject()
                .put("modulus", key.getModulus().toString(16))
                .put("exponent", key.getPublicExponent().toString(16));
        JSONObject meta = new JSONObject().put("encryption", encryption).put("fields", connection.getJSONArray("authparams"));
        request.sendJson(200, CreatorApi.success().put("meta", meta));
    }

    private void authorisations(StubServer.Request request) throws IOException, JSONException {
        JSONObject connection = connection(request);
        if (connection != null) {
            request.sendJson(200, CreatorApi.success().put("authorizations", connection.getJSONObject("authorisations")));
        }
    }

    private void refuse(StubServer.Request request, String message) throws IOException, JSONException {
        request.sendJson(200, new JSONObject().put("code", INVALID_PARAMETERS).put("message", message));
    }

    private void create(StubServer.Request request) throws IOException, JSONException {
        JSONObject connection = connection(request);
        if (connection == null) {
            return;
        }
        JSONObject values = new JSONObject(request.bodyText()).optJSONObject("data");
        if (values == null) {
            values = new JSONObject();
        }
        JSONObject stored = new JSONObject().put("connection", connection.getString("link_name")).put("data", values);
        JSONArray fields = connection.getJSONArray("authparams");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String value = values.optString(field.getString("link_name"));
            if (field.optBoolean("mandatory") && value.trim().isEmpty()) {
                refuse(request, "Enter a value for " + field.getString("display_name"));
                return;
            }
            if (field.getInt("type") == 28 && !value.isEmpty()) {
                String plain = decrypt(value);
                if (plain == null) {
                    refuse(request, field.getString("display_name") + " did not come encrypted with the key given");
                    return;
                }
                stored.put("password_plain", plain);
            }
        }
        String handlingType = connection.optString("oauth_handling_type");
        if (!handlingType.isEmpty() && !values.has("zc_callback")) {
            String url = "http://" + request.header("Host") + "/connection/oauth/authorize?owner=" + request.pathVar("owner")
                    + "&app=" + request.pathVar("app") + "&connection=" + connection.getString("link_name")
                    + "&handling=" + handlingType;
            JSONObject task = new JSONObject().put("task", "open_url").put("url", url).put("oauth_handling_type", handlingType);
            request.sendJson(200, CreatorApi.success().put("tasks", new JSONArray().put(task)));
            return;
        }
        store.addRecord(appKey(request) + "/connections", stored);
        connected.add(appKey(request) + "/" + connection.getString("link_name"));
        request.sendJson(200, CreatorApi.success());
    }

    /** The text that the hex value encrypts with this server's key, or null when it does not. */
    private String decrypt(String hex) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] bytes = new BigInteger(hex, 16).toByteArray();
            int keyLength = 128;
            byte[] block = new byte[keyLength];
            int from = Math.max(0, bytes.length - keyLength);
            System.arraycopy(bytes, from, block, keyLength - (bytes.length - from), bytes.length - from);
            return new String(cipher.doFinal(block), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | NumberFormatException e) {
            return null;
        }
    }

    private void reuse(StubServer.Request request) throws IOException, JSONException {
        JSONObject connection = connection(request);
        if (connection == null) {
            return;
        }
        JSONObject authorisations = connection.getJSONObject("authorisations");
        for (String level : new String[] {"authorization", "connection"}) {
            JSONArray list = authorisations.getJSONArray(level);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("id").equals(request.pathVar("id"))) {
                    String body = request.bodyText();
                    JSONObject stored = new JSONObject().put("connection", connection.getString("link_name"))
                            .put("reused", request.pathVar("id"))
                            .put("data", body.isEmpty() ? new JSONObject() : new JSONObject(body).optJSONObject("data"));
                    store.addRecord(appKey(request) + "/connections", stored);
                    connected.add(appKey(request) + "/" + connection.getString("link_name"));
                    request.sendJson(200, CreatorApi.success());
                    return;
                }
            }
        }
        refuse(request, "No authorization " + request.pathVar("id"));
    }

    /** The service's sign-in: one link that calls back with a code, or posts it to the opener. */
    private void authorizePage(StubServer.Request request) throws IOException {
        // Every grant gets the same fixed code here, and the page asks for no sign-in before
        // offering Allow, whereas an OAuth 2.0 authorization server authenticates the user and
        // issues a fresh, single-use code for each grant.
        String callback = "http://" + request.header("Host") + CALLBACK_PATH + "?status=success&code=stand-in-code&connection="
                + request.query("connection");
        String script = "window.opener ? window.opener.postMessage(JSON.stringify({status:'success',code:'stand-in-code',connection:'"
                + request.query("connection") + "'}), '*') : 0";
        String action = "window_post_message".equals(request.query("handling"))
                ? "<a id=\"allow\" href=\"#\" onclick=\"" + script + "\">Allow</a>"
                : "<a id=\"allow\" href=\"" + callback + "\">Allow</a>";
        String html = "<html><head><title>Sign in to the service</title></head><body>" + action + "</body></html>";
        request.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
