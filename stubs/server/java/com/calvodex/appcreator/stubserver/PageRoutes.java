/*
 * Stand-in server's answers to the app's page calls (/mobileapi/v2/...): a page's ZML
 * (getMobilePage, getPageZml), the updated ZML of some of its elements (updatedzml), its library
 * images (pageImage), the functions of its buttons (pageNewBtnAction) and the requests of its JS
 * widgets. Pages come from data/pages/<owner>/<app>/<page>.zml with <page>.json beside it:
 * "counters" (numbers that "{name}" in the ZML shows), "functions" (by button id: the "message"
 * to show and the counters to "increment") and "widget_answers" (the JSON answer of a widget's
 * request, by path).
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

class PageRoutes {

    private final File pagesDir;
    /** The counters of each page ("owner/app/page") as its buttons' functions changed them. */
    private final Map<String, JSONObject> counters = new HashMap<>();

    PageRoutes(StubData data) {
        this.pagesDir = new File(data.dir(), "pages");
    }

    void addRoutes(StubServer server) {
        server.route("GET", "/mobileapi/v2/{owner}/{app}/{page}/getMobilePage", this::page);
        server.route("GET", "/mobileapi/v2/{owner}/{app}/{page}/getPageZml", this::page);
        server.route("GET", "/mobileapi/v2/{owner}/{app}/{page}/updatedzml", this::updatedZml);
        server.route("GET", "/mobileapi/v2/{owner}/{app}/{page}/pageImage", this::pageImage);
        server.route("POST", "/mobileapi/v2/{owner}/{app}/page/{page}/pageNewBtnAction", this::function);
        server.route("GET", "/widgetapi/{owner}/{app}/{page}/{name}", this::widget);
    }

    private void page(StubServer.Request request) throws IOException, JSONException {
        String zml = zml(request);
        if (zml == null) {
            CreatorApi.notFound(request, "No page " + key(request));
            return;
        }
        request.send(200, "text/xml;charset=UTF-8", zml.getBytes(StandardCharsets.UTF_8));
    }

    /** A <page> of the elements named by elementIds ("[a, b]"), as they are now. */
    private void updatedZml(StubServer.Request request) throws IOException, JSONException {
        String zml = zml(request);
        if (zml == null) {
            CreatorApi.notFound(request, "No page " + key(request));
            return;
        }
        String ids = request.query("elementIds");
        List<String> wanted = Arrays.asList(ids == null ? new String[0]
                : ids.replace("[", "").replace("]", "").split(",\\s*"));
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(zml.getBytes(StandardCharsets.UTF_8)));
            Element root = document.getDocumentElement();
            NodeList all = root.getElementsByTagName("*");
            Element[] elements = new Element[all.getLength()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = (Element) all.item(i);
            }
            while (root.getFirstChild() != null) {
                root.removeChild(root.getFirstChild());
            }
            for (Element element : elements) {
                if (wanted.contains(element.getAttribute("id"))) {
                    root.appendChild(element);
                }
            }
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(out));
            request.send(200, "text/xml;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            request.sendJson(500, new JSONObject().put("code", 500).put("message", e.getMessage()));
        }
    }

    private void pageImage(StubServer.Request request) throws IOException, JSONException {
        String fileName = request.query("fileName");
        File file = new File(new File(pagesDir, request.pathVar("owner") + "/" + request.pathVar("app")), fileName == null ? "" : fileName);
        if (fileName == null || fileName.contains("/") || !file.isFile()) {
            CreatorApi.notFound(request, "No image " + fileName);
            return;
        }
        request.send(200, "image/png", Files.readAllBytes(file.toPath()));
    }

    /** Runs the function of the button elementId: its counters go up, its message is answered. */
    private void function(StubServer.Request request) throws IOException, JSONException {
        JSONObject functions = settings(request).optJSONObject("functions");
        String elementId = request.form().get("elementId");
        JSONObject function = functions == null || elementId == null ? null : functions.optJSONObject(elementId);
        if (function == null) {
            request.sendJson(200, new JSONObject().put("code", 3100).put("message", "No function for " + elementId));
            return;
        }
        JSONArray increments = function.optJSONArray("increment");
        synchronized (counters) {
            JSONObject pageCounters = counters(request);
            for (int i = 0; increments != null && i < increments.length(); i++) {
                String name = increments.getString(i);
                pageCounters.put(name, pageCounters.optInt(name) + 1);
            }
        }
        request.sendJson(200, CreatorApi.success().put("message", function.optString("message")).put("result", new JSONObject()));
    }

    private void widget(StubServer.Request request) throws IOException, JSONException {
        JSONObject answers = settings(request).optJSONObject("widget_answers");
        JSONObject answer = answers == null ? null : answers.optJSONObject(request.pathVar("name"));
        if (answer == null) {
            CreatorApi.notFound(request, "No widget answer " + request.pathVar("name"));
            return;
        }
        request.sendJson(200, answer);
    }

    /** The page's ZML with its counters in place of "{name}"; null when there is no such page. */
    private String zml(StubServer.Request request) throws IOException, JSONException {
        File file = new File(pagesDir, key(request) + ".zml");
        if (!file.isFile()) {
            return null;
        }
        String zml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        synchronized (counters) {
            JSONObject pageCounters = counters(request);
            for (Iterator<String> names = pageCounters.keys(); names.hasNext(); ) {
                String name = names.next();
                zml = zml.replace("{" + name + "}", String.valueOf(pageCounters.getInt(name)));
            }
        }
        return zml;
    }

    private JSONObject counters(StubServer.Request request) throws IOException, JSONException {
        String key = key(request);
        JSONObject pageCounters = counters.get(key);
        if (pageCounters == null) {
            JSONObject initial = settings(request).optJSONObject("counters");
            pageCounters = initial == null ? new JSONObject() : new JSONObject(initial.toString());
            counters.put(key, pageCounters);
        }
        return pageCounters;
    }

    private JSONObject settings(StubServer.Request request) throws IOException, JSONException {
        File file = new File(pagesDir, key(request) + ".json");
        return file.isFile() ? StubData.read(file) : new JSONObject();
    }

    private static String key(StubServer.Request request) {
        return request.pathVar("owner") + "/" + request.pathVar("app") + "/" + request.pathVar("page");
    }
}
