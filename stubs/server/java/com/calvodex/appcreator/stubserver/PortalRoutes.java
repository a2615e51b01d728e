/*
 * Stand-in server's customer portal (data/portal/portal.json). The server URL with the path
 * /portal (http://127.0.0.1:PORT/portal, as the user types it into the server-URL screen) answers
 * the client details with the portal's details in place of a client; the portal's address is
 * the server's own, so its application, user and sections are the server's ordinary answers.
 * The portal's page passes the browser on to the accounts service's sign-in page that the app
 * hands it ("iframeUrl"; a portal page shows it in a frame).
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

class PortalRoutes {

    private final StubData data;
    private StubServer server;

    PortalRoutes(StubData data) {
        this.data = data;
    }

    void addRoutes(StubServer server) {
        this.server = server;
        server.route("GET", "/portal/api/v2/onPremiseClientDetails", this::clientDetails);
        server.route("GET", "/", this::portalPage);
    }

    private void clientDetails(StubServer.Request request) throws IOException, JSONException {
        JSONObject details = StubData.read(new File(data.dir(), "portal/portal.json")).put("portal_url", server.getBaseUrl());
        request.sendJson(200, new JSONObject().put("code", CreatorApi.SUCCESS)
                .put("accounts_url", server.getBaseUrl())
                .put("portal_details", details));
    }

    private void portalPage(StubServer.Request request) throws IOException {
        String signInPage = request.query("iframeUrl");
        if (signInPage == null || !signInPage.startsWith(server.getBaseUrl() + "/")) {
            request.send(404, "text/plain;charset=UTF-8", "No sign-in page to show".getBytes(StandardCharsets.UTF_8));
            return;
        }
        request.redirect(signInPage);
    }
}
