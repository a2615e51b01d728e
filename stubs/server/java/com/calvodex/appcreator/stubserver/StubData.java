/*
 * Stand-in server's data, loaded once from the JSON files of its data folder:
 *   client.json                     the sign-in client (client_id, client_secret, token lifetime)
 *   user.json                       the one user (fields of /api/v2/user "details")
 *   workspaces.json                 {"workspaces": [...]} with the default one marked "isdefault"
 *   apps/<workspace>/<app>.json     one application: "application" (its entry in the app list),
 *                                   "app_info", "sections" and "features" (the sections answer);
 *                                   "not_accessible" true makes the sections answer code 4590
 *                                   with "not_accessible_message"
 *   gallery/<app>.json              one application of the gallery, in the same layout, which
 *                                   installing copies into a workspace
 * The workspace and link name of an application come from its file's place.
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubData {

    /** One application of the data folder. */
    public static final class App {
        public final String workspace;
        public final String linkName;
        public final JSONObject json;

        public App(String workspace, String linkName, JSONObject json) {
            this.workspace = workspace;
            this.linkName = linkName;
            this.json = json;
        }

        /** The file's "application" object; link_name, workspace_name and workspace_id are filled in at load. */
        public JSONObject entry() {
            return json.optJSONObject("application");
        }
    }

    private final File dir;
    private final JSONObject client;
    private final JSONObject user;
    private final List<JSONObject> workspaces = new ArrayList<>();
    private final List<App> apps = new ArrayList<>();
    private final Map<String, JSONObject> galleryApps = new LinkedHashMap<>();

    private StubData(File dir) throws IOException, JSONException {
        this.dir = dir;
        this.client = read(new File(dir, "client.json"));
        this.user = read(new File(dir, "user.json"));
        JSONArray workspaceArray = read(new File(dir, "workspaces.json")).getJSONArray("workspaces");
        for (int i = 0; i < workspaceArray.length(); i++) {
            workspaces.add(workspaceArray.getJSONObject(i));
        }
        File[] galleryFiles = new File(dir, "gallery").listFiles((d, name) -> name.endsWith(".json"));
        if (galleryFiles != null) {
            Arrays.sort(galleryFiles);
            for (File galleryFile : galleryFiles) {
                galleryApps.put(galleryFile.getName().substring(0, galleryFile.getName().length() - ".json".length()), read(galleryFile));
            }
        }
        File[] workspaceDirs = new File(dir, "apps").listFiles(File::isDirectory);
        if (workspaceDirs == null) {
            return;
        }
        Arrays.sort(workspaceDirs);
        for (File workspaceDir : workspaceDirs) {
            JSONObject workspace = workspace(workspaceDir.getName());
            if (workspace == null) {
                throw new IOException("apps/" + workspaceDir.getName() + " names no workspace of workspaces.json");
            }
            File[] appFiles = workspaceDir.listFiles((d, name) -> name.endsWith(".json"));
            Arrays.sort(appFiles);
            for (File appFile : appFiles) {
                String linkName = appFile.getName().substring(0, appFile.getName().length() - ".json".length());
                JSONObject json = read(appFile);
                JSONObject entry = json.getJSONObject("application");
                entry.put("link_name", linkName);
                entry.put("workspace_name", workspace.getString("name"));
                entry.put("workspace_id", workspace.getString("id"));
                apps.add(new App(workspace.getString("name"), linkName, json));
            }
        }
    }

    public static StubData load(File dir) throws IOException, JSONException {
        return new StubData(dir);
    }

    public File dir() {
        return dir;
    }

    public String clientId() {
        return client.optString("client_id");
    }

    public String clientSecret() {
        return client.optString("client_secret");
    }

    public long tokenLifetimeSeconds() {
        return client.optLong("token_lifetime_seconds", 3600);
    }

    public JSONObject user() {
        return user;
    }

    public List<JSONObject> workspaces() {
        return workspaces;
    }

    /** The workspace of this name or id, or null. */
    public JSONObject workspace(String nameOrId) {
        for (JSONObject workspace : workspaces) {
            if (nameOrId.equals(workspace.optString("name")) || nameOrId.equals(workspace.optString("id"))) {
                return workspace;
            }
        }
        return null;
    }

    /** The user's own workspace ("my_workspace"), or the first one when none is marked. */
    public JSONObject myWorkspace() {
        for (JSONObject workspace : workspaces) {
            if (workspace.optBoolean("my_workspace")) {
                return workspace;
            }
        }
        return workspaces.isEmpty() ? null : workspaces.get(0);
    }

    public String defaultWorkspaceName() {
        for (JSONObject workspace : workspaces) {
            if (workspace.optBoolean("isdefault")) {
                return workspace.optString("name");
            }
        }
        return workspaces.isEmpty() ? null : workspaces.get(0).optString("name");
    }

    public List<App> apps() {
        return apps;
    }

    /** The link names of the gallery's applications, in the order of their files. */
    public java.util.Set<String> galleryAppLinkNames() {
        return galleryApps.keySet();
    }

    /** A copy of the gallery application's file, or null when the gallery has no such application. */
    public JSONObject galleryApp(String linkName) throws JSONException {
        JSONObject json = galleryApps.get(linkName);
        return json == null ? null : new JSONObject(json.toString());
    }

    static JSONObject read(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
