/*
 * Stand-in for the token service that StsTokenProviderImpl asks for an STS token, which can't be
 * reached from here: the JDK's HttpServer on 127.0.0.1, answering GetTerminalReportToken.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves tokens from one loopback HTTP server on a free port, named in the sts.service.url
 * property: a form POST with Action GetTerminalReportToken and a non-empty Uuid gets 200 JSON with
 * random keys and a counted AccessKeyId, and anything else gets 400.
 */
public final class StsTokenService {
    private static final AtomicInteger sRequests = new AtomicInteger();
    private static HttpServer sServer;

    /** Starts the service once and points sts.service.url at it. */
    public static synchronized void start() throws IOException {
        if (sServer != null) return;
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sServer.createContext("/", StsTokenService::handle);
        sServer.start();
        System.setProperty("sts.service.url", "http://127.0.0.1:" + sServer.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        String uuid = form.get("Uuid");
        boolean valid = "POST".equals(exchange.getRequestMethod())
                && "GetTerminalReportToken".equals(form.get("Action")) && uuid != null && !uuid.isEmpty();
        JSONObject body = new JSONObject();
        try {
            body.put("RequestId", UUID.randomUUID().toString());
            if (valid) {
                body.put("Data", new JSONObject().put("StsToken", new JSONObject()
                        .put("AccessKeyId", "STS." + uuid + "." + sRequests.incrementAndGet())
                        .put("AccessKeySecret", UUID.randomUUID().toString())
                        .put("SecurityToken", UUID.randomUUID().toString())));
            } else {
                body.put("Code", "InvalidParameter").put("Message", "Action GetTerminalReportToken and Uuid are required");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(valid ? 200 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
