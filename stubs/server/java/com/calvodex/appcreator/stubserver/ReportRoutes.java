/*
 * Stand-in server's answers to the app's report calls: a report's columns, custom actions and
 * the records that its base form holds in the store (GET .../view/{report}/viewrecords), and the
 * record actions: delete, duplicate and custom action, and a record's summary (HTML, or a PDF
 * made from the record). Reports come from data/reports/<owner>/
 * <app>.json, whose "records" are put in the store when the server starts, so that reports list
 * them before any form submits.
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ReportRoutes {

    private final StubStore store;
    /** Each application's report file, by "owner/app". */
    private final Map<String, JSONObject> reportFiles = new HashMap<>();

    /** Reads the report files and seeds the store; an unreadable file stops the server's start. */
    ReportRoutes(StubData data, StubStore store) {
        this.store = store;
        try {
            load(new File(data.dir(), "reports"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Report data: " + e, e);
        }
    }

    private void load(File reportsDir) throws IOException, JSONException {
        File[] owners = reportsDir.listFiles(File::isDirectory);
        for (File owner : owners == null ? new File[0] : owners) {
            File[] files = owner.listFiles((dir, name) -> name.endsWith(".json"));
            for (File file : files == null ? new File[0] : files) {
                String appKey = owner.getName() + "/" + file.getName().substring(0, file.getName().length() - ".json".length());
                JSONObject json = StubData.read(file);
                reportFiles.put(appKey, json);
                JSONObject records = json.optJSONObject("records");
                for (Iterator<String> forms = records == null ? null : records.keys(); forms != null && forms.hasNext(); ) {
                    String form = forms.next();
                    JSONArray list = records.getJSONArray(form);
                    for (int i = 0; i < list.length(); i++) {
                        store.addRecord(appKey + "/" + form, list.getJSONObject(i));
                    }
                }
            }
        }
    }

    void addRoutes(StubServer server) {
        server.route("GET", "/mobileapi/v2/{owner}/{app}/view/{report}/viewrecords", this::viewRecords);
        server.route("DELETE", "/api/v2/{owner}/{app}/report/{report}/{id}", this::deleteRecord);
        server.route("POST", "/api/v2/{owner}/{app}/report/{report}/record/duplicate", this::duplicateRecords);
        server.route("POST", "/api/v2/{owner}/{app}/report/{report}/action/{action}/execute", this::customAction);
        server.route("GET", "/mobileapi/v2/{owner}/{app}/view/{report}/{id}/getrecordsummary", this::recordSummary);
    }

    /** The report's meta from its file, or null (answered 404) when there is none. */
    private JSONObject report(StubServer.Request request) throws IOException, JSONException {
        JSONObject file = reportFiles.get(request.pathVar("owner") + "/" + request.pathVar("app"));
        JSONObject report = file == null ? null : file.getJSONObject("reports").optJSONObject(request.pathVar("report"));
        if (report == null) {
            CreatorApi.notFound(request, "No report " + request.pathVar("owner") + "/" + request.pathVar("app") + "/" + request.pathVar("report"));
        }
        return report;
    }

    /** The store's key of the records that the report lists: those of its base form. */
    private static String formKey(StubServer.Request request, JSONObject report) throws JSONException {
        return request.pathVar("owner") + "/" + request.pathVar("app") + "/" + report.getString("base_form");
    }

    private void viewRecords(StubServer.Request request) throws IOException, JSONException {
        JSONObject report = report(request);
        if (report == null) {
            return;
        }
        JSONArray records = new JSONArray();
        String criteria = request.query("criteria");
        for (JSONObject record : store.records(formKey(request, report))) {
            if (criteria == null || matches(record, criteria)) records.put(record);
        }
        request.sendJson(200, CreatorApi.success().put("report", report).put("records", records));
    }

    /** The operators of a criteria line, each before any that it starts with. */
    private static final String[] OPERATORS = {"not equal", "not contains", "contains", "equals", "starts with", "ends with",
            "is not empty", "is empty", "less than or equal", "greater than or equal", "less than", "greater than",
            "==", "!=", "<=", ">=", "<", ">"};

    /**
     * Whether the record meets every line of the criteria, each "field<TAB>operator value" as the
     * app's search history keeps it (or "field operator value"); the value may be quoted, and
     * values that are both numbers compare as numbers.
     */
    private static boolean matches(JSONObject record, String criteria) {
        for (String line : criteria.split("\n")) {
            if (line.trim().isEmpty()) continue;
            String[] parts = line.trim().split(line.contains("\t") ? "\t" : " ", 2);
            String rest = parts.length > 1 ? parts[1].trim() : "";
            String operator = null;
            for (String candidate : OPERATORS) {
                if (rest.startsWith(candidate)) { operator = candidate; break; }
            }
            if (operator == null) return false;
            String value = rest.substring(operator.length()).trim().replaceAll("^\"(.*)\"$", "$1");
            String actual = record.optString(parts[0].trim());
            int order;
            try {
                order = Double.compare(Double.parseDouble(actual), Double.parseDouble(value));
            } catch (NumberFormatException notNumbers) {
                order = actual.compareTo(value);
            }
            boolean met;
            switch (operator) {
                case "equals": case "==": met = order == 0; break;
                case "not equal": case "!=": met = order != 0; break;
                case "contains": met = actual.contains(value); break;
                case "not contains": met = !actual.contains(value); break;
                case "starts with": met = actual.startsWith(value); break;
                case "ends with": met = actual.endsWith(value); break;
                case "is empty": met = actual.isEmpty(); break;
                case "is not empty": met = !actual.isEmpty(); break;
                case "less than": case "<": met = order < 0; break;
                case "greater than": case ">": met = order > 0; break;
                case "less than or equal": case "<=": met = order <= 0; break;
                default: met = order >= 0;
            }
            if (!met) return false;
        }
        return true;
    }

    private void deleteRecord(StubServer.Request request) throws IOException, JSONException {
        JSONObject report = report(request);
        if (report == null) {
            return;
        }
        String id = request.pathVar("id");
        if (!store.removeRecord(formKey(request, report), id)) {
            CreatorApi.notFound(request, "No record " + id);
            return;
        }
        request.sendJson(200, CreatorApi.success().put("data", new JSONObject().put("ID", id))
                .put("message", "Record Deleted Successfully"));
    }

    /** Adds a copy of each record named in the body's "data": {"ID": [...]}; all must exist. */
    private void duplicateRecords(StubServer.Request request) throws IOException, JSONException {
        JSONObject report = report(request);
        if (report == null) {
            return;
        }
        String key = formKey(request, report);
        JSONArray ids = new JSONObject(request.bodyText()).getJSONObject("data").getJSONArray("ID");
        for (int i = 0; i < ids.length(); i++) {
            if (store.record(key, ids.getString(i)) == null) {
                CreatorApi.notFound(request, "No record " + ids.getString(i));
                return;
            }
        }
        for (int i = 0; i < ids.length(); i++) {
            JSONObject copy = new JSONObject(store.record(key, ids.getString(i)).toString());
            copy.remove("ID");
            System.out.println("server: kept record " + store.addRecord(key, copy) + " of " + key + " (a duplicate) " + copy);
        }
        request.sendJson(200, CreatorApi.success().put("message",
                ids.length() == 1 ? "Record Duplicated Successfully" : ids.length() + " Records Duplicated Successfully"));
    }

    /** Runs the report's custom action: its success message as the workflow's task. */
    private void customAction(StubServer.Request request) throws IOException, JSONException {
        JSONObject report = report(request);
        if (report == null) {
            return;
        }
        JSONArray actions = report.optJSONArray("custom_actions");
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            if (action.getString("link_name").equals(request.pathVar("action"))) {
                request.sendJson(200, CreatorApi.success().put("tasks", new JSONArray()
                        .put(new JSONObject().put("task", "success_message").put("message", action.optString("message")))));
                return;
            }
        }
        CreatorApi.notFound(request, "No custom action " + request.pathVar("action"));
    }

    /**
     * A record's summary: its columns' names and values, as a PDF of one page when isPDFDownload
     * is true, else as an HTML page (what the app prints).
     */
    private void recordSummary(StubServer.Request request) throws IOException, JSONException {
        JSONObject report = report(request);
        JSONObject record = report == null ? null : store.record(formKey(request, report), request.pathVar("id"));
        if (record == null) {
            if (report != null) {
                CreatorApi.notFound(request, "No record " + request.pathVar("id"));
            }
            return;
        }
        java.util.List<String> lines = new java.util.ArrayList<>();
        lines.add(report.optString("display_name"));
        JSONArray fields = report.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            lines.add(fields.getJSONObject(i).optString("display_name") + ": " + record.optString(fields.getJSONObject(i).getString("link_name")));
        }
        if (!"true".equals(request.query("isPDFDownload"))) {
            StringBuilder html = new StringBuilder("<html><body><h2>").append(lines.get(0)).append("</h2>");
            lines.subList(1, lines.size()).forEach(line -> html.append("<p>").append(line).append("</p>"));
            request.send(200, "text/html;charset=UTF-8", html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        // One A4 page of Helvetica text, a line each, with the cross-reference table that a reader needs.
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 56 780 Td 20 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        request.send(200, "application/pdf", pdf.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }
}
