/*
 * Stand-in server's memory of what the app posts to it: the default workspace choice, the
 * applications installed from the gallery with their installation tasks, and the records that
 * forms submit, kept per form under the key "owner/app/form" so that the reports of that form can
 * list them. Lost when the server stops.
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubStore {

    private String defaultWorkspace;
    private final List<StubData.App> installedApps = new ArrayList<>();
    /** The application that each installation task installed. */
    private final Map<String, StubData.App> installationTasks = new LinkedHashMap<>();
    private long nextInstallationId = 1;
    private final Map<String, List<JSONObject>> records = new LinkedHashMap<>();
    private long nextRecordId = 1000;

    StubStore(String defaultWorkspace) {
        this.defaultWorkspace = defaultWorkspace;
    }

    public synchronized String getDefaultWorkspace() {
        return defaultWorkspace;
    }

    public synchronized void setDefaultWorkspace(String workspaceName) {
        defaultWorkspace = workspaceName;
    }

    /** The applications installed from the gallery, in the order they came. */
    public synchronized List<StubData.App> installedApps() {
        return new ArrayList<>(installedApps);
    }

    /**
     * Adds the application made from a gallery application, with a new application id and
     * creation time in its list entry; returns the id of its installation task.
     */
    public synchronized String addInstalledApp(StubData.App app, String creationDate) throws JSONException {
        long installationId = nextInstallationId++;
        app.entry().put("application_id", String.valueOf(3290000000000L + installationId))
                .put("creation_date", creationDate);
        installedApps.add(app);
        String taskId = "task" + installationId;
        installationTasks.put(taskId, app);
        return taskId;
    }

    /** The application that the installation task installed, or null for an unknown task. */
    public synchronized StubData.App installedApp(String taskId) {
        return installationTasks.get(taskId);
    }

    /** Keeps a copy of the record under the form's key, with the "ID" it has (a data file's) or a new one; returns it. */
    public synchronized String addRecord(String formKey, JSONObject record) throws JSONException {
        String id = record.has("ID") ? record.getString("ID") : String.valueOf(nextRecordId++);
        JSONObject stored = new JSONObject(record.toString());
        stored.put("ID", id);
        records.computeIfAbsent(formKey, key -> new ArrayList<>()).add(stored);
        return id;
    }

    /** The form's records in the order they came. */
    public synchronized List<JSONObject> records(String formKey) {
        return new ArrayList<>(records.getOrDefault(formKey, new ArrayList<>()));
    }

    public synchronized JSONObject record(String formKey, String id) {
        for (JSONObject record : records.getOrDefault(formKey, new ArrayList<>())) {
            if (id.equals(record.optString("ID"))) {
                return record;
            }
        }
        return null;
    }

    public synchronized boolean removeRecord(String formKey, String id) {
        List<JSONObject> list = records.get(formKey);
        return list != null && list.removeIf(record -> id.equals(record.optString("ID")));
    }

    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /** Keeps an uploaded file; returns its new server path. */
    public synchronized String addFile(String fileName, byte[] content) {
        String path = "/" + (files.size() + 1) + "_" + fileName;
        files.put(path, content.clone());
        return path;
    }

    /** The content of an uploaded file, or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }
}
