/*
 * Stand-in for the dealer's HTTPS API that the app's requests (client/request) call: a small working
 * replacement server. This file holds the start-up, the HTTP plumbing (TLS, JSON bodies, gzip, error
 * bodies) and the JSON helpers; Dealer answers the endpoints and Catalog holds the data files.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: {@code java stubs.server.DealerServer KEYSTORE_P12 PASSWORD DATA_DIR [PORT]}. Listens on
 * 127.0.0.1 (port 443 by default) for both API host names and prints "listening" once ready.
 */
public class DealerServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One parsed request: the body is null when the request has none. */
    record Call(String method, String path, Map<String, String> query, String country, String token,
                JsonObject body) {
    }

    /** An error answered with the given HTTP status and an ApiStatus-shaped body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: DealerServer KEYSTORE_P12 PASSWORD DATA_DIR [PORT]");
            System.exit(2);
        }
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        Path dataDir = Path.of(args[2]);
        Dealer dealer = new Dealer(new Catalog(dataDir));
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> handle(exchange, dealer, dataDir.resolve("img")));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("listening");
    }

    private static void handle(HttpExchange ex, Dealer dealer, Path imgDir) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && ex.getRequestMethod().equals("GET")) {
                out = Catalog.image(imgDir, path.substring(5));
                type = "image/png";
            } else {
                Call call = new Call(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("Uservar-Country"),
                        ex.getRequestHeaders().getFirst("X-App-Token"), body(ex.getRequestBody()));
                JsonElement answer;
                synchronized (dealer) {
                    answer = dealer.answer(call);
                }
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            // The error body goes out with 200 (404 for an unknown path): the app's JVM, unlike
            // Android, reads the body of no other error status.
            status = e.status == 404 ? 404 : 200;
            out = GSON.toJson(fail(e.code, e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(fail(500, "Internal error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        String encoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (encoding != null && encoding.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(out);
            }
            out = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject body(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) {
            return null;
        }
        try {
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonObject()) {
                return json.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        throw new ApiError(400, 1, "The request body is not a JSON object");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    // --------------------------------------------------------------
    // JSON HELPERS
    // --------------------------------------------------------------

    /** {"success":1} */
    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        return o;
    }

    /** {"success":0,"error":{"code":code,"message":message}} */
    static JsonObject fail(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.addProperty("success", 0);
        o.add("error", error);
        return o;
    }

    /** The string at key, or null when absent or JSON null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The int at key: 0 when absent or null, 1/0 for a boolean. */
    static int i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean() ? 1 : 0;
        }
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            throw new ApiError(400, 1, "The field " + key + " must be a number");
        }
    }

    static boolean blank(String value) {
        return value == null || value.isBlank();
    }
}
