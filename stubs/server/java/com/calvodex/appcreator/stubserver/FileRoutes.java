/*
 * The stand-in server's file downloads: a record's file value
 * (GET /api/v2/{owner}/{app}/report/{report}/{record}/{field}/downloadfile?filepath=/NAME)
 * answers the file NAME of the data folder's files/ (part of the server stand-in, see StubServer).
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

final class FileRoutes {

    private final File filesDir;

    FileRoutes(StubData data) {
        this.filesDir = new File(data.dir(), "files");
    }

    void addRoutes(StubServer server) {
        server.route("GET", "/api/v2/{owner}/{app}/report/{report}/{record}/{field}/downloadfile", this::download);
    }

    private void download(StubServer.Request request) throws IOException, JSONException {
        String filePath = request.query("filepath");
        File file = filePath == null ? null : new File(filesDir, new File(filePath).getName());
        if (file == null || !file.isFile()) {
            request.sendJson(404, new JSONObject().put("code", 404).put("message", "No such file: " + filePath));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        request.send(200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }
}
