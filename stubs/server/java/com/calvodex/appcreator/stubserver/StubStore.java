/*
 * Stand-in server's memory of what the app posts to it: the default workspace choice, and the
 * records that forms submit, kept per form under the key "owner/app/form" so that the reports of
 * that form can list them. Lost when the server stops.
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

    /** Keeps a copy of the record with a new "ID" (returned) under the form's key. */
    public synchronized String addRecord(String formKey, JSONObject record) throws JSONException {
        String id = String.valueOf(nextRecordId++);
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
}
