/*
 * Stand-in server's answers to the app's /api/v2 calls: client details, the user, workspaces,
 * the default-workspace choice, application lists and an application's sections. Each answer
 * has the V2 envelope ("code" 3000 = success) and the fields that the app's JSONParserNew reads.
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

class CreatorApi {

    static final int SUCCESS = 3000;
    /** An application list with no applications in it. */
    static final int NO_APPLICATIONS = 3520;

    private final StubData data;
    private final StubStore store;
    private StubServer server;

    CreatorApi(StubData data, StubStore store) {
        this.data = data;
        this.store = store;
    }

    void addRoutes(StubServer server) {
        this.server = server;
        server.route("GET", "/api/v2/onPremiseClientDetails", this::clientDetails);
        server.route("GET", "/api/v2/user", this::user);
        server.route("GET", "/api/v2/myworkspaces", this::workspaces);
        server.route("POST", "/api/v2/{ws}/makedefault", this::makeDefault);
        server.route("GET", "/api/v2/applications", this::allApplications);
        server.route("GET", "/api/v2/{ws}/applications", this::workspaceApplications);
        server.route("GET", "/api/v2/{owner}/{app}/sections", this::sections);
    }

    /** The sign-in service is this same server. */
    private void clientDetails(StubServer.Request request) throws IOException, JSONException {
        request.sendJson(200, success()
                .put("accounts_url", server.getBaseUrl())
                .put("client_details", new JSONObject()
                        .put("client_id", data.clientId())
                        .put("client_secret", data.clientSecret())));
    }

    private void user(StubServer.Request request) throws IOException, JSONException {
        request.sendJson(200, success().put("details", data.user()));
    }

    private void workspaces(StubServer.Request request) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        String defaultName = store.getDefaultWorkspace();
        for (JSONObject workspace : data.workspaces()) {
            list.put(new JSONObject()
                    .put("id", workspace.getString("id"))
                    .put("name", workspace.getString("name"))
                    .put("my_workspace", workspace.optBoolean("my_workspace"))
                    .put("is_c6_workspace", workspace.optBoolean("is_c6_workspace"))
                    .put("isdefault", workspace.getString("name").equals(defaultName)));
        }
        request.sendJson(200, success().put("workspaces", list));
    }

    private void makeDefault(StubServer.Request request) throws IOException, JSONException {
        JSONObject workspace = data.workspace(request.pathVar("ws"));
        if (workspace == null) {
            notFound(request, "No workspace " + request.pathVar("ws"));
            return;
        }
        store.setDefaultWorkspace(workspace.getString("name"));
        request.sendJson(200, success().put("message", workspace.getString("name") + " is the default workspace"));
    }

    /** Every application the user has, with the flags of the default workspace. */
    private void allApplications(StubServer.Request request) throws IOException, JSONException {
        request.sendJson(200, applications(data.workspace(store.getDefaultWorkspace()), null));
    }

    private void workspaceApplications(StubServer.Request request) throws IOException, JSONException {
        JSONObject workspace = data.workspace(request.pathVar("ws"));
        if (workspace == null) {
            notFound(request, "No workspace " + request.pathVar("ws"));
            return;
        }
        request.sendJson(200, applications(workspace, workspace.getString("name")));
    }

    /** The list answer: the workspace's flags, the default workspace and the applications. */
    private JSONObject applications(JSONObject flagsOf, String onlyWorkspace) throws JSONException {
        JSONArray list = new JSONArray();
        for (StubData.App app : data.apps()) {
            if (onlyWorkspace == null || onlyWorkspace.equals(app.workspace)) {
                list.put(app.entry());
            }
        }
        JSONObject defaultWorkspace = data.workspace(store.getDefaultWorkspace());
        JSONObject answer = new JSONObject()
                .put("code", list.length() == 0 ? NO_APPLICATIONS : SUCCESS)
                .put("install_app", flagsOf != null && flagsOf.optBoolean("install_app"))
                .put("is_super_admin", flagsOf != null && flagsOf.optBoolean("is_super_admin"))
                .put("is_c6_workspace", flagsOf != null && flagsOf.optBoolean("is_c6_workspace"));
        if (defaultWorkspace != null) {
            answer.put("default_workspace", defaultWorkspace.getString("name"))
                    .put("default_workspace_id", defaultWorkspace.getString("id"));
        }
        if (list.length() > 0) {
            answer.put("applications", list);
        }
        return answer;
    }

    /** app_info (the application's names and ids, then the file's own app_info), sections, features. */
    private void sections(StubServer.Request request) throws IOException, JSONException {
        StubData.App app = data.app(request.pathVar("owner"), request.pathVar("app"));
        if (app == null) {
            notFound(request, "No application " + request.pathVar("owner") + "/" + request.pathVar("app"));
            return;
        }
        JSONObject entry = app.entry();
        JSONObject appInfo = new JSONObject()
                .put("link_name", app.linkName)
                .put("application_name", entry.optString("application_name"))
                .put("application_id", entry.optString("application_id"))
                .put("workspace_name", app.workspace);
        JSONObject fileAppInfo = app.json.optJSONObject("app_info");
        if (fileAppInfo != null) {
            for (Iterator<String> keys = fileAppInfo.keys(); keys.hasNext(); ) {
                String key = keys.next();
                appInfo.put(key, fileAppInfo.get(key));
            }
        }
        JSONObject answer = success().put("app_info", appInfo)
                .put("sections", app.json.optJSONArray("sections") != null ? app.json.getJSONArray("sections") : new JSONArray());
        if (app.json.has("features")) {
            answer.put("features", app.json.getJSONObject("features"));
        }
        request.sendJson(200, answer);
    }

    static JSONObject success() throws JSONException {
        return new JSONObject().put("code", SUCCESS);
    }

    static void notFound(StubServer.Request request, String message) throws IOException, JSONException {
        request.sendJson(404, new JSONObject().put("code", 404).put("message", message));
    }
}
