/*
 * Stand-in for the app's backend (remote config and event upload), JDK only. Run:
 *   java stubs/server/BackendServer.java <port> <secret> <dir>
 * Both paths take a signed form POST; sign = lowercase hex MD5 of the k=v pairs (values decoded,
 * keys sorted, sign left out) joined by '&', with the secret appended.
 * POST /api/v1/remote_config: a JSON object with each requested key ("keys=a,b") whose file
 *   <dir>/<key>.json exists, its value that file's JSON; a bad sign answers 403.
 * POST /api/v1/event: prints each event of the "events" JSON array, appends it to
 *   <dir>/events.log and answers {"c":0,"m":"ok"}; a bad sign answers {"c":1,"m":"bad sign"}.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BackendServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one). */
    public static HttpServer start(int port, String secret, Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/remote_config", exchange -> {
            Map<String, String> form = readForm(exchange);
            if (!signed(form, secret)) {
                answer(exchange, 403, "{\"c\":1,\"m\":\"bad sign\"}");
                return;
            }
            StringBuilder json = new StringBuilder();
            for (String key : form.getOrDefault("keys", "").split(",")) {
                Path file = dir.resolve(key.trim() + ".json");
                if (key.trim().isEmpty() || !Files.isRegularFile(file)) continue;
                json.append(json.length() == 0 ? "" : ",").append('"').append(key.trim()).append("\":")
                        .append(Files.readString(file).trim());
            }
            answer(exchange, 200, "{" + json + "}");
        });
        server.createContext("/api/v1/event", exchange -> {
            Map<String, String> form = readForm(exchange);
            if (!signed(form, secret)) {
                answer(exchange, 200, "{\"c\":1,\"m\":\"bad sign\"}");
                return;
            }
            List<String> events = elements(form.getOrDefault("events", "[]"));
            for (String event : events) System.out.println("event " + event);
            Files.write(dir.resolve("events.log"), events, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            answer(exchange, 200, "{\"c\":0,\"m\":\"ok\"}");
        });
        server.start();
        return server;
    }

    /** The form body's fields, values URL-decoded. */
    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static boolean signed(Map<String, String> form, String secret) {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (e.getKey().equals("sign")) continue;
            data.append(data.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((data + secret).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5)).equals(form.get("sign"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The top-level elements of a JSON array, as text. */
    static List<String> elements(String array) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = 0;
        boolean inString = false;
        // An element ends at a comma at depth 1 or at the array's closing bracket.
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                if (depth++ == 0) start = i + 1;
            } else if ((c == ']' || c == '}') && --depth == 0 || c == ',' && depth == 1) {
                String element = array.substring(start, i).trim();
                if (!element.isEmpty()) out.add(element);
                start = i + 1;
            }
        }
        return out;
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
