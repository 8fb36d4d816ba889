/*
 * Stand-in for the SDK's event server, which cannot be had here. A small working replacement on
 * the JDK's HttpServer, bound to 127.0.0.1:
 *   GET  /prod/sdk.config/<appKey>/config.json   the app config: the "white" (banned events) list
 *                                                 of the config file it was given, or {}
 *   POST /api/v1/event/single/<appKey>           one event   {"common":{..},"evt":{..}}
 *   POST /api/v1/event/bulk/<appKey>             a batch     {"common":{..},"evts":[..]}
 *   POST /api/v4/deferred-deeplink/<appKey>      {"deeplink":..} of a click registered for the
 *                                                 request's device_id, else {}
 *   POST /api/opengdpr_requests                  a forget-me request, recorded
 *   POST /clicks                                 registers {"device_id":..,"deeplink":..}
 *   GET  /events, GET /forget-me                 what it has received
 * Request bodies arrive Base64-encoded, as the SDK sends them.
 */
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventServer {
    private final HttpServer server;
    private final Path configFile;
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final List<String> eventPaths = new CopyOnWriteArrayList<>();
    private final List<JSONObject> forgetMeRequests = new CopyOnWriteArrayList<>();
    private final Map<String, String> clicks = new ConcurrentHashMap<>();

    /** configFile may be null: the config is then {}. */
    public EventServer(Path configFile) throws IOException {
        this.configFile = configFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every event received, single and bulk, in the order they arrived. */
    public List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** The events whose event_name is the given one. */
    public List<JSONObject> events(String name) {
        List<JSONObject> named = new ArrayList<>();
        for (JSONObject event : events) {
            if (name.equals(event.optString("event_name"))) named.add(event);
        }
        return named;
    }

    /** The endpoint path that each event of events() came through. */
    public List<String> eventPaths() {
        return new ArrayList<>(eventPaths);
    }

    public List<JSONObject> forgetMeRequests() {
        return new ArrayList<>(forgetMeRequests);
    }

    public void registerClick(String deviceId, String deeplink) {
        clicks.put(deviceId, deeplink);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JSONObject body = "POST".equals(exchange.getRequestMethod()) && !path.equals("/clicks")
                    ? new JSONObject(new String(Base64.getMimeDecoder().decode(raw), StandardCharsets.UTF_8))
                    : raw.isEmpty() ? new JSONObject() : new JSONObject(raw);
            if (path.startsWith("/prod/sdk.config/")) {
                JSONObject config = new JSONObject();
                String given = configFile != null && Files.exists(configFile) ? Files.readString(configFile) : "";
                if (!given.isBlank() && new JSONObject(given).has("white")) {
                    config.put("white", new JSONObject(given).getJSONArray("white"));
                }
                respond(exchange, 200, config);
            } else if (path.startsWith("/api/v1/event/single/")) {
                record(path, body.getJSONObject("evt"), body);
                respond(exchange, 200, new JSONObject());
            } else if (path.startsWith("/api/v1/event/bulk/")) {
                JSONArray batch = body.getJSONArray("evts");
                for (int i = 0; i < batch.length(); i++) record(path, batch.getJSONObject(i), body);
                respond(exchange, 200, new JSONObject());
            } else if (path.startsWith("/api/v4/deferred-deeplink/")) {
                String deeplink = clicks.get(body.optString("device_id"));
                respond(exchange, 200, deeplink == null ? new JSONObject() : new JSONObject().put("deeplink", deeplink));
            } else if (path.equals("/api/opengdpr_requests")) {
                forgetMeRequests.add(body);
                respond(exchange, 200, new JSONObject());
            } else if (path.equals("/clicks")) {
                registerClick(body.getString("device_id"), body.getString("deeplink"));
                respond(exchange, 200, new JSONObject());
            } else if (path.equals("/events")) {
                respond(exchange, 200, new JSONObject().put("events", new JSONArray(events)));
            } else if (path.equals("/forget-me")) {
                respond(exchange, 200, new JSONObject().put("requests", new JSONArray(forgetMeRequests)));
            } else {
                respond(exchange, 405, new JSONObject().put("error", "unknown endpoint " + path));
            }
        } catch (JSONException | IllegalArgumentException e) {
            respond(exchange, 400, new JSONObject());
        }
    }

    /** Keeps the event with the request's common part beside it, under "common". */
    private void record(String path, JSONObject event, JSONObject body) throws JSONException {
        if (body.has("common")) event.put("common", body.getJSONObject("common"));
        events.add(event);
        eventPaths.add(path);
    }

    private static void respond(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
