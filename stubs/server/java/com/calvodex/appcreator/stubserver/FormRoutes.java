/*
 * Stand-in server's answers to a form's calls: its meta (GET .../form/{form}/meta, from
 * data/forms/<owner>/<app>/<form>.json, a field named by a query parameter with that value as
 * its initial value), a submitted record (POST .../form/{form}), kept in the
 * StubStore under "owner/app/form" with each field's value by its link name (a choice as its
 * value, several choices as an array of values), and a field's on-user-input script (POST
 * /generateJSAPI.do), which sets another field as the form file's "on_user_input" says. A
 * record without a value for a mandatory field is refused with a field alert per field
 * ("error" [{"task": "field_alert", "field_alert_values": {field: message}}], code 3002), and
 * nothing is stored.
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

class FormRoutes {

    /** An answer with errors that the app shows on the form (not an HTTP error). */
    static final int FORM_ERRORS = 3002;

    private final File formsDir;
    private final StubStore store;

    FormRoutes(File dataDir, StubStore store) {
        this.formsDir = new File(dataDir, "forms");
        this.store = store;
    }

    void addRoutes(StubServer server) {
        server.route("GET", "/api/v2/{owner}/{app}/form/{form}/meta", this::meta);
        server.route("POST", "/api/v2/{owner}/{app}/form/{form}", this::submit);
        server.route("POST", "/generateJSAPI.do", this::onUserInput);
    }

    /** The form's file, or null when the stand-in has no such form. */
    private JSONObject form(String owner, String app, String form) throws IOException, JSONException {
        File file = new File(formsDir, owner + "/" + app + "/" + form + ".json");
        return file.isFile() ? StubData.read(file) : null;
    }

    private void meta(StubServer.Request request) throws IOException, JSONException {
        JSONObject form = form(request.pathVar("owner"), request.pathVar("app"), request.pathVar("form"));
        if (form == null) {
            CreatorApi.notFound(request, "No form " + request.pathVar("form"));
            return;
        }
        // A parameter named after a field (a link's query, such as Site=North) is its initial value.
        JSONArray fields = form.getJSONObject("meta").optJSONArray("field_layout");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            String value = request.query(fields.getJSONObject(i).optString("link_name"));
            if (value != null) {
                fields.getJSONObject(i).put("initial", value);
            }
        }
        request.sendJson(200, CreatorApi.success().put("meta", form.getJSONObject("meta")));
    }

    private void submit(StubServer.Request request) throws IOException, JSONException {
        String owner = request.pathVar("owner");
        String app = request.pathVar("app");
        String formName = request.pathVar("form");
        JSONObject form = form(owner, app, formName);
        if (form == null) {
            CreatorApi.notFound(request, "No form " + formName);
            return;
        }
        JSONObject data = new JSONObject(request.bodyText()).optJSONObject("data");
        if (data == null) {
            request.sendJson(400, new JSONObject().put("code", 2945).put("message", "No data in the record"));
            return;
        }
        JSONObject record = new JSONObject();
        JSONObject alerts = new JSONObject();
        JSONArray fields = form.getJSONObject("meta").getJSONArray("field_layout");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String name = field.getString("link_name");
            Object value = plainValue(data.opt(name));
            if (field.optBoolean("mandatory") && isEmpty(value)) {
                alerts.put(name, "Enter a value for " + field.optString("display_name", name));
            }
            if (value != null) {
                record.put(name, value);
            }
        }
        if (alerts.length() > 0) {
            request.sendJson(200, new JSONObject().put("code", FORM_ERRORS)
                    .put("error", new JSONArray().put(new JSONObject().put("task", "field_alert").put("field_alert_values", alerts))));
            return;
        }
        String id = store.addRecord(owner + "/" + app + "/" + formName, record);
        System.out.println("server: kept record " + id + " of " + owner + "/" + app + "/" + formName + " " + record);
        request.sendJson(200, CreatorApi.success().put("data", new JSONObject().put("ID", id)).put("message", "Data Added Successfully"));
    }

    /** A choice ({"key", "value"}) as its value; a list of choices as the array of their values. */
    private static Object plainValue(Object value) throws JSONException {
        if (value instanceof JSONObject && ((JSONObject) value).has("value")) {
            return ((JSONObject) value).getString("value");
        }
        if (value instanceof JSONArray) {
            JSONArray values = new JSONArray();
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                values.put(plainValue(array.get(i)));
            }
            return values;
        }
        return value;
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().isEmpty()
                || (value instanceof JSONArray && ((JSONArray) value).length() == 0);
    }

    /**
     * The changed field's script: "set_variable" of the field that the form file's
     * "on_user_input" names, with the value it gives for the changed field's value (a choice's
     * key, as the app sends it); no tasks for a field without a script.
     */
    private void onUserInput(StubServer.Request request) throws IOException, JSONException {
        Map<String, String> params = request.form();
        JSONObject form = form(params.get("sharedBy"), params.get("appLinkName"), params.get("formLinkName"));
        if (form == null) {
            CreatorApi.notFound(request, "No form " + params.get("formLinkName"));
            return;
        }
        JSONArray tasks = new JSONArray();
        String fieldName = params.get("fieldName");
        JSONObject script = form.optJSONObject("on_user_input") == null ? null : form.getJSONObject("on_user_input").optJSONObject(fieldName);
        if (script != null && !"true".equals(params.get("isFormula"))) {
            String changed = params.get(fieldName);
            String value = script.getJSONObject("values").optString(changed == null ? "" : changed, script.optString("default"));
            tasks.put(new JSONObject().put("task", "set_variable").put("field_name", script.getString("field")).put("field_value", value));
        }
        request.sendJson(200, new JSONObject().put("code", CreatorApi.SUCCESS).put("tasks", tasks));
    }
}
