/*
 * Stand-in server's file uploads of form fields
 * (POST /api/v2/{owner}/{app}/form/{form}/field/{field}/upload, one multipart part "file"): the
 * file is kept in the store under a new server path "/<n>_<file name>", which the answer's
 * data.filepath names and the submitted record then carries as the field's value (part of the
 * server stand-in, see StubServer).
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class UploadRoutes {

    private final StubStore store;

    UploadRoutes(StubStore store) {
        this.store = store;
    }

    void addRoutes(StubServer server) {
        server.route("POST", "/api/v2/{owner}/{app}/form/{form}/field/{field}/upload", this::upload);
    }

    private void upload(StubServer.Request request) throws IOException, JSONException {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = request.body();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headerEnd = text.indexOf("\r\n\r\n");
        int nameAt = text.indexOf("filename=\"");
        if (at < 0 || headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
            request.sendJson(400, new JSONObject().put("code", 2945).put("message", "No file in the upload"));
            return;
        }
        String end = "\r\n--" + type.substring(at + "boundary=".length()) + "--";
        int contentEnd = text.lastIndexOf(end);
        byte[] content = Arrays.copyOfRange(body, headerEnd + 4, contentEnd < 0 ? body.length : contentEnd);
        String fileName = new String(text.substring(nameAt + 10, text.indexOf('"', nameAt + 10))
                .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        String path = store.addFile(fileName, content);
        System.out.println("server: kept upload " + path + " (" + content.length + " bytes)");
        request.sendJson(200, CreatorApi.success().put("data", new JSONObject().put("filename", fileName)
                .put("field", request.pathVar("field")).put("filepath", path).put("filesize", content.length)));
    }
}
