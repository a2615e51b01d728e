package com.calvodex.appcreator;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zoho.creator.framework.network.ssl.TrustManagerHelper;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The interceptor names each request's host to the trust manager before the request goes out.
 */
public class OkHttpInterceptorTest {

    @Test
    public void hostIsSetBeforeTheRequest() throws Exception {
        // Port 0 lets the system choose a free port, which the request URL reads back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // The anonymous helper below appends to this list, so the list ends up holding every
            // host the interceptor reported.
            final List<String> hosts = new ArrayList<>();
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new OkHttpInterceptor(new TrustManagerHelper() {
                        @Override
                        public void setHostName(String hostName) {
                            hosts.add(hostName);
                        }
                    }))
                    .build();
            // The try-with-resources block closes the response and releases its connection before
            // the host list is checked.
            try (Response response = client.newCall(new Request.Builder()
                    .url("http://127.0.0.1:" + server.getAddress().getPort() + "/x").build()).execute()) {
                assertEquals(204, response.code());
            }
            // Comparing with a one-element list proves setHostName was called exactly once, with
            // the request's host and without the port.
            assertEquals(List.of("127.0.0.1"), hosts);
        } finally {
            // The finally block stops the server even when an assertion fails; stop(0) does not
            // wait for open exchanges.
            server.stop(0);
        }
    }
}
