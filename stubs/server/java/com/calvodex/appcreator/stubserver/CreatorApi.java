/*
 * Stand-in server's answers to the app's /api/v2 calls: client details, the user, workspaces,
 * the default-workspace choice, application lists, an application's sections, the gallery's
 * applications, the install of a gallery application with its installation task, and the feedback form's records. Each answer has the V2 envelope ("code"
 * 3000 = success) and the fields that the app's JSONParserNew (or ZOHOCreator, for the gallery)
 * reads.
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class CreatorApi {

    static final int SUCCESS = 3000;
    /** An application list with no applications in it. */
    static final int NO_APPLICATIONS = 3520;
    /** An application that the user may no longer open (its file has "not_accessible" true). */
    static final int APPLICATION_NOT_ACCESSIBLE = 4590;
    /** The store's key of the feedback form's records. */
    static final String FEEDBACK_FORM_KEY = "zoho1/support/Feedback";

    private final StubData data;
    private final StubStore store;
    private StubServer server;

    CreatorApi(StubData data, StubStore store) {
        this.data = data;
        this.store = store;
    }

    void addRoutes(StubServer server) {
        this.server = server;
        new MiscRoutes(data, this::sections).addRoutes(server);
        server.route("GET", "/api/v2/onPremiseClientDetails", this::clientDetails);
        server.route("GET", "/api/v2/user", this::user);
        server.route("GET", "/api/v2/myworkspaces", this::workspaces);
        server.route("POST", "/api/v2/{ws}/makedefault", this::makeDefault);
        server.route("GET", "/api/v2/applications", this::allApplications);
        server.route("GET", "/api/v2/{ws}/applications", this::workspaceApplications);
        server.route("GET", "/api/v2/{owner}/{app}/sections", this::sections);
        server.route("GET", "/api/v2/gallery", this::gallery);
        server.route("POST", "/api/v2/gallery/{app}/install", this::installGalleryApp);
        server.route("GET", "/api/v2/gallery/installation/{task}", this::galleryInstallation);
        server.route("POST", StubServer.FEEDBACK_FORM_PATH, this::feedback);
        new ReportRoutes(data, store).addRoutes(server);
        new PortalRoutes(data).addRoutes(server);
        new FileRoutes(data).addRoutes(server);
        new PageRoutes(data).addRoutes(server);
        new FormRoutes(data.dir(), store).addRoutes(server);
        new ConnectionRoutes(data, store).addRoutes(server);
        new UploadRoutes(store).addRoutes(server);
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

    /**
     * Every application the user has outside the C6 workspaces (those are listed by workspace
     * only), with the flags of the default workspace.
     */
    private void allApplications(StubServer.Request request) throws IOException, JSONException {
        request.sendJson(200, applications(data.workspace(store.getDefaultWorkspace()), null));
    }

    private void workspaceApplications(StubServer.Request request) throws IOException, JSONException {
        JSONObject workspace = data.workspace(request.pathVar("ws"));
        if (workspace == null) {
            notFound(request, "No workspace " + request.pathVar("ws"));
            return;
        }
        // The user's own workspace lists all their applications, as GET /api/v2/applications.
        request.sendJson(200, applications(workspace, workspace.optBoolean("my_workspace") ? null : workspace.getString("name")));
    }

    /** The list answer: the workspace's flags, the default workspace and the applications. */
    private JSONObject applications(JSONObject flagsOf, String onlyWorkspace) throws JSONException {
        JSONArray list = new JSONArray();
        for (StubData.App app : allApps()) {
            boolean listed = onlyWorkspace == null
                    ? !data.workspace(app.workspace).optBoolean("is_c6_workspace")
                    : onlyWorkspace.equals(app.workspace);
            if (listed) {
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

    /**
     * app_info (the application's names and ids, then the file's own app_info), sections, features;
     * for an application marked "not_accessible", HTTP 403 with code 4590 and its message.
     */
    private void sections(StubServer.Request request) throws IOException, JSONException {
        StubData.App app = app(request.pathVar("owner"), request.pathVar("app"));
        if (app == null) {
            notFound(request, "No application " + request.pathVar("owner") + "/" + request.pathVar("app"));
            return;
        }
        if (app.json.optBoolean("not_accessible")) {
            request.sendJson(403, new JSONObject().put("code", APPLICATION_NOT_ACCESSIBLE)
                    .put("message", app.json.optString("not_accessible_message", "This application is not accessible")));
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

    /** The gallery's applications (the files of data/gallery/): link name, name and theme colour. */
    private void gallery(StubServer.Request request) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        for (String linkName : data.galleryAppLinkNames()) {
            JSONObject application = data.galleryApp(linkName).getJSONObject("application");
            list.put(new JSONObject().put("link_name", linkName)
                    .put("application_name", application.getString("application_name"))
                    .put("app_icon_theme", application.optInt("app_icon_theme", 1)));
        }
        request.sendJson(200, success().put("applications", list));
    }

    /**
     * Installs the gallery application into the user's workspace, or into the workspace named by
     * "owner": its file becomes an application of that workspace that the user owns (category 1).
     * Done in a second, as setting up an application takes the server a moment; the answer gives
     * the installation task. A workspace that has an application of that link name already
     * refuses it.
     */
    private void installGalleryApp(StubServer.Request request) throws IOException, JSONException {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String linkName = request.pathVar("app");
        JSONObject json = data.galleryApp(linkName);
        if (json == null) {
            notFound(request, "No gallery application " + linkName);
            return;
        }
        String owner = request.query("owner");
        JSONObject workspace = owner != null && data.workspace(owner) != null ? data.workspace(owner) : data.myWorkspace();
        String workspaceName = workspace.getString("name");
        if (app(workspaceName, linkName) != null) {
            request.sendJson(409, new JSONObject().put("code", 409)
                    .put("message", "The workspace " + workspaceName + " has an application " + linkName + " already"));
            return;
        }
        json.getJSONObject("application")
                .put("link_name", linkName)
                .put("workspace_name", workspaceName)
                .put("workspace_id", workspace.getString("id"))
                .put("category", 1)
                .put("is_owner", true)
                .put("is_editable", true)
                .put("created_by", workspaceName);
        String creationDate = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(new Date());
        String taskId = store.addInstalledApp(new StubData.App(workspaceName, linkName, json), creationDate);
        request.sendJson(200, success().put("task_id", taskId));
    }

    /** The installation task: done, with the installed application's link name. */
    private void galleryInstallation(StubServer.Request request) throws IOException, JSONException {
        StubData.App app = store.installedApp(request.pathVar("task"));
        if (app == null) {
            notFound(request, "No installation task " + request.pathVar("task"));
            return;
        }
        request.sendJson(200, success().put("status", "completed").put("app_link_name", app.linkName));
    }

    /**
     * A feedback record (the body's "data": the application's name and the message), kept under
     * "zoho1/support/Feedback"; a body without data is refused.
     */
    private void feedback(StubServer.Request request) throws IOException, JSONException {
        JSONObject record = new JSONObject(request.bodyText()).optJSONObject("data");
        if (record == null) {
            request.sendJson(400, new JSONObject().put("code", 2945).put("message", "No data in the feedback record"));
            return;
        }
        String id = store.addRecord(FEEDBACK_FORM_KEY, record);
        System.out.println("server: kept feedback " + id + " " + record);
        request.sendJson(200, success().put("data", new JSONObject().put("ID", id)).put("message", "Data Added Successfully"));
    }

    /** The applications of the data folder, then those installed from the gallery. */
    private List<StubData.App> allApps() {
        List<StubData.App> apps = new ArrayList<>(data.apps());
        apps.addAll(store.installedApps());
        return apps;
    }

    /** The application of this workspace and link name, or null. */
    private StubData.App app(String workspace, String linkName) {
        for (StubData.App app : allApps()) {
            if (app.workspace.equals(workspace) && app.linkName.equals(linkName)) {
                return app;
            }
        }
        return null;
    }

    static JSONObject success() throws JSONException {
        return new JSONObject().put("code", SUCCESS);
    }

    static void notFound(StubServer.Request request, String message) throws IOException, JSONException {
        request.sendJson(404, new JSONObject().put("code", 404).put("message", message));
    }
}
