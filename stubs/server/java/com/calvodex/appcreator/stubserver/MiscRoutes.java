/*
 * Stand-in server's answers for the environment's demo users and the notification log:
 *   GET /api/v2/{ws}/{app}/demousers      the users of demousers/<ws>/<app>.json ("users")
 *   GET /api/v2/{owner}/{app}/sections    with a demo_user_id header naming one of those users,
 *                                         the sections that user sees; else the usual answer
 *   GET /api/v2/{owner}/{app}/components  the details of the components named ("components",
 *                                         comma-joined) that the application has; those it lacks
 *                                         are left out (the screens look up a component that the
 *                                         current user's sections do not show)
 *   GET /api/v2/pushnotification/logs     notifications/logs.json, of one application
 *                                         ("appLinkName") or all, at most "limit" of them
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

class MiscRoutes {

    private final StubData data;
    /** The usual sections answer, for a request that is not made as a demo user. */
    private final StubServer.Handler sections;

    MiscRoutes(StubData data, StubServer.Handler sections) {
        this.data = data;
        this.sections = sections;
    }

    /** Must come before the usual sections route, which it stands in front of. */
    void addRoutes(StubServer server) {
        server.route("GET", "/api/v2/{ws}/{app}/demousers", this::demoUsers);
        server.route("GET", "/api/v2/{owner}/{app}/sections", this::sectionsOfDemoUser);
        server.route("GET", "/api/v2/{owner}/{app}/components", this::components);
        server.route("GET", "/api/v2/pushnotification/logs", this::notificationLogs);
    }

    /** The demo users of the application's file, or null when it has none. */
    private JSONArray users(String workspace, String app) throws IOException, JSONException {
        File file = new File(data.dir(), "demousers/" + workspace + "/" + app + ".json");
        return file.isFile() ? StubData.read(file).getJSONArray("users") : null;
    }

    private void demoUsers(StubServer.Request request) throws IOException, JSONException {
        JSONArray users = users(request.pathVar("ws"), request.pathVar("app"));
        if (users == null) {
            CreatorApi.notFound(request, "No demo users in " + request.pathVar("ws") + "/" + request.pathVar("app"));
            return;
        }
        request.sendJson(200, CreatorApi.success().put("users", users));
    }

    /** The application's file, or null. */
    private JSONObject app(String workspace, String linkName) {
        for (StubData.App each : data.apps()) {
            if (each.workspace.equals(workspace) && each.linkName.equals(linkName)) {
                return each.json;
            }
        }
        return null;
    }

    private void components(StubServer.Request request) throws IOException, JSONException {
        JSONObject app = app(request.pathVar("owner"), request.pathVar("app"));
        if (app == null) {
            CreatorApi.notFound(request, "No application " + request.pathVar("owner") + "/" + request.pathVar("app"));
            return;
        }
        String names = request.query("components");
        JSONObject found = new JSONObject();
        JSONArray sections = app.optJSONArray("sections");
        for (int i = 0; names != null && sections != null && i < sections.length(); i++) {
            JSONArray components = sections.getJSONObject(i).getJSONArray("components");
            for (int j = 0; j < components.length(); j++) {
                JSONObject component = components.getJSONObject(j);
                if (Arrays.asList(names.split(",")).contains(component.getString("link_name"))) {
                    found.put(component.getString("link_name"), component);
                }
            }
        }
        request.sendJson(200, CreatorApi.success().put("components", found));
    }

    private void sectionsOfDemoUser(StubServer.Request request) throws IOException, JSONException {
        String userId = request.header("demo_user_id");
        JSONArray users = userId == null ? null : users(request.pathVar("owner"), request.pathVar("app"));
        JSONObject user = null;
        for (int i = 0; users != null && i < users.length(); i++) {
            if (userId.equals(users.getJSONObject(i).optString("user_id"))) {
                user = users.getJSONObject(i);
            }
        }
        if (user == null) {
            sections.handle(request);
            return;
        }
        JSONObject app = app(request.pathVar("owner"), request.pathVar("app"));
        JSONObject appInfo = new JSONObject(app.getJSONObject("app_info").toString())
                .put("link_name", request.pathVar("app"))
                .put("application_name", app.getJSONObject("application").optString("application_name"))
                .put("workspace_name", request.pathVar("owner"));
        request.sendJson(200, CreatorApi.success().put("app_info", appInfo).put("sections", user.getJSONArray("sections")));
    }

    private void notificationLogs(StubServer.Request request) throws IOException, JSONException {
        JSONArray all = StubData.read(new File(data.dir(), "notifications/logs.json")).getJSONArray("logs");
        String appLinkName = request.query("appLinkName");
        String limit = request.query("limit");
        int max = limit == null ? Integer.MAX_VALUE : Integer.parseInt(limit);
        JSONArray logs = new JSONArray();
        for (int i = 0; i < all.length() && logs.length() < max; i++) {
            JSONObject entry = all.getJSONObject(i);
            if (appLinkName == null || appLinkName.equals(entry.optString("applinkname"))) {
                logs.put(entry);
            }
        }
        request.sendJson(200, CreatorApi.success().put("logs", logs));
    }
}
