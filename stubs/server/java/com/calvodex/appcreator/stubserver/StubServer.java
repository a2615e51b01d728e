/*
 * Stand-in for the app's server, which cannot be had here: a plain HTTP server on 127.0.0.1 that
 * answers the app's REST calls (/api/v2/...) from the JSON files of a data folder, plays the
 * sign-in (accounts) service at the same address, and keeps what is posted to it in memory.
 * Start it in-process with `new StubServer(port, dataDir).start()` (port 0 = any free port) or
 * from the command line: `StubServer [port] [dataDir] [https]`. startHttps() serves HTTPS instead,
 * with a certificate for 127.0.0.1 that it makes at start (by the JDK's keytool), which no device
 * trusts: the path of a server whose certificate the user has to accept.
 */
package com.calvodex.appcreator.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One answer to one request; a route's handler. */
    public interface Handler {
        void handle(Request request) throws IOException, JSONException;
    }

    private static final String API_PREFIX = "/api/v2/";
    /** The one /api/v2 call that needs no signed-in user: the app asks it before sign-in. */
    private static final String CLIENT_DETAILS_PATH = "/api/v2/onPremiseClientDetails";
    /** The feedback form's records come without the user's credentials (FormAPI.V2.submitRecordURL). */
    static final String FEEDBACK_FORM_PATH = "/api/v2/zoho1/support/form/Feedback";

    private final int requestedPort;
    private final StubData data;
    private final StubStore store;
    private final StubAccounts accounts;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(int port, File dataDir) throws IOException, JSONException {
        this.requestedPort = port;
        this.data = StubData.load(dataDir);
        this.store = new StubStore(data.defaultWorkspaceName());
        this.accounts = new StubAccounts(data.clientId(), data.clientSecret(), data.tokenLifetimeSeconds());
        accounts.addRoutes(this);
        new CreatorApi(data, store).addRoutes(this);
    }

    public StubServer start() throws IOException {
        return start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0));
    }

    /** Serves HTTPS with a new self-signed certificate for 127.0.0.1. */
    public StubServer startHttps() throws IOException {
        HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        return start(httpsServer);
    }

    /** A key pair and certificate (CN and IP 127.0.0.1) made by keytool into a temporary PKCS12 file. */
    private static SSLContext selfSignedContext() throws IOException {
        File file = File.createTempFile("stub-server", ".p12");
        file.delete();
        char[] password = "stub-server".toCharArray();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        try {
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(password))
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            file.delete();
        }
    }

    private StubServer start(HttpServer server) {
        this.server = server;
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http(s)://127.0.0.1:PORT, the address the user types into the server-URL screen. */
    public String getBaseUrl() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + getPort();
    }

    public StubStore getStore() {
        return store;
    }

    public StubAccounts getAccounts() {
        return accounts;
    }

    /**
     * Adds an answer for METHOD and a path pattern whose segments in braces match any one
     * segment, for example "/api/v2/{owner}/{app}/sections". Fixed segments win over braces.
     */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** The data folder in this repository, from the repository root or from the app module. */
    public static File defaultDataDir() {
        File fromRoot = new File("stubs/server/data");
        return fromRoot.isDirectory() ? fromRoot : new File("../stubs/server/data");
    }

    public static void main(String[] args) throws IOException, JSONException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = args.length > 1 ? new File(args[1]) : defaultDataDir();
        StubServer stubServer = new StubServer(port, dataDir);
        if (args.length > 2 && args[2].equals("https")) {
            stubServer.startHttps();
        } else {
            stubServer.start();
        }
        System.out.println("Stand-in server at " + stubServer.getBaseUrl() + " (data: " + dataDir + ")");
        // The server threads are daemons; keep the process alive until it is killed.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            stubServer.stop();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(API_PREFIX) && !path.equals(CLIENT_DETAILS_PATH) && !path.equals(FEEDBACK_FORM_PATH)
                    && accounts.userOfAuthorizationHeader(exchange.getRequestHeaders().getFirst("Authorization")) == null) {
                request.sendJson(401, new JSONObject().put("code", 1030).put("message", "Invalid OAuth token"));
                return;
            }
            Route best = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                Map<String, String> vars = route.match(path);
                if (vars == null) {
                    continue;
                }
                pathKnown = true;
                if (route.method.equals(exchange.getRequestMethod())
                        && (best == null || route.fixedSegments > best.fixedSegments)) {
                    best = route;
                    request.pathVars = vars;
                }
            }
            if (best == null) {
                int status = pathKnown ? 405 : 404;
                request.sendJson(status, new JSONObject().put("code", status)
                        .put("message", (pathKnown ? "Method not allowed: " : "No such path: ") + path));
                return;
            }
            best.handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = ("Stand-in server error: " + e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final int fixedSegments;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
            int fixed = 0;
            for (String segment : segments) {
                if (!segment.startsWith("{")) {
                    fixed++;
                }
            }
            this.fixedSegments = fixed;
        }

        /** The values of the braced segments, or null when the path does not match. */
        Map<String, String> match(String path) {
            String[] parts = path.split("/");
            if (parts.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    if (parts[i].isEmpty()) {
                        return null;
                    }
                    vars.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    /** A request with its query, form body and path values, and the ways to answer it. */
    public static final class Request {
        public final HttpExchange exchange;
        private final Map<String, String> query;
        private Map<String, String> pathVars = new LinkedHashMap<>();
        private byte[] body;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
        }

        public String pathVar(String name) {
            return pathVars.get(name);
        }

        public String query(String name) {
            return query.get(name);
        }

        public Map<String, String> queryMap() {
            return query;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] body() throws IOException {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    body = out.toByteArray();
                }
            }
            return body;
        }

        public String bodyText() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        /** A form body (application/x-www-form-urlencoded) with the query's values under it. */
        public Map<String, String> form() throws IOException {
            Map<String, String> values = new LinkedHashMap<>(query);
            values.putAll(parseForm(bodyText()));
            return values;
        }

        public void sendJson(int status, JSONObject json) throws IOException {
            send(status, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }

        public void redirect(String location) throws IOException {
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
        }
    }

    static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
